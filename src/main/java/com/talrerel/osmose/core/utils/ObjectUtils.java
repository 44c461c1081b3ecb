package com.talrerel.osmose.core.utils;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.text.Punctuation;
import com.talrerel.osmose.core.tools.interfaces.Action1;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Null-safe equality, hashing and comparison helpers shared by the model objects.
 */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean equal(final Object first, final Object second) {
        return first == second || (first != null && first.equals(second));
    }

    public static boolean equal(final float first, final float second) {
        return Float.compare(first, second) == 0;
    }

    public static boolean areEqual(final Object first, final Object second) {
        return equal(first, second);
    }

    /**
     * Folds the hash of value into hash; a null value adds nothing but the multiplication.
     */
    public static int hash(final int hash, final Object value) {
        return 31 * hash + (value == null ? 0 : value.hashCode());
    }

    public static int combineHash(final int hash, final Object value) {
        return hash(hash, value);
    }

    public static int combineHash(final int hash, final float value) {
        return 31 * hash + Float.floatToIntBits(value);
    }

    /**
     * Null sorts before any non-null value.
     */
    public static <T extends Comparable<? super T>> int compare(final T first, final T second) {
        if (first == null) {
            return second == null ? 0 : -1;
        }
        if (second == null) {
            return 1;
        }
        return first.compareTo(second);
    }

    /**
     * Absent sorts before present; returns -1, 0 or 1.
     */
    public static <T extends Comparable<? super T>> int compare(final Optional<T> first, final Optional<T> second) {
        return compare(first.orNull(), second.orNull());
    }

    public static <T extends Comparable<? super T>> int compareOptionals(final Optional<T> first, final Optional<T> second) {
        return Integer.signum(compare(first.orNull(), second.orNull()));
    }

    public static String[] toArray(final Collection<String> values) {
        return values.toArray(new String[0]);
    }

    /**
     * A fresh file name, unique for each call.
     */
    public static String fileName() {
        return UUID.randomUUID().toString() + ".png";
    }

    /**
     * Runs action on consecutive sub-lists of at most chunkSize elements, in order.
     */
    public static <T> void forEachChunk(final List<T> values, final int chunkSize, final Action1<List<T>> action) {
        for (int start = 0; start < values.size(); start += chunkSize) {
            action.call(values.subList(start, Math.min(values.size(), start + chunkSize)));
        }
    }

    /**
     * Upper-cases the first letter and appends the localized colon to a non-blank text.
     */
    public static String capitalizeWithColon(final String text) {
        if (text.trim().isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1) + Punctuation.colon;
    }
}
