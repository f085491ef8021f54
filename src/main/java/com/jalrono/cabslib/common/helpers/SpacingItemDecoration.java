/*
 * Gives every RecyclerView item the same fixed insets on each side and paints those inset areas in
 * one solid colour. getItemOffsets reserves the space during layout, and onDraw then fills bands
 * inside each attached child's decorated bounds, which include those insets, before the children
 * are drawn over them.
 */
package com.jalrono.cabslib.common.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    public static final String TAG = SpacingItemDecoration.class.getSimpleName();
    private int left;
    private int top;
    private int right;
    private int bottom;
    private Paint paint;

    public SpacingItemDecoration(Context context, int ileft, int itop, int iright, int ibottom, int icolor) {
        this.left = ileft;
        this.top = itop;
        this.right = iright;
        this.bottom = ibottom;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(icolor);
        paint.setStyle(Paint.Style.FILL);
        this.paint = paint;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites whatever the superclass set, so every item gets the same insets whatever its
        // position.
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager lm = parent.getLayoutManager();

        int childCount = parent.getChildCount();
        // i counts currently attached children, not adapter positions, so the first and last
        // visible rows are treated as the ends of the list.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // With left = 8, this fills from the decorated left edge to 8 pixels right of it, over
            // the child's full decorated height; the right band mirrors this from the right edge.
            if (left > 0) {
                final int startX = lm.getDecoratedLeft(child);
                final int startY = lm.getDecoratedTop(child);
                final int stopX = lm.getDecoratedLeft(child) + left;
                final int stopY = lm.getDecoratedBottom(child);
                c.drawRect(startX, startY, stopX, stopY, paint);
            }
            // The top band is skipped for the first attached child and the bottom band for the
            // last, so the outer insets of the visible block stay unpainted.
            if (top > 0 && i > 0) {
                final int startX = lm.getDecoratedLeft(child);
                final int startY = lm.getDecoratedTop(child);
                final int stopX = lm.getDecoratedRight(child);
                final int stopY = lm.getDecoratedTop(child) + top;
                c.drawRect(startX, startY, stopX, stopY, paint);
            }
            if (right > 0) {
                final int startX = lm.getDecoratedRight(child) - right;
                final int startY = lm.getDecoratedTop(child);
                final int stopX = lm.getDecoratedRight(child);
                final int stopY = lm.getDecoratedBottom(child);
                c.drawRect(startX, startY, stopX, stopY, paint);
            }
            if (bottom > 0 && i < childCount - 1) {
                final int startX = lm.getDecoratedLeft(child);
                final int startY = lm.getDecoratedBottom(child) - bottom;
                final int stopX = lm.getDecoratedRight(child);
                final int stopY = lm.getDecoratedBottom(child);
                c.drawRect(startX, startY, stopX, stopY, paint);
            }
        }

    }

}
