/*
 * Contract for a view showing configuration details. It takes child item views, a current
 * configuration and per-configuration selection flags, an optional image with configurator inputs,
 * and a project state, and it exposes a project, those flags, a display mode and the current
 * configuration through getters. DisplayMode bundles three flags (back button, list, content) into
 * four fixed states, and only EMPTY reports no content.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener;
import com.talrerel.osmose.core.controller.states.ProjectState;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.io.File;
import java.util.Map;

public interface ConfigurationDetailsView extends BaseView {
	void setChild(ConfigurationItemView configurationItemView);

	void setConfiguration(Configuration configuration);

	void setConfigurationSelected(
			Configuration configuration, boolean isConfigurationsSelected);

	/**
	 * image is a Guava Optional, so an absent value means no image file rather than null.
	 */
	void setImage(Optional<File> image, ConfiguratorInputsListener.Inputs inputs);

	void setOption(ProjectState currentProjectState);

	void hideDetails();

	void showDetails();

	boolean hasContent2();

	void refresh();

	void removeChild(ConfigurationItemView child);

	void scrollToTop();

	boolean isLoading();

	/**
	 * Represents the current state of the view.
	 */
	enum DisplayMode {
		/**
		 * A detail view with a back button.
		 */
		DETAILS_FROM_LIST(true, false, true),
		/**
		 * Only a detail view.
		 */
		DETAILS_SINGLE(false, false, true),
		/**
		 * No content.
		 */
		EMPTY(false, false, false),
		/**
		 * A detail view and a list view.
		 */
		LIST(false, true, true),;

		/**
		 * The fields are declared content-first, but the constructor takes back button, list and
		 * content in that order.
		 */
		private final boolean hasContent;
		private final boolean displayBackButton;
		private final boolean displayList;

		/**
		 * Example: LIST(false, true, true) gives no back button, a list and content, while
		 * DETAILS_SINGLE(false, false, true) shows only content.
		 */
		DisplayMode(
				final boolean displayBackButton,
				final boolean displayList,
				final boolean hasContent) {
			this.displayBackButton = displayBackButton;
			this.displayList = displayList;
			this.hasContent = hasContent;
		}

		public boolean displayBackButton() {
			return displayBackButton;
		}

		public boolean displayList() {
			return displayList;
		}

		public boolean hasContent() {
			return hasContent;
		}
	}

	Project getProject();

	Map<Configuration, Boolean> getConfigurationStates();

	DisplayMode getDisplayMode();

	Optional<Configuration> getConfiguration();
}
