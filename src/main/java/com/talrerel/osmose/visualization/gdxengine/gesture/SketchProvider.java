package com.talrerel.osmose.visualization.gdxengine.gesture;

/** Provides a SketchActor. */
interface SketchProvider {
	/** @return the SketchActor. */
	SketchActor getSketch();
}
