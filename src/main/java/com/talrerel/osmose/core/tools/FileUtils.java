package com.talrerel.osmose.core.tools;

import java.io.File;

/**
 * File names and paths.
 */
public final class FileUtils {
    private FileUtils() {
    }

    public static String toFileUrl(final String absolutePath) {
        return new File(absolutePath).toURI().toString();
    }

    /**
     * Keeps letters, digits, '.', '-' and '_'; every other character becomes '_'.
     */
    public static String toFileSystemName(final String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * The text after the last '.', empty when there is none.
     */
    public static String getExtension(final String fileName) {
        final int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }
}
