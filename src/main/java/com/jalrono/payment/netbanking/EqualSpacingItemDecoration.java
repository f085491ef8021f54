/*
 * Adds a fixed pixel gap around RecyclerView items so that neighbours are separated by one gap and
 * the outer edges also get one. The leading sides are set for every item, but the trailing side
 * only for the last item, or the last column and row in a grid, since the next item's leading side
 * already supplies the gap between them. The mode is either given to the constructor or worked out
 * from the layout manager on first use.
 */
package com.jalrono.payment.netbanking;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public final int         spacing;
    public       DisplayMode displayMode;

    public EqualSpacingItemDecoration(int spacing, DisplayMode displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent,
                                     RecyclerView.State state) {

        final int itemPosition = parent.getChildViewHolder(view).getAdapterPosition();
        final int      itemCount      = state.getItemCount();
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Without an explicit mode, derive it from the layout manager
        if (displayMode == null) {
            if (layoutManager instanceof GridLayoutManager) {
                // Writing the field means the mode found on the first call sticks for all later
                // calls, even if the layout manager is swapped.
                displayMode = DisplayMode.GRID;
            }
            else if (layoutManager.canScrollHorizontally()) {
                displayMode = DisplayMode.HORIZONTAL;
            }
            else {
                displayMode = DisplayMode.VERTICAL;
            }
        }

        switch (displayMode) {
            case HORIZONTAL:
                rect.left = spacing;
                rect.right = itemPosition == itemCount - 1 ? spacing : 0;
                rect.top = spacing;
                rect.bottom = spacing;
                break;

            case VERTICAL:
                rect.left = spacing;
                rect.right = spacing;
                rect.top = spacing;
                rect.bottom = itemPosition == itemCount - 1 ? spacing : 0;
                break;

            case GRID:
                // With a layout manager that is not a grid in GRID mode, the rect keeps the values
                // it came in with.
                if (layoutManager instanceof GridLayoutManager) {
                    final GridLayoutManager gridLayoutManager        = (GridLayoutManager) layoutManager;
                    final int               resolvedSpanCount        = gridLayoutManager.getSpanCount();
                    // Row count, rounded up: 7 items in 3 spans give (7+2)/3 = 3 rows, so item 6
                    // (row 6/3 = 2) gets the bottom gap, and items 2 and 5 (column 2) get the
                    // right gap.
                    final int               resolvedLastRowStartIndexes
                                                                     = (itemCount + resolvedSpanCount - 1)
                                                                       / resolvedSpanCount;
                    rect.left = spacing;
                    rect.right = itemPosition % resolvedSpanCount == resolvedSpanCount - 1 ? spacing
                            : 0;
                    rect.top = spacing;
                    rect.bottom = itemPosition / resolvedSpanCount == resolvedLastRowStartIndexes - 1
                            ? spacing : 0;
                }
                break;
        }
    }


    public enum DisplayMode {
        HORIZONTAL, VERTICAL, GRID;
    }
}
