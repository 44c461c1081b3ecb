package com.talrerel.cache.outline;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.cache.Releasable;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

import java.util.Iterator;

/**
 * <p>
 * A 2D path defined by vertex coordinates at a plain facade. This object is
 * also ready for any geometrical operation like rotation, sizing, calculating
 * perimeter...
 * </p>
 *
 */
public class Outline implements Releasable {

	/**
	 * Translates the given points from their rotation and shift described by the
	 * parameters.
	 *
	 * @param mirrored
	 *            points being the reference
	 * @param rotation
	 *            the quaternion defining the rotation
	 * @param offset
	 *            the shift to operate on the points
	 * @return the points after rotation and shifting
	 */
	public static InnerArray<Vector32> rotateAndTranslate(InnerArray<Vector32> mirrored,
			Quaternion2 rotation, Vector32 offset) {
		InnerArray<Vector32> result = new InnerArray<Vector32>();
		Iterator<Vector32> iterator = mirrored.newIterator();
		while (iterator.hasNext()) {
			Vector32 p = iterator.next();
			// Copies before rotating so the input points stay unchanged; rotation is applied
			// first, then the offset, so the offset is not rotated.
			Vector32 rotated = p.copy().rotate(rotation);
			rotated.add(offset);
			result.add(rotated);
		}
		return result;
	}

	/**
	 * The list of supported mirroring modes.
	 *
	 */
	public static enum MirrorMode {
		/**
		 * Mirror along the X axis <=> mirror vertically
		 */
		MIRROR_MODE_X,
		/**
		 * Mirror along the Y axis <=> mirror horizontally
		 */
		MIRROR_MODE_Y
	}

	/**
	 * <p>
	 * Mirrors the given points so that this {@link Outline} follows a given mirror
	 * mode.
	 * </p>
	 *
	 * @param points
	 *            the points to mirror
	 * @param mode
	 *            the {@link MirrorMode}
	 * @return the mirrored points, in reverse order
	 */
	public static InnerArray<Vector32> mirror(InnerArray<Vector32> points,
			MirrorMode mode) {
		InnerArray<Vector32> result = new InnerArray<Vector32>();
		Iterator<Vector32> iterator = points.newIterator();
		while (iterator.hasNext()) {
			// Works on a copy so the caller's points are left intact.
			Vector32 mirroredVertex = iterator.next().copy();
			switch (mode) {
			case MIRROR_MODE_X:
				mirroredVertex.y = -1.0f * mirroredVertex.y;
				break;
			case MIRROR_MODE_Y:
				mirroredVertex.x = -1.0f * mirroredVertex.x;
				break;
			default:
				break;
			}
			result.add(mirroredVertex);
		}
		// Mirroring flips the winding direction, so the order is reversed to keep the original
		// winding; for example a clockwise square stays clockwise.
		result.reverse();
		return result;
	}

	/**
	 * <p>
	 * Gets the size of the bounding box around the outline.
	 * </p>
	 *
	 * @param points
	 *            the list of points to measure
	 * @return a {@link Vector32} with corresponding components to X/Y/Z axes.
	 */
	public static Vector32 sizeOf(InnerArray<Vector32> points) {
		BoundingBox boundingBox = new BoundingBox();
		Vector32 size = new Vector32();
		// Resets the box to an empty, inverted state so the first ext call sets both bounds;
		// without it the origin would always be inside the box.
		boundingBox.inf();
		Iterator<Vector32> iterator = points.newIterator();
		while (iterator.hasNext()) {
			Vector32 p = iterator.next();
			boundingBox.ext(p.x, p.y, p.z);
		}
		// An empty list leaves the box inverted, so the size is not zero in that case; callers
		// should pass at least one point.
		size.setXYZ(boundingBox.getWidth(), boundingBox.getHeight(), boundingBox.getDepth());
		return size;
	}

	/**
	 * <p>
	 * The sum of all lengths segments describing the given array of points. The
	 * shape has not to be closed to work.
	 * </p>
	 *
	 * @param points
	 *            a shape, an outline.
	 * @return the perimeter of the shape formed by the given points.
	 */
	public static float perimeter(InnerArray<Vector32> points) {
		float sum = 0.f;

		// Starts at 1 and never joins the last point back to the first, so an open path is
		// measured as is. Points (0,0), (3,0), (3,4) give 3 + 4 = 7. Fewer than two points give 0.
		for (int i = 1; i < points.size(); i++) {
			sum += points.get(i - 1).distance(points.get(i));
		}

		return sum;
	}

	/**
	 * Shifts the outline along the Y axis by half of its <b>current height</b>,
	 * using {@link Vector32#addXYZ}.
	 *
	 * @param localPoints
	 *            the points to translate.
	 * @return a list of shifted points.
	 */
	public static InnerArray<Vector32> shiftedDown(InnerArray<Vector32> localPoints) {
		// Half the bounding box height, so a shape spanning y from 0 to 4 moves by 2. Although the
		// method is named shiftedDown, this value is added to y.
		float heightShift = sizeOf(localPoints).y / 2.0f;
		InnerArray<Vector32> result = new InnerArray<Vector32>();
		Iterator<Vector32> iterator = localPoints.newIterator();
		while (iterator.hasNext()) {
			result.add(iterator.next().copy().addXYZ(0.0f, heightShift, 0.0f));
		}
		return result;
	}

	/**
	 * Shifts the outline along the Y axis by half of its <b>current height</b>,
	 * using {@link Vector32#subtractXYZ}.
	 *
	 * @param localPoints
	 *            the points to translate.
	 * @return a list of shifted points.
	 */
	public static InnerArray<Vector32> shiftedUp(InnerArray<Vector32> localPoints) {
		// Same half-height as shiftedDown, but subtracted from y.
		float heightShift = sizeOf(localPoints).y / 2.0f;
		InnerArray<Vector32> result = new InnerArray<Vector32>();
		Iterator<Vector32> iterator = localPoints.newIterator();
		while (iterator.hasNext()) {
			result.add(iterator.next().copy().subtractXYZ(0, heightShift, 0.0f));
		}
		return result;
	}

	/**
	 * Translates points from the given vector.
	 *
	 * @param localPoints
	 *            the current points.
	 * @param translation
	 *            the translation to apply.
	 * @return the translated point as copies of the given array.
	 */
	public static InnerArray<Vector32> translated(InnerArray<Vector32> localPoints,
			Vector32 translation) {
		InnerArray<Vector32> result = new InnerArray<Vector32>();
		Iterator<Vector32> iterator = localPoints.newIterator();
		while (iterator.hasNext()) {
			result.add(iterator.next().copy().add(translation));
		}
		return result;
	}

	/** Label for this outline. */
	public String label;

	/** Code for this outline. */
	public String code;

	/** List of local vertices. */
	private final InnerArray<Vector32> localPoints;

	/** Relative to the center of the bounding box. */
	public final InnerArray<Vector32> centeredPoints;

	/** The list of vertices which composes this outline. */
	private final InnerArray<Vector22> vertices;

	/**
	 * <p>
	 * Instantiates a new <code>Outline</code>.
	 * </p>
	 */
	public Outline(String label, String code, InnerArray<Vector22> vertices) {
		this.label = label;
		this.code = code;
		this.vertices = vertices;
		// The vertices list is kept by reference, not copied; localPoints and centeredPoints are
		// built from it once, so later changes to it are not reflected in them.
		localPoints = copyVertices();
		centeredPoints = centerAll();
	}

	/** Copy the vertices. */
	private InnerArray<Vector32> copyVertices() {
		InnerArray<Vector32> copy = new InnerArray<Vector32>();
		Iterator<Vector22> iterator = vertices.newIterator();
		while (iterator.hasNext()) {
			Vector22 v22 = iterator.next();
			copy.add(new Vector32(v22));
		}
		return copy;
	}

	/** Update the centers. */
	private InnerArray<Vector32> centerAll() {
		InnerArray<Vector32> centered = copyVertices();
		final BoundingBox boundingBox = new BoundingBox();
		boundingBox.inf();
		Iterator<Vector32> iterator = centered.newIterator();
		while (iterator.hasNext()) {
			Vector32 p3 = iterator.next();
			boundingBox.ext(p3.x, p3.y, p3.z);
		}

		// The center of the box, not the average of the points: square corners (0,0) to (2,2) give
		// (1,1), and the points become (-1,-1) to (1,1).
		Vector32 centerFilling =
				new Vector32(boundingBox.getCenterX(), boundingBox.getCenterY(), boundingBox.getCenterZ());

		/* Center. */
		Iterator<Vector32> centerIterator = centered.newIterator();
		while (centerIterator.hasNext()) {
			// Changes the copies in place; that is safe only because centered holds fresh copies
			// from copyVertices.
			centerIterator.next().subtract(centerFilling);
		}

		return centered;
	}

	/**
	 * <p>
	 * Clears all the point lists of this outline.
	 * </p>
	 */
	@Override
	public void dispose() {
		// Clears the caller's vertices list as well, since it is shared by reference.
		centeredPoints.clear();
		localPoints.clear();
		vertices.clear();
	}
}
