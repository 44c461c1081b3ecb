package com.talrerel.osmose.core.model.exceptions;

/**
 * Data made by a version of the app or the server that this one cannot read.
 */
public class BadVersionException extends RuntimeException {
    public BadVersionException(final String message) {
        super(message);
    }

    public static boolean isBadVersionError(final Throwable error) {
        return error instanceof BadVersionException;
    }
}
