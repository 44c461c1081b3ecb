/*
 * Fills fourteen lookup tables that turn a constant of SplashScreenActivity.SplashScreenState,
 * SplashScreenActivity.SplashscreenDownloadMode, DownloadMode or NetworkUtils.ConnectionType into
 * a small number, read as table[constant.ordinal()]. Nine tables take a SplashScreenState, two
 * take a SplashscreenDownloadMode, two take a ConnectionType and one takes a DownloadMode. Each
 * table lists only some constants and leaves the rest at 0. All fourteen are built in one static
 * block when the class is first initialized, which also initializes the four enums it reads. Each
 * table is sized by its enum's values().length, so no ordinal of that enum falls outside it.
 */
package com.talrerel.osmose.android.activities.splashscreen;

import com.talrerel.osmose.android.util.NetworkUtils;
import com.talrerel.osmose.core.datalayer.utils.DownloadMode;

/**
 * Holds only static tables and their initializer, so they are read through the class name.
 */
public final class SplashScreenStateSwitchMap {
    /**
     * This is the only table whose array is created at its declaration. Java runs static field
     * initializers and static blocks in source order, so this array already exists when the block
     * below starts filling it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState = new int[SplashScreenActivity.SplashScreenState.values().length];
    /**
     * This and the twelve fields after it are blank finals. Each is assigned exactly once inside
     * the static block, which creates each array just before filling it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$;
    public static final int[] $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType$;

    static {
        // DOWNLOADING 1 and PAUSED 2 are the only entries, so IDLE, FINISHED and the credential
        // and confirmation states all read 0 here.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 2;
        // Gives IDLE 1, DOWNLOADING 2, PAUSED 3 and FINISHED 4. DOWNLOADING is 1 in the table
        // above but 2 here, so each number is only meaningful with the table it came from.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$[SplashScreenActivity.SplashScreenState.IDLE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$[SplashScreenActivity.SplashScreenState.FINISHED.ordinal()] = 4;
        // Numbers the three credential states from 1 to 3, then PAUSED as 4; DOWNLOADING, IDLE and
        // FINISHED read 0 here.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$[SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$[SplashScreenActivity.SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$[SplashScreenActivity.SplashScreenState.STORED_CREDENTIALS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 4;
        // Gives DOWNLOADING, PAUSED and FINISHED the numbers 1 to 3; IDLE reads 0, unlike the
        // second table where it is 1.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$[SplashScreenActivity.SplashScreenState.FINISHED.ordinal()] = 3;
        // Puts WAITING_FOR_CONFIRMATION first, as 1. WAITING_FOR_CONFIRMATION_NOT_USABLE is not
        // listed and reads 0, while the next table gives it 2.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 3;
        // Numbers both confirmation states first (1 and 2), then PAUSED 3 and DOWNLOADING 4;
        // FINISHED and IDLE read 0 here.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 4;
        // This DownloadMode table gives REQUIRED_WITH_PHOTOS 3 and REQUIRED_WITH_MINIMAL_DATA 4,
        // the opposite of DownloadScopeSwitchMap. The two arrays are separate, so their numbers
        // can't be swapped for one another.
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope = new int[DownloadMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.ALL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED_WITH_PHOTOS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$sync$download$DownloadScope[DownloadMode.REQUIRED_WITH_MINIMAL_DATA.ordinal()] = 4;
        // Gives FORCE_UPDATE 1 and OFFLINE_MODE 2, and any other SplashscreenDownloadMode constant
        // reads 0.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        // Gives MOBILE_CONNECTION 1, OTHER 2 and NO_NETWORK 3; the second ConnectionType table
        // near the end leaves NO_NETWORK out, so it reads 0 there.
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType = new int[NetworkUtils.ConnectionType.values().length];
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType[NetworkUtils.ConnectionType.MOBILE_CONNECTION.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType[NetworkUtils.ConnectionType.OTHER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType[NetworkUtils.ConnectionType.NO_NETWORK.ordinal()] = 3;
        // Numbers the same three credential states as the third table, in another order.
        // DEFAULT_CREDENTIALS is 1 here but 2 there, and WAITING_CREDENTIALS is 3 here but 1
        // there.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$[SplashScreenActivity.SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$[SplashScreenActivity.SplashScreenState.STORED_CREDENTIALS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$[SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 3;
        // Repeats the first SplashscreenDownloadMode numbering (FORCE_UPDATE 1, OFFLINE_MODE 2) in
        // its own array.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$ = new int[SplashScreenActivity.SplashscreenDownloadMode.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$[SplashScreenActivity.SplashscreenDownloadMode.FORCE_UPDATE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashscreenDownloadMode$[SplashScreenActivity.SplashscreenDownloadMode.OFFLINE_MODE.ordinal()] = 2;
        // Gives IDLE 1, WAITING_FOR_CONFIRMATION 2 and DOWNLOADING 3; PAUSED and FINISHED read 0
        // here.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$[SplashScreenActivity.SplashScreenState.IDLE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 3;
        // Numbers every SplashScreenState constant named anywhere in this file, in its own order
        // from DEFAULT_CREDENTIALS 1 to WAITING_CREDENTIALS 9. A lookup here yields 0 only for a
        // constant named nowhere in the file.
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$ = new int[SplashScreenActivity.SplashScreenState.values().length];
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.DEFAULT_CREDENTIALS.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.DOWNLOADING.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.PAUSED.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.IDLE.ordinal()] = 6;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.FINISHED.ordinal()] = 7;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.STORED_CREDENTIALS.ordinal()] = 8;
        $SwitchMap$com$talrerel$osmose$android$activities$splashscreen$SplashScreenActivity$SplashScreenState$$$$$$$$[SplashScreenActivity.SplashScreenState.WAITING_CREDENTIALS.ordinal()] = 9;
        // Lists MOBILE_CONNECTION 1 and OTHER 2 only, so NO_NETWORK, which is 3 in the first
        // ConnectionType table, reads 0 here.
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType$ = new int[NetworkUtils.ConnectionType.values().length];
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType$[NetworkUtils.ConnectionType.MOBILE_CONNECTION.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$util$NetworkUtils$ConnectionType$[NetworkUtils.ConnectionType.OTHER.ordinal()] = 2;
    }
}
