package com.talrerel.image;

/** An image of a known size, holding its pixels in a T. */
public interface SizedImage<T> {
    int getWidth();

    int getHeight();
}
