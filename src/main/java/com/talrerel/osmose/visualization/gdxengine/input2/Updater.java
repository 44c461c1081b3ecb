package com.talrerel.osmose.visualization.gdxengine.input2;

/** The scene's last per-frame step; no part of the scene hooks work onto it. */
final class Updater {
	private Updater() {}

	static void run() {}
}
