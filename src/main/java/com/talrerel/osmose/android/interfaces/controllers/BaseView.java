/*
 * Contract for views that are bound to a BaseActivity through attach and unbound through detach,
 * receive lifecycle callbacks, save and restore state through a Bundle, and report their binding
 * through isAttached. ViewKey names each concrete placement of a view and maps it to a
 * ControllerKey, so several placements can share one controller type. It also records whether a
 * placement lives in a drawer. ControllerKey is a plain enum of controller types with no data.
 */
package com.talrerel.osmose.android.interfaces.controllers;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talrerel.osmose.android.activities.BaseActivity;

public interface BaseView {
	 void attach(BaseActivity activity);

	 void onCreate2();
	 void onPause2();
	 void onResume();
	 void onDestroy();

	 void detach();

	 /**
	  * state may be null, so implementations must handle a missing bundle.
	  */
	 void onRestore(@Nullable final Bundle state);
	 void onSave(final Bundle outState);

	 boolean isAttached();

	/**
	 * All views types in the application.
	 */
	enum ViewKey {
		/**
		 * Each constant passes its ControllerKey, and the one-argument constructor sets isInDrawer
		 * to false, so only the six constants that pass true are drawer placements.
		 */
		ALBUM(BaseView.ControllerKey.ALBUM),
		BARCODES(BaseView.ControllerKey.BARCODES),

		BOOKMARKS_IN_ACTIVITY(BaseView.ControllerKey.BOOKMARKS),
		BOOKMARKS_IN_DRAWER(BaseView.ControllerKey.BOOKMARKS, true),
		/**
		 * Maps to CATALOG rather than BOOKMARKS, so key() for this placement returns the catalog
		 * controller type.
		 */
		BOOKMARKS_IN_VISUALIZATION(BaseView.ControllerKey.CATALOG),
		CART_IN_ACTIVITY(BaseView.ControllerKey.CART),

		CATALOG_IN_ACTIVITY(BaseView.ControllerKey.CATALOG),
		CATALOG_IN_DRAWER(BaseView.ControllerKey.CATALOG, true),
		CATALOG_SEARCH_IN_DRAWER(BaseView.ControllerKey.CATALOG, true),
		CATALOG_IN_HOME_PRIMARY(BaseView.ControllerKey.CATALOG),
		CATALOG_IN_HOME_SECONDARY(BaseView.ControllerKey.CATALOG),
		CATALOG_IN_VISUALIZATION(BaseView.ControllerKey.CATALOG),
		CATALOG_DATASHEET_IN_VISUALIZATION(BaseView.ControllerKey.CATALOG),

		CATALOG_REPLACEMENT_IN_VISUALIZATION(BaseView.ControllerKey.CATALOG),

		CHOOSER_ACCESSORIES(BaseView.ControllerKey.CHOOSER_ACCESSORIES),
		COLLECTION_IN_VISUALIZATION(BaseView.ControllerKey.CATALOG),
		CHOOSER_SHADES(BaseView.ControllerKey.CHOOSER_SHADES),

		DATASHEET_IN_ACTIVITY(BaseView.ControllerKey.DATASHEET),
		DATASHEET_IN_DRAWER(BaseView.ControllerKey.DATASHEET, true),
		DATASHEET_SEARCH_IN_DRAWER(BaseView.ControllerKey.DATASHEET, true),
		DATASHEET_IN_VISUALIZATION(BaseView.ControllerKey.DATASHEET),
		DATASHEET_REPLACEMENT_IN_VISUALIZATION(BaseView.ControllerKey.DATASHEET),

		CHOOSER_THEMES(BaseView.ControllerKey.CHOOSER_THEMES),

		MULTI_CATALOG_IN_VISUALIZATION(BaseView.ControllerKey.MULTI_CATALOG),

		RECAP_CART(BaseView.ControllerKey.RECAP),
		RECAP_ONLY(BaseView.ControllerKey.RECAP),
		RECAP_PROJECT(BaseView.ControllerKey.RECAP),
		RECAP_SEND(BaseView.ControllerKey.RECAP),

		HOME(BaseView.ControllerKey.HOME),

		PROJECTS_IN_ACTIVITY(BaseView.ControllerKey.PROJECTS),

		PROJECTS_IN_DRAWER(BaseView.ControllerKey.PROJECTS, true),

		SENDER_IN_ACTIVITY(BaseView.ControllerKey.SENDER),

		SETTINGS_IN_ACTIVITY(BaseView.ControllerKey.SETTINGS),
		SETTINGS_IN_VISUALIZATION(BaseView.ControllerKey.SETTINGS),

		VISUALIZATION(BaseView.ControllerKey.VISUALIZATION),
		;


		/**
		 * Several ViewKeys share one controllerKey (CATALOG is used by ten), so key() cannot be
		 * inverted to find a single ViewKey.
		 */
		private final BaseView.ControllerKey   controllerKey;
		private final boolean                  isInDrawer;


		/**
		 * Delegates with false, so a placement is outside the drawer unless it says otherwise.
		 */
		ViewKey(final BaseView.ControllerKey controllerKey) {
			this(controllerKey, false);
		}

		ViewKey(final BaseView.ControllerKey controllerKey, final boolean isDrawer) {
			this.controllerKey = controllerKey;
			isInDrawer = isDrawer;
		}

		public ControllerKey key() {
			return controllerKey;
		}

		public boolean isInDrawer() {
			return isInDrawer;
		}
	}

	/**
	 * Keys used to refer to view controller types.
	 */
	 enum ControllerKey {
		/**
		 * Constants carry no data; their order here fixes their ordinal values, which shift if
		 * entries are inserted.
		 */
		ALBUM(),
		BARCODES(),
		BOOKMARKS(),
		CART(),
		CATALOG(),
		CHOOSER_ACCESSORIES(),
		CHOOSER_SHADES(),
		CHOOSER_THEMES(),
		DATASHEET(),
		MULTI_CATALOG(),
		RECAP(),
		HOME(),
		PROJECTS(),
		SENDER(),
		SETTINGS(),
		VISUALIZATION();


		ControllerKey() {}
	}
}
