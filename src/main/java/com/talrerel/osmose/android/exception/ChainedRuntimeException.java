/*
 * Unchecked exception with no-argument, message, and message-with-cause constructors, each passing
 * straight to RuntimeException.
 */
package com.talrerel.osmose.android.exception;

/**
 * A generic, unchecked {@link RuntimeException}.
 */
@SuppressWarnings("CheckReturnValue")
public final class ChainedRuntimeException extends RuntimeException {

	public ChainedRuntimeException() {
	}

	public ChainedRuntimeException(final String message) {
		super(message);
	}

	/**
	 * Keeps the cause so stack traces show the underlying failure.
	 */
	public ChainedRuntimeException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
