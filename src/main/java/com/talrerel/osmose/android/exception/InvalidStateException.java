/*
 * Unchecked exception with only no-argument and message constructors, both delegating to
 * RuntimeException, so no cause can be attached.
 */
package com.talrerel.osmose.android.exception;

/**
 * A generic, unchecked {@link RuntimeException}.
 */
@SuppressWarnings("CheckReturnValue")
public final class InvalidStateException extends RuntimeException {

	public InvalidStateException() {
	}

	public InvalidStateException(final String message) {
		super(message);
	}
}
