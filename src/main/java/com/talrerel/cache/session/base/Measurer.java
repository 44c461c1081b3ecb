package com.talrerel.cache.session.base;

import com.talrerel.bounds.BoundingBoxProvider;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

/**
 * Dimension measuring entity.
 *
 */
public interface Measurer {

	/**
	 * <p>
	 * Measures the area of the triangle created by the three given points.
	 * </p>
	 *
	 * @param pointA
	 * @param pointB
	 * @param pointC
	 * @return the area
	 */
	public float triangleArea(Vector32 pointA, Vector32 pointB, Vector32 pointC);

	/**
	 * <p>
	 * Gets the distance from the start point to the given point. The transformed
	 * parameter indicates if the projection matrix is applied to the points to
	 * transform them or not.
	 * </p>
	 *
	 * @param start
	 *            the start point
	 * @param end
	 *            the end point
	 * @param transformed
	 *            <tt>true</tt> if the projection matrix should be applied,
	 *            <tt>false</tt> otherwise.
	 * @return the distance
	 */
	public float distanceTo(Vector32 start, Vector32 end, boolean transformed);

	/**
	 * @return the transform at the start of a measure.
	 */
	public BoundingBoxProvider startTransform();

	/**
	 * @return the transform at the end of a measure.
	 */
	public BoundingBoxProvider endTransform();
}
