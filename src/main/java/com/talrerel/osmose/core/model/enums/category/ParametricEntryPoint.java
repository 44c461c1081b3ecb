/*
 * Resolves the server's parametric entry point string to a constant that also records whether
 * parametric data is needed; only NONE reports false.
 */
package com.talrerel.osmose.core.model.enums.category;

import java.util.Locale;

public enum ParametricEntryPoint {
    NONE("parametric_none", false),
    OPTIMUM_V1("parametric_optimum_v1", true),
    OPTIMUM_OPTISSIME("parametric_optimum_optissime", true);

    private final String serverValue;
    private final boolean needsParametricData;

    ParametricEntryPoint(String serverValue, boolean needsParametricData) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.needsParametricData = needsParametricData;
    }

    /**
     * Unlike the strict fromValue, this never throws: null, empty or unknown strings fall back to
     * NONE, so "parametric_other" yields NONE and needsParametricData() false. Case is ignored, so
     * "PARAMETRIC_OPTIMUM_V1" gives OPTIMUM_V1.
     */
    public static ParametricEntryPoint safeFromValue(String value) {
        if (value == null) value = "";
        value = value.toLowerCase(Locale.ENGLISH);
        try {
            return ParametricEntryPoint.fromValue(value);
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }

    /**
     * Case-sensitive linear scan over the three constants, throwing IllegalArgumentException when
     * none matches.
     */
    public static ParametricEntryPoint fromValue(final String value) {
        for (ParametricEntryPoint entryPoint : ParametricEntryPoint.values()) {
            if (entryPoint.serverValue.equals(value)) {
                return entryPoint;
            }
        }
        throw new IllegalArgumentException("Unrecognized measurement system : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }

    public final boolean needsParametricData() {
        return needsParametricData;
    }
}
