/*
 * Maps DownloadState.DownloadStep ordinals to case numbers, API 1, POST_PROCESS 2 and DOCUMENTS 3,
 * filled once in the static block.
 */
package com.talrerel.osmose.core.api.fetch;

// Ordinal lookup table used when switching over DownloadState.DownloadStep values.
public final class ExportTypeMappings {
    /**
     * The array length follows the enum's current size, so any step added later has a valid index
     * and reads 0 here.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$api$DataExport$ExportType = new int[DownloadState.DownloadStep.values().length];

    static {
        $SwitchMap$com$talrerel$osmose$core$app$api$DataExport$ExportType[DownloadState.DownloadStep.API.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$api$DataExport$ExportType[DownloadState.DownloadStep.POST_PROCESS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$app$api$DataExport$ExportType[DownloadState.DownloadStep.DOCUMENTS.ordinal()] = 3;
    }
}
