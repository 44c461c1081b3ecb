/*
 * Maps the server's blackout support strings to three constants. fromValue throws on any unknown
 * string, while safeFromValue lowercases its input and never throws.
 */
package com.talrerel.osmose.core.model.enums.shades;

import java.util.Locale;

public enum ShadeOpacityStyle {

	DEACTIVATED("blackout_support_deactivated"),
	ACTIVATED("blackout_support_activated"),
	ACTIVABLE("blackout_support_activable");

	private final String serverValue;

	ShadeOpacityStyle(final String value) {
		this.serverValue = value.toLowerCase(Locale.ENGLISH);
	}

	public static ShadeOpacityStyle safeFromValue(String value) {
		if (value == null) {
			value = "";
		}
		value = value.toLowerCase(Locale.ENGLISH);
		try {
			return fromValue(value);
		} catch (final IllegalArgumentException e) {
			return DEACTIVATED;
		}
	}

	public static ShadeOpacityStyle fromValue(final String value) {
		for (final ShadeOpacityStyle status : ShadeOpacityStyle.values()) {
			if (status.serverValue().equals(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unrecognized shade opacity style : " + value);
	}

	public final String serverValue() {
		return this.serverValue;
	}
}
