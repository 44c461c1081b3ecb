/*
 * Marks a serializable object carrying tags of type T, identified by a numeric id and by a
 * TaggableType. The nested enum maps the stored strings to those types.
 */
package com.talrerel.osmose.core.model.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

public interface Taggable<T extends Tag> extends Serializable { //NOSONAR

	Collection<T> tags();

	long taggableId();

	TaggableType taggableType();

	enum TaggableType { // NOSONAR

		SHADES("shade"),

		PROJECT("project");

		public final String dbValue;

		TaggableType(final String dbValue) {this.dbValue = dbValue;}

		public static TaggableType safeFromValue(String value) {
			if (value == null) {
				value = "";
			}
			value = value.toLowerCase(Locale.ENGLISH);
			return fromValue(value);
		}

		/**
		 * Exact, case-sensitive match on dbValue; safeFromValue lowercases first, so "SHADE"
		 * resolves only through it, and null or unknown values throw.
		 */
		public static TaggableType fromValue(final String value) {
			for (final TaggableType type : values()) {
				if (type.dbValue.equals(value)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unrecognized taggable type : " + value);
		}
	}
}
