/*
 * Holds two separate enums: five description tab constants with no string mapping, and the nested
 * ServerTabs, which maps four server strings to constants. Nothing here converts between the outer
 * constants and ServerTabs.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum FurnitureDescTabs {

	DIVIDER, DETAILS, DETAILS_MORE, FULL_DESC, ALBUM;

	public enum ServerTabs {

		ALBUM("album"),
		DETAILS("details"),
		MORE_DETAILS("more_details"),
		PRESENTATION("presentation");

		private final String serverValue;

		ServerTabs(final String value) {
			this.serverValue = value.toLowerCase(Locale.ENGLISH);
		}

		public static ServerTabs safeFromValue(String value) {
			if (value == null) {
				value = "";
			}
			value = value.toLowerCase(Locale.ENGLISH);
			return fromValue(value);
		}

		/**
		 * Unlike the sibling enums, this method treats null as empty and matches ignoring case by
		 * itself, so "DETAILS" resolves here without safeFromValue; empty or unknown input throws.
		 */
		public static ServerTabs fromValue(String value) {
			if (value == null) {
				value = "";
			}
			for (final ServerTabs tab : ServerTabs.values()) {
				if (tab.serverValue().equalsIgnoreCase(value)) {
					return tab;
				}
			}
			throw new IllegalArgumentException("Unrecognized furniture description tab : " + value);
		}


		public final String serverValue() {
			return this.serverValue;
		}
	}

}
