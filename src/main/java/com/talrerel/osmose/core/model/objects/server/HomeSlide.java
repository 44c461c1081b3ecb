package com.talrerel.osmose.core.model.objects.server;

import com.talrerel.osmose.core.model.enums.home_slides.HomeSlideType;

/**
 * A page of the home screen, placed by its position.
 */
public interface HomeSlide {
    long id();

    long position();

    HomeSlideType type();
}
