/*
 * Orders BoundingBox2 instances by the length of their centroid vector, largest first, so a sort
 * puts the boxes whose centroids lie farthest from the origin at the front.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;

import java.util.Comparator;

final class BoundsLengthComparator implements Comparator {
	final SceneManager sceneManager;

	BoundsLengthComparator(final SceneManager out_sceneManager) {
		sceneManager = out_sceneManager;
	}
	@Override
	public final int compare(final Object o0, final Object o1) {
		BoundingBox2 b0 = (BoundingBox2) o0, b1 = (BoundingBox2) o1;
		// Equal lengths fall through to 0; any other element type fails the cast.
		if (b0.getCentroid().len() > b1.getCentroid().len()) return -1;
		if (b0.getCentroid().len() < b1.getCentroid().len()) return 1;
		else return 0;
	}
}
