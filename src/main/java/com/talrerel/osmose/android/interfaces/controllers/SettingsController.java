package com.talrerel.osmose.android.interfaces.controllers;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

import java.util.List;

/**
 * A {@link BaseView} that builds the settings list: the items of each section, rebuilt on request,
 * shown in full in the settings screen or in part over the 3D view.
 */
public interface SettingsController extends BaseView {

	void initController();

	/**
	 * The listener may be null, which leaves no callback receiver.
	 */
	void setSettingsListener(@Nullable SettingsListener settingsListener);

	/**
	 * Rebuilds the items; in store mode they stay hidden until the unlock password is given.
	 */
	void requestSettings();

	/**
	 * Moves the list to the section the marker names, when that section was built.
	 */
	void scrollTo(SettingsSectionMarker marker);

	SettingsDisplayMode displayMode();

	List<SettingsItem> settingsItems();

	/**
	 * The settings screen shows every section; the 3D view's panel its live ones.
	 */
	enum SettingsDisplayMode {
		FULL_MODE,
		LIVE_MODE
	}

	/**
	 * Sections the list can be opened at.
	 */
	enum SettingsSectionMarker {
		ECOLIX_ACCOUNT,
	}

	interface SettingsListener {
		void onRefresh();

		void onItemChanged(SettingsItem item);

		/**
		 * Gets the section's first item, to scroll to, and the item to select.
		 */
		void onItemMoved(SettingsItem item, SettingsItem otherItem);
	}
}
