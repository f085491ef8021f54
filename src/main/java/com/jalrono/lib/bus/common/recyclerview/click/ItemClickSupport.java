/*
 * Routes taps and long presses on RecyclerView children to listeners that receive the item's
 * adapter position. One instance is stored as a tag on the RecyclerView, so attachTo always
 * returns the same object for a given list. Each time a child view attaches to the window, the
 * attach listener installs the shared View handlers on it. When a handler fires, it asks the
 * RecyclerView for the child's ViewHolder to find the position. A listener therefore has to be set
 * before children attach, because the handlers are only installed at attach time.
 */
package com.jalrono.lib.bus.common.recyclerview.click;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.jalrono.lib.bus.AppResources;

public final class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while an item is being
            // removed or before the adapter's changes are laid out, and that value is passed on
            // unchanged.
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                itemClickListener.onItemClick(
                        recyclerView,
                        holder.getAdapterPosition(),
                        v
                );
            }
        }
    };

    private OnItemLongClickListener itemLongClickListener;

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // The default of false leaves the long press unconsumed when no listener is set.
            boolean handled = false;
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                handled = itemLongClickListener.onItemLongClick(
                        recyclerView,
                        holder.getAdapterPosition(),
                        v
                );
            }
            return handled;
        }
    };


    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Handlers go only onto children that attach while a listener exists. A child already
            // on screen gets none until it is reattached. Clearing the listener later leaves
            // installed handlers in place, and the click handler then does nothing.
            if (itemClickListener != null) {
                view.setOnClickListener(clickListener);
            }
            if (itemLongClickListener != null) {
                view.setOnLongClickListener(longClickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {}
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag lets attachTo find this instance again, so repeated calls never register a
        // second attach listener.
        recyclerView.setTag(AppResources.IdRes.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport attachTo(RecyclerView recyclerView) {
        ItemClickSupport itemClickSupport =
                (ItemClickSupport) recyclerView.getTag(AppResources.IdRes.item_click_support);
        if (itemClickSupport == null) {
            return new ItemClickSupport(recyclerView);
        }
        return itemClickSupport;
    }

    /**
     * Returns this so calls can be chained after attachTo.
     */
    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

}
