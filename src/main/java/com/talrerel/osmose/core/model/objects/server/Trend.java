/*
 * Holds one home-screen slide of type TREND: an id, a position and a list of photos, the first of
 * which stands as the slide's single photo.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A home screen page of trend photos.
 */
public class Trend implements HomeSlide, Serializable {
    private final long id;
    private final long position;
    private final List<Photo> photos;

    public Trend(final long id, final long position, final List<Photo> photos) {
        this.id = id;
        this.position = position;
        // The list is stored as given, not copied, so later changes by the caller show through
        // photos() and photo().
        this.photos = photos;
    }

    @Override
    public final long id() {
        return id;
    }

    @Override
    public final long position() {
        return position;
    }

    @Override
    public final HomeSlideType type() {
        return HomeSlideType.TREND;
    }

    /** A trend is shown with its first photo. */
    @Override
    public final Optional<Photo> photo() {
        // An empty list gives absent instead of an index error; with three photos the one at index
        // 0 is returned.
        return photos.isEmpty() ? Optional.absent() : Optional.of(photos.get(0));
    }

    public final List<Photo> photos() {
        // Callers get a read-only view, and writing through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(photos);
    }
}
