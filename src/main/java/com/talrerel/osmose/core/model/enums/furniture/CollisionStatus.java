/*
 * Converts between the server's collision strings and three constants, whose stored strings are
 * lowercased at construction. safeFromValue turns null into an empty string and lowercases it,
 * then fromValue does an exact match and throws IllegalArgumentException when none fits, so null
 * and empty input still throw.
 */
package com.talrerel.osmose.core.model.enums.furniture;

import java.util.Locale;

public enum CollisionStatus {

	NO_COLLISION("no_collision"),
	BOX("box_collision"),
	CONVEX("convex_collision");

	private final String serverValue;

	CollisionStatus(final String value) {
		this.serverValue = value.toLowerCase(Locale.ENGLISH);
	}

	public static CollisionStatus safeFromValue(String value) {
		if (value == null) {
			value = "";
		}
		value = value.toLowerCase(Locale.ENGLISH);
		return fromValue(value);
	}

	public static CollisionStatus fromValue(final String value) {
		for (final CollisionStatus status : CollisionStatus.values()) {
			if (status.serverValue().equals(value)) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unrecognized collision status : " + value);
	}

	public final String serverValue() {
		return this.serverValue;
	}
}
