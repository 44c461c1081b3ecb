/*
 * Maps the price application strings sent by the server to three constants, each stored
 * lowercased.
 */
package com.talrerel.osmose.core.model.enums.prices;

import java.util.Locale;

public enum  Application {

	ACCESSORIES("accessories"),

	ALL_BUT_ONE_BY_TARGET("all_but_one_by_target"),

	ONCE_BY_CONFIGURATION("once_by_configuration");

	private final String serverValue;

	Application(final String value) {
		this.serverValue = value.toLowerCase(Locale.ENGLISH);
	}

	public static Application safeFromValue(String value) {
		if (value == null) {
			value = "";
		}
		value = value.toLowerCase(Locale.ENGLISH);
		return fromValue(value);
	}

	/**
	 * Exact, case-sensitive comparison; safeFromValue lowercases first, so "ACCESSORIES" resolves
	 * there but throws here, and any unmatched value, null included, ends in
	 * IllegalArgumentException.
	 */
	public static Application fromValue(final String value) {
		for (final Application status : Application.values()) {
			if (status.serverValue().equals(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unrecognized application : " + value);
	}

	public final String serverValue() {
		return this.serverValue;
	}
}
