package com.talrerel.osmose.visualization.gdxengine.input2;

import aurelienribon.tweenengine.Tween;

/**
 * Settings of the libraries the scene drives, made once when the scene starts, and the scene's
 * per-frame hook.
 */
final class App {
	/**
	 * The POI tweens carry one value per point of a furniture in a single tween (AlphaAccessor),
	 * past the tween engine's default of 3 values.
	 */
	static final int MAX_TWEENED_POINTS = 64;

	private App() {}

	static void setup() {
		Tween.setCombinedAttributesLimit(MAX_TWEENED_POINTS);
	}

	/** Runs after the objects' per-frame update; no part of the scene hooks work onto it. */
	static void update() {}
}
