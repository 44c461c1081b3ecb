/*
 * Wraps a Document as a photo. Ordering is by document position, then by server id, while equality
 * and hashing look only at the server id.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.io.Serializable;

/**
 * A photo document; photos sort by their document position.
 */
public class Photo implements Serializable, Comparable<Photo> {
    private final Document document;

    public Photo(final Document document) {
        this.document = document;
    }

    public final Document asDocument() {
        return document;
    }

    public final Optional<String> url() {
        return document.url();
    }

    @Override
    public int compareTo(final Photo other) {
        // Example: photos at positions 1 and 2 sort by position. Two photos both at position 2
        // fall back to comparing their document server ids.
        final int compare = ObjectUtils.compare(document.position(), other.document.position());
        return compare != 0 ? compare : ObjectUtils.compare(document.serverId(), other.document.serverId());
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof Photo && ((Photo) other).document.serverId() == document.serverId();
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(0, document.serverId());
    }
}
