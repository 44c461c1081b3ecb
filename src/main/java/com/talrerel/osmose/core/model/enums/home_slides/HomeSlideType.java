package com.talrerel.osmose.core.model.enums.home_slides;

/**
 * The kinds of pages of the home screen.
 */
public enum HomeSlideType {
    HOMEPAGE,
    TREND
}
