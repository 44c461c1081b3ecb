/*
 * Composite scene object whose single child is a white floor grid, shown and hidden by the camera
 * input controller.
 */
package com.talrerel.osmose.visualization.gdxengine.cameracontrol;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.helpers.FloorGrid;

public final class GizmoObj extends ComposedObj {
	public GizmoObj() {
		this.addChild(new FloorGrid(FloorGrid.WHITE_COLOR));
	}
}
