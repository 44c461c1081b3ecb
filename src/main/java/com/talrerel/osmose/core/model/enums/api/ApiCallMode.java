package com.talrerel.osmose.core.model.enums.api;

/**
 * HTTP method of an API call; FAKE calls send nothing.
 */
public enum ApiCallMode {
    GET,
    POST,
    FAKE
}
