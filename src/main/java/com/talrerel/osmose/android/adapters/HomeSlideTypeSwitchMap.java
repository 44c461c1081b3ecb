/*
 * An empty final class with no state or behaviour, and it cannot be subclassed.
 */
package com.talrerel.osmose.android.adapters;

public final class HomeSlideTypeSwitchMap {}
