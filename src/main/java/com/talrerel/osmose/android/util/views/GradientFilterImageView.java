/*
 * An image view that draws a GradientDrawable over its image, with the gradient sized to the whole
 * view.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * An image view that can apply a gradient filter to its content.
 */
@SuppressWarnings("NullableProblems")
public class GradientFilterImageView extends TalrerelImageView {

	private GradientDrawable gradient = new GradientDrawable();

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the gradient bounds equal to the view size. Without this the bounds stay empty and
		// nothing is drawn.
		gradient.setBounds(0, 0, w, h);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the image so the gradient lies on top as a filter.
		gradient.draw(canvas);
	}

	public GradientFilterImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

}
