/*
 * Unchecked exception built with no message or with a message; unlike ChainedRuntimeException, it
 * cannot carry a cause.
 */
package com.talrerel.osmose.android.exception;

/**
 * A generic, unchecked {@link RuntimeException}.
 */
@SuppressWarnings("CheckReturnValue")
public final class ConfigurationException extends RuntimeException {

	public ConfigurationException() {
	}

	public ConfigurationException(final String message) {
		super(message);
	}
}
