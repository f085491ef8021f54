// Stand-in for the MaterialRangeBar widget (not served): a bar of ticks (app:tickStart to
// app:tickEnd, 0 to 20 when not set) with two pins; a touch moves the nearer pin to the touched
// tick, and every move is reported to the listener.
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeBar extends View {

    private static final String APP = "http://schemas.android.com/apk/res-auto";

    private final float tickStart;
    private final float tickEnd;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int leftIndex;
    private int rightIndex;
    private OnRangeBarChangeListener listener;

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue,
                                   String rightPinValue);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickStart = attrs == null ? 0 : attrs.getAttributeFloatValue(APP, "tickStart", 0);
        tickEnd = attrs == null ? 20 : attrs.getAttributeFloatValue(APP, "tickEnd", 20);
        rightIndex = tickCount() - 1;
        setMinimumHeight(48);
    }

    public float getTickStart() {
        return tickStart;
    }

    public float getTickEnd() {
        return tickEnd;
    }

    private int tickCount() {
        return (int) (tickEnd - tickStart) + 1;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    public void setRangePinsByIndices(int leftPinIndex, int rightPinIndex) {
        if (leftPinIndex < 0 || rightPinIndex >= tickCount() || leftPinIndex > rightPinIndex) {
            throw new IllegalArgumentException("Pin index out of range: " + leftPinIndex + ", " + rightPinIndex);
        }
        leftIndex = leftPinIndex;
        rightIndex = rightPinIndex;
        invalidate();
        if (listener != null) {
            listener.onRangeChangeListener(this, leftIndex, rightIndex, value(leftIndex), value(rightIndex));
        }
    }

    private String value(int index) {
        return String.valueOf((int) (tickStart + index));
    }

    private float x(int index) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * index / (float) Math.max(1, tickCount() - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        int index = Math.round((event.getX() - getPaddingLeft()) * (tickCount() - 1) / width);
        index = Math.max(0, Math.min(tickCount() - 1, index));
        if (Math.abs(index - leftIndex) < Math.abs(index - rightIndex) || index < leftIndex) {
            setRangePinsByIndices(index, rightIndex);
        } else {
            setRangePinsByIndices(leftIndex, index);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(0xFFBDBDBD);
        paint.setStrokeWidth(4);
        canvas.drawLine(x(0), y, x(tickCount() - 1), y, paint);
        paint.setColor(0xFF1976D2);
        canvas.drawLine(x(leftIndex), y, x(rightIndex), y, paint);
        canvas.drawCircle(x(leftIndex), y, 12, paint);
        canvas.drawCircle(x(rightIndex), y, 12, paint);
    }
}
