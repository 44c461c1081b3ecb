/*
 * A TextureView that, once given a width to height ratio, measures itself to that ratio so that
 * the result covers the whole space offered. A zero in either ratio part makes it take the offered
 * size as is.
 */
package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect
 * ratio.
 */
public class AutoFitTextureView extends TextureView {

	public AutoFitTextureView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private AutoFitTextureView(
			final Context context, final AttributeSet attrs, final int defStyle
	) {
		super(context, attrs, defStyle);
	}

	private int ratioWidth = 0;
	private int ratioHeight = 0;

	public final void setAspectRatio(final int width, final int height) {
		// Zero is allowed and turns the ratio off. Only negative values are rejected.
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}
		ratioWidth = width;
		ratioHeight = height;
		// Triggers a new measure pass so that onMeasure applies the new ratio.
		requestLayout();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (this.ratioWidth == 0 || this.ratioHeight == 0) {
			setMeasuredDimension(width, height);
		} else {
			// Multiplying before dividing keeps integer precision. For example, with 1080x1920
			// offered and ratio 4:3, 1920*4/3 = 2560 exceeds 1080, so the view measures 2560x1920
			// and overflows its width instead of leaving a gap.
			if (width < height * ratioWidth / ratioHeight) {
				setMeasuredDimension(height * ratioWidth / ratioHeight, height);
			} else {
				setMeasuredDimension(width, width * ratioHeight / ratioWidth);
			}
		}
	}

}
