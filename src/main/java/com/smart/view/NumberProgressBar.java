/*
 * Horizontal progress bar with a fixed maximum of 100. After the normal bar is drawn, it draws its
 * percentage as centred black text over the bar.
 */
package com.smart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 下载进度条，进度以数字显示
 */
public class NumberProgressBar extends ProgressBar {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context, AttributeSet attrs) {
		// Passing the horizontal style attribute makes it a determinate bar, and the text size is
		// 14 scaled pixels.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(100);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 14);
	}

	public String getProgressText() {
		// Integer arithmetic truncates: 37 of 100 gives "37%", and 1 of 3 gives 100/3 = "33%". A
		// maximum of 0 would divide by zero.
		return getProgress() * 100 / getMax() + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Ascent is negative, so subtracting ascent plus descent from the height and halving puts
		// the text's vertical centre on the view's centre line.
		canvas.drawText(getProgressText(), getWidth() / 2f,
				(getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
