package com.talrerel.osmose.android.interfaces.controllers;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem;

import java.util.List;

/**
 * A {@link BaseView} that supports multiple {@link AccountsView.AccountType}.
 */
public interface AccountsView extends BaseView {

	/**
	 * The listener may be null, which leaves no callback receiver.
	 */
	void attach(@Nullable Listener listener);

	void setAccount(AccountType accountType);

	/**
	 * Mode used by the view to know what kind of entries to display.
	 */
	enum Mode {
		FULL_MODE,
		LIVE_MODE
	}

	/**
	 * ECOLIX_ACCOUNT is currently the only account type.
	 */
	enum AccountType {
		ECOLIX_ACCOUNT,
	}

	interface Listener {
		void onRefresh();

		void onItemSelected(SettingsItem entry);

		/**
		 * Gets both the moved entry and the entry it was moved onto.
		 */
		void onItemMoved(SettingsItem entry, SettingsItem targetEntry);
	}


	void login();

	void logout();

	/**
	 * FULL_MODE and LIVE_MODE decide which entries getItems returns.
	 */
	Mode getMode();

	List<SettingsItem> getItems();
}
