package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

/**
 * A page of the home screen, placed by its position.
 */
public interface HomeSlide extends Comparable<HomeSlide> {
    long id();

    long position();

    HomeSlideType type();

    /** The photo the slide is shown with in a list; a slide has none unless it says so. */
    default Optional<Photo> photo() {
        return Optional.absent();
    }

    /** Slides are placed by their position, then by their id. */
    @Override
    default int compareTo(final HomeSlide other) {
        final int compare = Long.compare(position(), other.position());
        return compare != 0 ? compare : Long.compare(id(), other.id());
    }
}
