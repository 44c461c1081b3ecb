/*
 * Unchecked exception with empty and message constructors; being final, it cannot be subclassed.
 */
package com.talrerel.osmose.android.exception;

/**
 * A generic, unchecked {@link RuntimeException}.
 */
@SuppressWarnings("CheckReturnValue")
public final class UnsupportedException extends RuntimeException {

	public UnsupportedException() {
	}

	public UnsupportedException(final String message) {
		super(message);
	}
}
