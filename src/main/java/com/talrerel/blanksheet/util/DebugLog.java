package com.talrerel.blanksheet.util;

/** Times a step of the detection for the debug output. */
public final class DebugLog {
    private static long startNanos;

    private DebugLog() {
    }

    public static void startTimer() {
        startNanos = System.nanoTime();
    }

    public static void stopTimer(final String label) {
        System.out.println("#--- " + label + " : " + (System.nanoTime() - startNanos) / 1000000 + " ms");
    }
}
