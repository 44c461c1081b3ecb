/*
 * Stand-in for ExoPlayer (com.google.android.exoplayer2, not served): the player's constants.
 */
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
