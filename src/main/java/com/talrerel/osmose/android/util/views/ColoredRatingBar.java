/*
 * A rating bar that, while vertical is true, lays out and draws turned by 270 degrees. The flag
 * starts true and nothing here changes it.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRatingBar;

/**
 * A simple crude helper to rotate a style applied RatingBar.
 */
public class ColoredRatingBar extends AppCompatRatingBar {

	private boolean vertical = true;

	@Override
	public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (vertical) {
			// Measures as a horizontal bar with the two specs swapped, then swaps the measured
			// results back, so the view takes a tall, narrow size.
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (vertical) {
			// Passes swapped sizes so that the base class sizes its horizontal bar to the rotated
			// space.
			super.onSizeChanged(h, w, oldh, oldw);
		} else {
			super.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (vertical) {
			canvas.rotate(270.0F);
			// After the rotation, drawing x maps to screen y = height - x. The bar's start
			// therefore sits at the bottom edge and it fills upward.
			canvas.translate(-getHeight(), 0);
		}
		super.onDraw(canvas);
	}

	public ColoredRatingBar(Context context) {
		super(context);
	}

	public ColoredRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
