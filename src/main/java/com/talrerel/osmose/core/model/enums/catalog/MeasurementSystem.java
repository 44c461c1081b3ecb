/*
 * Ties each measurement system's server string to the three Strings entries used to label
 * furniture dimensions, maximum load and weight, so a caller resolves the system once and reads
 * all unit labels from it. Parsing is case-insensitive through safeFromValue and exact through
 * fromValue.
 */
package com.talrerel.osmose.core.model.enums.catalog;

import com.talrerel.osmose.core.model.enums.application.Strings;

import java.util.Locale;

public enum MeasurementSystem {
    IMPERIAL("imperial", Strings.FURNITURE_DIMENSION_UNIT_INCH, Strings.FURNITURE_MAX_LOAD_TITLE_LB, Strings.FURNITURE_WEIGHT_UNIT_LB),
    METRIC("metric", Strings.FURNITURE_DIMENSION_UNIT_CM, Strings.FURNITURE_MAX_LOAD_TITLE_KG, Strings.FURNITURE_WEIGHT_UNIT_KG);

    private final String serverValue;
    private final Strings dimensionsString;
    private final Strings maxLoadString;
    private final Strings weightString;

    /**
     * Lowercasing here keeps every stored serverValue lowercase, which is what lets the lowercased
     * input from safeFromValue match.
     */
    MeasurementSystem(String serverValue, Strings dimensionString, Strings maxLoadString, Strings weightString) {
        this.serverValue = serverValue.toLowerCase(Locale.ENGLISH);
        this.dimensionsString = dimensionString;
        this.maxLoadString = maxLoadString;
        this.weightString = weightString;
    }

    /**
     * Null is turned into an empty string, matching no system, so it ends in
     * IllegalArgumentException; "Metric" becomes "metric" and resolves to METRIC.
     */
    public static MeasurementSystem safeFromValue(String value) {
        if (value == null) value = "";
        return MeasurementSystem.fromValue(value.toLowerCase(Locale.ENGLISH));
    }

    public static MeasurementSystem fromValue(final String value) {
        for (MeasurementSystem measurementSystem : MeasurementSystem.values()) {
            if (measurementSystem.serverValue.equals(value)) {
                return measurementSystem;
            }
        }
        throw new IllegalArgumentException("Unrecognized measurement system : " + value);
    }

    public final String serverValue() {
        return this.serverValue;
    }

    public final Strings dimensionString() {
        return this.dimensionsString;
    }

    public final Strings maxLoadString() {
        return this.maxLoadString;
    }

    public final Strings weightString() {
        return this.weightString;
    }
}
