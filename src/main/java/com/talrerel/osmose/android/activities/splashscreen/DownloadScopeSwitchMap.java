/*
 * Maps each listed DownloadMode constant, by its ordinal, to a number from 1 to 4, with ALL 1 and
 * REQUIRED 2; any DownloadMode constant not listed reads 0.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.core.datalayer.utils.DownloadMode;

// Mapping table for enum DownloadScope
public final class DownloadScopeSwitchMap {
    public static final int[] $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope = new int[DownloadMode.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.ALL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED.ordinal()] = 2;
        // Here REQUIRED_WITH_MINIMAL_DATA is 3 and REQUIRED_WITH_PHOTOS is 4, the reverse of the
        // DownloadMode table in SplashScreenStateSwitchMap.
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED_WITH_PHOTOS.ordinal()] = 4;
    }
}
