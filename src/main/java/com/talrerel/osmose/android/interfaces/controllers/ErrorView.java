/*
 * Single callback that shows an error for the given chooser configuration.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper;

public interface ErrorView {
	void showError(ConfiguratorHelper.ChooserConfiguration chooserConfiguration);
}
