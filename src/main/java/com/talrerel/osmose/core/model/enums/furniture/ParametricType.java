/*
 * Maps the two parametric type strings sent by the server to constants. safeFromValue turns null
 * into an empty string and lowercases before the exact match.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum ParametricType {

	OPTIMUM_CLASSIC("optimum_classic"), OPTIMUM_OPTISSIME("optimum_optissime");

	private final String serverValue;

	ParametricType(final String value) {
		this.serverValue = value.toLowerCase(Locale.ENGLISH);
	}

	public static ParametricType safeFromValue(String value) {
		if (value == null) {
			value = "";
		}
		value = value.toLowerCase(Locale.ENGLISH);
		return fromValue(value);
	}

	/**
	 * Case-sensitive: "Optimum_Classic" throws here but resolves through safeFromValue; empty
	 * input always throws.
	 */
	public static ParametricType fromValue(final String value) {
		for (final ParametricType status : ParametricType.values()) {
			if (status.serverValue().equals(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unrecognized parametric type : " + value);
	}

	public final String serverValue() {
		return this.serverValue;
	}
}
