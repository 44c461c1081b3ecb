/*
 * Extracts the last path segment of a URL after cutting it at its earliest '?' or '#'.
 */
package com.talrerel.osmose.core.tools;

public final class URLUtil {
    private URLUtil() {
    }

    /**
     * The part after the last '/', without query or fragment.
     */
    public static String lastPathSegment(final String url) {
        String path = url;
        final int end = indexOfAny(path, '?', '#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        // With no '/', lastIndexOf gives -1 and the whole path is kept; "a/b.png?x=1" gives
        // "b.png", and a trailing '/' gives an empty text.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static int indexOfAny(final String text, final char first, final char second) {
        final int a = text.indexOf(first);
        final int b = text.indexOf(second);
        if (a < 0) {
            return b;
        }
        return b < 0 ? a : Math.min(a, b);
    }
}
