package com.talrerel.osmose.core.model.enums.application;

/**
 * Text emphasis, for the screen or for an email body.
 */
public enum FormatType {
    BOLD,
    ITALIC,
    BOLD_EMAIL,
    ITALIC_EMAIL
}
