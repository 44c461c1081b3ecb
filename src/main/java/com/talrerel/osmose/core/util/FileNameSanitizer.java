package com.talrerel.osmose.core.util;

import com.google.common.base.Optional;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Text shaping for file names and displayed values.
 */
public final class FileNameSanitizer {
    private FileNameSanitizer() {
    }

    /**
     * Replaces every character that is not a letter, a digit, '.', '-' or '_' by '_'.
     */
    public static String sanitize(final String name) {
        return name.replaceAll("[^\\p{L}\\p{N}._-]", "_");
    }

    /**
     * The value with at most maxDecimals decimals, followed by a space and the unit when present;
     * empty when the value is absent.
     */
    public static String sanitizeFormat(final Optional<BigDecimal> value, final Optional<String> unit, final int maxDecimals) {
        if (!value.isPresent()) {
            return "";
        }
        final DecimalFormat format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.getDefault()));
        format.setMaximumFractionDigits(maxDecimals);
        final String number = format.format(value.get());
        return unit.isPresent() ? number + " " + unit.get() : number;
    }

    /**
     * The text cut to maxLength characters, the last of them replaced by the ellipsis, when longer.
     */
    public static CharSequence ellipsize(final CharSequence text, final String ellipsis, final int maxLength) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.subSequence(0, Math.max(0, maxLength - ellipsis.length())) + ellipsis;
    }
}
