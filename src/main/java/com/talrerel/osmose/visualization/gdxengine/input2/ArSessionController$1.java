/*
 * Phase listener that ArSessionController.setEngine subscribes; it writes each new phase into the
 * controller's trackingState, which isTracking and updateArState read.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.common.observable.ValueListener;
import com.talrerel.osmose.callbacks.TrackingStates;

// Stores tracking phase updates on the controller.
public final class ArSessionController$1 implements ValueListener {
	final ArSessionController controller;

	public ArSessionController$1(ArSessionController controller) {
		this.controller = controller;
	}

	@Override
	public final void onChanged(Object newState) {
		// A value of any other type throws ClassCastException here.
		TrackingStates.TrackingPhase trackingResult = (TrackingStates.TrackingPhase) newState;
		controller.trackingState = trackingResult;
	}
}
