package com.talrerel.cache.surface;

import com.talrerel.core.graphics.math.vector.vec2.Vector22;

/**
 * A rectangular region of a {@link Surface} in UV coordinates.
 */
public final class TextureRegion2 {

	public TextureRegion2() {
	}

	public TextureRegion2(Surface s) {
		this.surface = s;
		// The width is passed as xPx and the height as yPx, and setSize scales each by the
		// matching surface dimension.
		setSize(s.getWidth(), s.getHeight());
	}

	public TextureRegion2(Surface s, byte byteMeaning) {
		this.surface = s;
		// Ignores byteMeaning and always asks for a 500 by 500 pixel region, whatever the surface
		// size.
		setSize(500, 500);
	}

	public final void setSurface(Surface newSurface) {
		this.surface = newSurface;
		setSize(newSurface.getWidth(), newSurface.getHeight());
	}

	private void setSize(int xPx, int yPx) {
		// Divides by the surface size, so the surface must be set and have nonzero dimensions
		// before this runs. The no-argument constructor leaves surface null.
		float unitHeight = 1.0f / surface.getHeight();
		float unitWidth = 1.0f / surface.getWidth();
		setRegion(0.0f * unitWidth, (0) * unitHeight,
				(xPx + 0.0f) * unitWidth, (yPx + 0.0f) * unitHeight);
		// Overwrites the rounded values that setRegion just set with the exact pixel counts.
		regionWidth = Math.abs(xPx);
		regionHeight = Math.abs(yPx);
	}

	public final void setRegion(float u_1, float v_1, float u_2, float v_2) {
		int texWidth = surface.getHeight();
		int texHeight = surface.getWidth();
		float widthFloat = texWidth;
		float heightFloat = texHeight;
		this.regionWidth = Math.round(Math.abs(u_2 - u_1) * widthFloat);
		this.regionHeight = Math.round(Math.abs(v_2 - v_1) * heightFloat);

		/**
		 * For a 1x1 region, adjust UVs toward pixel center.
		 */
		if (regionWidth == 1 && regionHeight == 1) {
			// Moves each edge a quarter texel inward so that sampling a single pixel stays inside
			// it. For a 4 pixel wide texture the shift is 0.0625 in UV.
			float adjustX = 0.25f / widthFloat;
			u_1 += adjustX;
			u_2 -= adjustX;
			float adjustY = 0.25f / heightFloat;
			v_1 += adjustY;
			v_2 -= adjustY;
		}

		// V is flipped because texture space has its origin at the bottom, while regions are given
		// from the top.
		this.topLeft.setXY(u_1, 1 - v_1);
		this.bottomRight.setXY(u_2, 1 - v_2);
	}

	/** The height of the region in pixels. */
	public int regionHeight;

	/** The width of the region in pixels. */
	public int regionWidth;

	/**
	 * Defines the top left UV coordinates.
	 */
	public final Vector22 topLeft = new Vector22();

	/**
	 * Defines the bottom right coordinates.
	 */
	public final Vector22 bottomRight = new Vector22();

	public Surface surface;
}
