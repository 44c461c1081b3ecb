package com.talrerel.osmose.visualization.gdxengine.layout;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.talrerel.bounds.BoundingBoxProvider;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

public final class OrientedBounds implements BoundingBoxProvider {
	public BoundingBox2 obb = new BoundingBox2();

	public Ray ray = new Ray();
	public Vector3 center = new Vector3();
	private Matrix4 transform = new Matrix4();

	public BoundingBox bounds = new BoundingBox();

	public OrientedBounds() {}

	public OrientedBounds(OrientedBounds other) {
		obb = other.obb.copy();

		// Starts from the other object's bounds and widens them by the copied corners; ray, center
		// and transform are not copied and keep their defaults.
		bounds = new BoundingBox(other.bounds);
		for (Vector3 v : obb.getCorners()) {
			bounds.ext(v);
		}
	}

	/**
	 * Includes a bounding box in the current transformed one.
	 * 
	 * @param other
	 *            is the axis-aligned box to include
	 */
	public final void includeBounds(BoundingBox other) {
		Vector3 min = other.getMin(new Vector3());
		Vector3 max = other.getMax(new Vector3());
		// An invalid box is replaced by the axis-aligned box; a valid one only grows, which keeps
		// its current orientation.
		if (obb.isValid()) {
			obb.extend(min).extend(max);
		} else {
			obb.setAxisAligned(other);
		}

		// Full obb is running to compute the new bounds.
		for (Vector3 v : obb.getCorners()) {
			bounds.ext(v);
		}
	}

	/**
	 * If current bounding box is meant to be transformed.
	 * 
	 * @param t
	 *            is a 3D transformation at origin frame
	 */
	public final void applyTransform(Matrix4 t) {
		obb.transform(t);

		// Full obb is running to compute the new bounds.
		bounds.inf();
		for (Vector3 v : obb.getCorners()) {
			bounds.ext(v);
		}
	}

	@Override
	public final Vector32 getBounds() {
		// Returns the box center as a new vector, not its extents.
		return new Vector32(obb.center.x, obb.center.y, obb.center.z);
	}
}
