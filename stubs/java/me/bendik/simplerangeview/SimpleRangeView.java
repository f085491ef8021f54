// Stand-in for the SimpleRangeView widget (not served): app:count ticks (10 when not set) with a
// selected range from start to end; a touch moves the nearer end to the touched tick and reports
// it.
package me.bendik.simplerangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SimpleRangeView extends View {

    private final int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int start;
    private int end;
    private OnTrackRangeListener listener;

    public interface OnTrackRangeListener {
        void onStartRangeChanged(SimpleRangeView view, int start);

        void onEndRangeChanged(SimpleRangeView view, int end);
    }

    public SimpleRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        count = attrs == null ? 10 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "count", 10);
        end = count - 1;
        setMinimumHeight(48);
    }

    public int getCount() {
        return count;
    }

    public void setOnTrackRangeListener(OnTrackRangeListener listener) {
        this.listener = listener;
    }

    public void setStart(int start) {
        this.start = Math.max(0, Math.min(start, end));
        invalidate();
    }

    public void setEnd(int end) {
        this.end = Math.min(count - 1, Math.max(end, start));
        invalidate();
    }

    private float x(int tick) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + width * tick / (float) Math.max(1, count - 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
        int tick = Math.max(0, Math.min(count - 1, Math.round((event.getX() - getPaddingLeft()) * (count - 1) / width)));
        if (Math.abs(tick - start) < Math.abs(tick - end) || tick < start) {
            setStart(tick);
            if (listener != null) {
                listener.onStartRangeChanged(this, start);
            }
        } else {
            setEnd(tick);
            if (listener != null) {
                listener.onEndRangeChanged(this, end);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(4);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(x(0), y, x(count - 1), y, paint);
        paint.setColor(0xFF1976D2);
        canvas.drawLine(x(start), y, x(end), y, paint);
        canvas.drawCircle(x(start), y, 12, paint);
        canvas.drawCircle(x(end), y, 12, paint);
    }
}
