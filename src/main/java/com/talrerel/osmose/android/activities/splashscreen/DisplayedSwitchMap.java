/*
 * Maps Notice.Displayed constants to small numbers by ordinal; only DISPLAYED is numbered, as 1,
 * and every other constant reads the array default 0.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.core.model.notice.Notice;

// Mapping table for enum Displayed
public final class DisplayedSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$notice$Notice$Displayed = new int[Notice.Displayed.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$model$notice$Notice$Displayed[Notice.Displayed.DISPLAYED.ordinal()] = 1;
    }
}
