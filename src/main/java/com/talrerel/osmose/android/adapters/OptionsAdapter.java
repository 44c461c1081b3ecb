package com.talrerel.osmose.android.adapters;

/**
 * The adapter of a configuration's options. Only what the first commit names of it is written: the
 * kinds of its items (a header, a shade, an accessory).
 */
public final class OptionsAdapter {

    private OptionsAdapter() {
    }

    public static final class OptionItem {

        private OptionItem() {
        }

        public enum Type {
            HEADER,
            SHADE,
            ACCESSORY
        }
    }
}
