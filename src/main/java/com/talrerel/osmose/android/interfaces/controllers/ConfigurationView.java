package com.talrerel.osmose.android.interfaces.controllers;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.util.camera.BarcodeTrackerFactory;

/**
 * A {@link BaseView} that supports a configuration UI.
 */
public interface ConfigurationView extends BaseView, BarcodeTrackerFactory.OnBarcodeListener {
	/**
	 * Called once the configuration step has finished.
	 */
	void onConfigured();

	/**
	 * View state.
	 */
	final class ViewState {
		/**
		 * Starts as absent rather than null, meaning no query has been entered.
		 */
		public Optional<String> query = Optional.absent();
		/**
		 * Views start enabled until a caller turns this off.
		 */
		public boolean enabled = true;
	}
}
