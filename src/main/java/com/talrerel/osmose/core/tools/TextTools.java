package com.talrerel.osmose.core.tools;

/**
 * Texts made fit for other uses.
 */
public final class TextTools {
    private TextTools() {
    }

    /** The text as a file name: see {@link FileUtils#toFileSystemName(String)}. */
    public static String toFileSystemCompatible(final String text) {
        return FileUtils.toFileSystemName(text);
    }
}
