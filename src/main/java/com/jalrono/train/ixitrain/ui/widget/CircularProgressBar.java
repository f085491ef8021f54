/*
 * Draws a circular progress indicator: a faint full ring with an arc on top whose sweep is
 * proportional to progress between min and max. Stroke width, progress, color, min and max come
 * from XML attributes at construction, and each setter redraws. onMeasure makes the view square
 * and computes the ring bounds from the stroke width, so changing the stroke must also request
 * layout. setProgressWithAnimation drives setProgress through an ObjectAnimator.
 */
package com.jalrono.train.ixitrain.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalrono.train.ixitrain.R;

public class CircularProgressBar extends View {
	private Paint backgroundPaint;
	private Paint progressPaint;
	private RectF bounds;
	private float strokeWidth = 4.0f;
	private float progress = 0;
	private int min = 0;
	private int max = 100;
	private int startAngle = -90; // This is so the progress (stroke) starts From Top
	private int color = Color.DKGRAY;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs);
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.backgroundPaint.setStrokeWidth(strokeWidth);
		this.progressPaint.setStrokeWidth(strokeWidth);

		invalidate();
		requestLayout();
	}

	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public int getMin() {
		return min;
	}

	public void setMin(int min) {
		this.min = min;
		invalidate();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();

	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		this.backgroundPaint.setColor(applyAlpha(color, 0.3f));
		this.progressPaint.setColor(color);
		invalidate();
		requestLayout();
	}

	private void initialize(Context context, AttributeSet attrs) {
		bounds = new RectF();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
		try {
			// The literal indices are positions in the R.styleable.CircularProgressBar array and
			// must match the order its attributes are declared in. When an attribute is absent,
			// the field's current value is the fallback.
			strokeWidth = a.getDimension(4, strokeWidth);
			progress = a.getFloat(2, progress);
			color = a.getInt(3, color);
			min = a.getInt(0, min);
			max = a.getInt(1, max);
		}
		finally {
			a.recycle();
		}

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(applyAlpha(color, 0.3f));
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(strokeWidth);

		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawOval(bounds, backgroundPaint);

		// The sweep in degrees is measured from min. For example, progress 25 with min 0 and max
		// 100 gives 360 * 25 / 100 = 90, a quarter circle clockwise from startAngle.
		float angle = 360 * (progress - min) / (max - min);
		canvas.drawArc(bounds, startAngle, angle, false, progressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		// A stroke is centered on its path, so insetting by half the stroke width keeps it inside
		// the view; a 100 px view with stroke 4 gets bounds from 2 to 98.
		bounds.set(0 + strokeWidth / 2, 0 + strokeWidth / 2, min - strokeWidth / 2, min - strokeWidth / 2);
	}

	/** Returns the color with its alpha channel scaled by the given factor. */
	public int applyAlpha(int color, float alpha) {
		// Worked example: Color.DKGRAY (0xFF444444) with factor 0.3 gives round(255 * 0.3) = 77 =
		// 0x4D. The next line clears the top byte and the OR puts 0x4D back, giving 0x4D444444.
		int alphaBits = Math.round(Color.alpha(color) * alpha);
		color = (color << 8) >>> 8;
		return color | (alphaBits << 24);
	}

	public void setProgressWithAnimation(float startAngle) {
		// ObjectAnimator finds setProgress(float) and getProgress() through the name "progress",
		// so both must keep that name and type. The argument is the end value, animated from the
		// current progress over 1.5 s with deceleration.
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", startAngle);
		animator.setDuration(1500);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}
}
