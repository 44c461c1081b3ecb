/*
 * Unchecked exception created empty or with a message, so callers need not declare it.
 */
package com.talrerel.osmose.android.exception;

/**
 * A generic, unchecked {@link RuntimeException}.
 */
@SuppressWarnings("CheckReturnValue")
public final class NotFoundException extends RuntimeException {

	public NotFoundException() {
	}

	public NotFoundException(final String message) {
		super(message);
	}
}
