package com.talrerel.osmose.core.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names made from the current time.
 */
public final class BaseUtils {
    private BaseUtils() {
    }

    /** A name for an image taken now, e.g. "20240131_142501_123". */
    public static String imageFileName() {
        return imageFileName("");
    }

    /** A name for an image taken now, followed by the given end (a suffix and extension). */
    public static String imageFileName(final String end) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + end;
    }
}
