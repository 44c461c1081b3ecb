package com.talrerel.osmose.core.tools.exceptions;

/**
 * Thrown by an operation a component does not support.
 */
public class NotImplementedException extends UnsupportedOperationException {
    public NotImplementedException(final String message) {
        super(message);
    }
}
