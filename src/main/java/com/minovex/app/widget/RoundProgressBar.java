/*
 * Draws a full grey ring, a coloured arc that starts at the top and runs clockwise, and centred
 * percentage text. The setters clamp negative values to 0 and request a redraw through
 * postInvalidate. setMax, setProgress and onDraw share the instance lock, so a draw never sees a
 * half-updated pair.
 */
package com.minovex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条: 灰色圆环上画出progress/max的弧,中间显示百分比。
 * setProgress可以在后台线程调用;max为0时显示0%,超过max的进度按max显示。
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor = 0xFFDDDDDD;// 圆环颜色
	private int roundProgressColor = 0xFF2A9AE0;// 进度颜色
	private int textColor = 0xFF333333;
	private float roundWidth;// 圆环宽度
	private float textSize;
	private int max = 100;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		// The stroke width and text size are converted from dp and sp once, at construction.
		roundWidth = 5 * density;
		textSize = 14 * getResources().getDisplayMetrics().scaledDensity;
	}

	public synchronized void setMax(int max) {
		this.max = Math.max(max, 0);
		postInvalidate();
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(progress, 0);
		postInvalidate();
	}

	public void setCricleProgressColor(int color) {
		roundProgressColor = color;
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// For example, progress 37 with max 200 gives 0.185, and progress 150 with max 100 is
		// capped at 1.0.
		float percent = max > 0 ? Math.min(progress, max) / (float) max : 0f;
		// The radius is inset by half the stroke so the ring fits inside: a 100×80 view with a 10
		// px stroke gets a radius of 35.
		float radius = Math.min(getWidth(), getHeight()) / 2f - roundWidth / 2f;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(roundProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// A start of -90 degrees is the top of the circle; a fraction of 0.185 sweeps 66.6
		// degrees.
		canvas.drawArc(oval, -90, 360 * percent, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
		// Truncates rather than rounds, so 0.185 shows as 18%.
		String text = (int) (percent * 100) + "%";
		// Centred horizontally by the measured width. Adding a third of the text size to the
		// baseline places the text roughly at the vertical centre.
		canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 3, paint);
	}
}
