/*
 * Insets every RecyclerView item by fixed pixel amounts on each side and paints those insets in
 * one solid color to form dividers. getItemOffsets reserves the space and onDraw fills it. onDraw
 * uses the layout manager's decorated bounds, which include the reserved space. The top band is
 * not painted on the first visible child and the bottom band is not painted on the last, though
 * the space is still reserved there.
 */
package com.jalrono.lib.components.view.recyclerview.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    public static final String LOG_TAG = ItemDividerDecoration.class.getSimpleName();

    /**
     * All four widths are in pixels. A zero side reserves no space and draws nothing.
     */
    private int left;

    private int top;

    private int right;

    private int bottom;

    private Paint dividerPaint;

    /** A faint line of one dp under each row. */
    public ItemDividerDecoration(Context context) {
        // Rounding the density gives one dp in pixels; for example, density 2.75 gives 3 px. Alpha
        // 19 of 255 makes the black about 7% opaque.
        this(context, 0, 0, 0, Math.round(context.getResources().getDisplayMetrics().density), android.graphics.Color.argb(19, 0, 0, 0));
    }

    public ItemDividerDecoration(Context context, int left, int top, int right, int bottom, int dividerColor) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
        dividerPaint = paint;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Overwrites anything the superclass set, so every item gets the same insets whatever its
        // position.
        outRect.set(left, top, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Needs an attached layout manager. Decorated bounds include the offsets from
        // getItemOffsets, so each band lies exactly in the reserved space.
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int childCount = parent.getChildCount();
        // One Rect is reused for every band of every child in this pass.
        Rect bounds = new Rect();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            if (left > 0) {
                // The left band runs from the decorated left edge to left pixels inside it, over
                // the full decorated height.
                bounds.set(
                        lm.getDecoratedLeft(child),
                        lm.getDecoratedTop(child),
                        lm.getDecoratedLeft(child) + left,
                        lm.getDecoratedBottom(child)
                );
                c.drawRect(bounds, dividerPaint);
            }

            // top divider is skipped for the first child
            if (top > 0 && i > 0) {
                bounds.set(
                        lm.getDecoratedLeft(child),
                        lm.getDecoratedTop(child),
                        lm.getDecoratedRight(child),
                        lm.getDecoratedTop(child) + top
                );
                c.drawRect(bounds, dividerPaint);
            }

            if (right > 0) {
                // The right band ends at the decorated right edge. With right 4 and a decorated
                // right of 100, it covers x 96 to 100.
                bounds.set(
                        lm.getDecoratedRight(child) - right,
                        lm.getDecoratedTop(child),
                        lm.getDecoratedRight(child),
                        lm.getDecoratedBottom(child)
                );
                c.drawRect(bounds, dividerPaint);
            }

            // bottom divider is skipped for the last child
            if (bottom > 0 && i < childCount - 1) {
                // Example: bottom 3 and a decorated bottom of 200 paint y 197 to 200, the space
                // reserved below the item.
                bounds.set(
                        lm.getDecoratedLeft(child),
                        lm.getDecoratedBottom(child) - bottom,
                        lm.getDecoratedRight(child),
                        lm.getDecoratedBottom(child)
                );
                c.drawRect(bounds, dividerPaint);
            }
        }
    }
}
