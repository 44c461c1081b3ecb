package com.talrerel.osmose.android.interfaces.controllers;

/**
 * A simple marker interface.
 */
public interface Marker {
}
