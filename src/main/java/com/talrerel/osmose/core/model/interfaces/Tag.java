package com.talrerel.osmose.core.model.interfaces;

/**
 * A label items can be filtered by.
 */
public interface Tag {
    long id();

    String name();
}
