/*
 * Adds item click and long-click callbacks to a RecyclerView by attaching shared listeners to each
 * child view as it is attached to the window. get keeps one instance per RecyclerView in a view
 * tag, and the constructor registers the attach listener. The child listeners translate the
 * clicked view into its adapter position before calling the item listener.
 */
package com.jalrono.sdk.flight.ui.common;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalrono.sdk.flight.ui.FlightResources;

public final class ItemClickSupport {

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    private final RecyclerView recyclerView;

    private View.OnClickListener childClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, reported for example after the item was removed,
                // so such clicks are dropped.
                if (position != -1) {
                    itemClickListener.onItemClick(recyclerView, position, v);
                }
            }
        }
    };

    private View.OnLongClickListener childLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                int position = recyclerView.getChildViewHolder(v).getAdapterPosition();
                if (position != -1) {
                    return itemLongClickListener.onItemLongClick(recyclerView, position, v);
                }
            }
            // Returning false leaves the long click unconsumed.
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener;

    /**
     * Reuses the instance kept in the tag, so repeated calls do not register another attach
     * listener on the same RecyclerView.
     */
    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport indicator = (ItemClickSupport) recyclerView.getTag(FlightResources.Id.item_click_support);
        if (indicator == null) {
            indicator = new ItemClickSupport(recyclerView);
        }
        return indicator;
    }

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(FlightResources.Id.item_click_support, this);

        // hooks the click listeners onto each child view as it is attached
        this.attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {

            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Listeners are checked when a child attaches, so children already on screen when
                // a listener is set get no click handling until they are reattached. Set the
                // listener before items are laid out.
                if (itemClickListener != null) {
                    view.setOnClickListener(childClickListener);
                }
                if (itemLongClickListener != null) {
                    view.setOnLongClickListener(childLongClickListener);
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        };

        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    public ItemClickSupport setOnItemClickListener(ItemClickSupport.ItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

}
