package com.talrerel.assets.error;

/** Represents an error with an asset. **/
public final class AssetException extends RuntimeException {

    /**
     * Creates a new {@link AssetException} with the specified {@code message} and {@code context}.
     *
     * @param context valid String that represents the context of the message.
     * @param message valid String message to display.
     */
    public AssetException(final String context, final String message) {
        // Produces "[context] : message"; a null context or message is concatenated as the text
        // "null" rather than rejected.
        super("[" + context + "] : " + message);
    }
}
