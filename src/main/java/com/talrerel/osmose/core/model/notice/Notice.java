package com.talrerel.osmose.core.model.notice;

/**
 * A notice for the user. Written from its one caller (the start screen's DisplayedSwitchMap),
 * which reads only whether it was displayed.
 */
public final class Notice {
    private Notice() {
    }

    /** Whether the notice was shown. */
    public enum Displayed {
        DISPLAYED
    }
}
