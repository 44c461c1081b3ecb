package com.talrerel.osmose.visualization.gdxengine.toolbar2;

import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.basics3d.DimensionedObj.DisplayMode;

/**
 * Toggle button that shows the picture of the mode it switches to, not of the mode it is in.
 */
public final class DimensionSwitch extends ToolbarObj {
	private final Surface overallModel;
	private final Surface dimensionModel;

	public DimensionSwitch(Surface overallM, Surface dimensionM) {
		super();
		this.overallModel = overallM;
		this.dimensionModel = dimensionM;
		this.dimensionMode = DisplayMode.DIMENSION;
	}

	public DisplayMode dimensionMode;

	/**
	 * The offset (x, y) is applied after the texture is chosen. width and height take the chosen
	 * texture's height and width, in that crossed order.
	 */
	public final void apply(final float x, final float y) {
		// Show the texture matching the current mode in the internal render slot
		switch (this.dimensionMode) {
			case OVERALL:
				this.renderSlot.texture = this.dimensionModel;
				this.height = this.dimensionModel.getWidth();
				this.width = this.dimensionModel.getHeight();
				break;
			case DIMENSION:
				this.renderSlot.texture = this.overallModel;
				this.height = this.overallModel.getWidth();
				this.width = this.overallModel.getHeight();
				break;
		}
		this.renderSlot.setOffset(x, y);
		this.renderSlot.update();
	}

	@Override
	public final void toggle() {
		// Only the mode changes here; the texture stays the same until apply is called again.
		this.dimensionMode = DisplayMode.switchDim(this.dimensionMode);
	}
}
