/*
 * Adds item click handling to a RecyclerView by putting view listeners on each child as it is
 * attached to the window. One instance is stored in the RecyclerView's tag under
 * item_click_support, so addTo returns the same object for the same RecyclerView. The shared click
 * and long click listeners map the clicked child to its adapter position at click time, drop
 * clicks that have no position, and forward the rest to the registered item listener.
 */
package com.jalrono.lib.components.helper;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalrono.lib.components.R;

/*
    A helper class to support handling click events for RecyclerView items.
    - Add to RecyclerView: RecyclerItemClickSupport.addTo(recyclerView).setOnItemClickListener(listener);
 */
public final class RecyclerItemClickSupport {

    private final RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    private RecyclerItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is what lets addTo find this instance, so a repeated addTo never registers a
        // second attach listener.
        this.recyclerView.setTag(R.id.item_click_support, this);
        // Field initializers run before the constructor body, so attachStateListener is already
        // set here.
        this.recyclerView.addOnChildAttachStateChangeListener(attachStateListener);
    }

    public static RecyclerItemClickSupport addTo(RecyclerView recyclerView) {
        RecyclerItemClickSupport support =
                (RecyclerItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        if (support == null) {
            support = new RecyclerItemClickSupport(recyclerView);
        }
        return support;
    }

    public RecyclerItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Listeners are attached to children in onChildViewAttachedToWindow, so a child already
        // attached when this is set only gets the click listener once it is attached again.
        itemClickListener = listener;
        return this;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // NO_POSITION is returned for an item that is being removed or whose data change
                // has not been laid out yet.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    itemClickListener.onItemClicked(recyclerView, position, v);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean consumed = false;
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // The listener's return value decides whether the long press is consumed;
                    // otherwise false is returned.
                    return itemLongClickListener.onItemLongClicked(recyclerView, position, v);
                }
            }
            return consumed;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Detach does nothing, so a recycled child keeps the listeners it was given.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }
    };

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View view);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View view);
    }

}
