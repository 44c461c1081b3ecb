package com.talrerel.osmose.core.enums;

import com.google.common.base.Optional;

import java.util.Locale;

/**
 * How a photo is scaled into its frame. PARENT_POLICY defers to the style of the parent level.
 */
public enum PhotoStyle {
    FIT_CENTER("fit_center"),
    CENTER_CROP("center_crop"),
    PARENT_POLICY("");

    private final String serverValue;

    PhotoStyle(final String serverValue) {
        this.serverValue = serverValue;
    }

    public final String serverValue() {
        return serverValue;
    }

    /**
     * Strict: throws IllegalArgumentException when no style has this server value.
     */
    public static PhotoStyle fromValue(final String value) {
        final String lowerCase = value == null ? "" : value.toLowerCase(Locale.ENGLISH);
        for (final PhotoStyle style : values()) {
            if (style.serverValue.equals(lowerCase)) {
                return style;
            }
        }
        throw new IllegalArgumentException("Unrecognized photo style : " + value);
    }

    /**
     * Never throws: unknown values give FIT_CENTER.
     */
    public static PhotoStyle safeFromValue(final String value) {
        try {
            return fromValue(value);
        } catch (final IllegalArgumentException e) {
            return FIT_CENTER;
        }
    }

    /**
     * The own style when it is set and not PARENT_POLICY, otherwise the parent's.
     */
    public static PhotoStyle from(final PhotoStyle parent, final Optional<PhotoStyle> own) {
        if (own.isPresent() && own.get() != PARENT_POLICY) {
            return own.get();
        }
        return parent;
    }
}
