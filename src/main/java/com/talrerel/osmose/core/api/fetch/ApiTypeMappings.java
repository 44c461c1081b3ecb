package com.talrerel.osmose.core.api.fetch;

import com.talrerel.osmose.core.model.enums.api.ApiType;

// Ordinal lookup table used when switching over ApiType values.
public final class ApiTypeMappings {
    /**
     * Sized from ApiType.values() at class load, so every ordinal indexes in range, though a
     * constant added later gets 0 until mapped here.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiType = new int[ApiType.values().length];

    static {
        // Only TALREREL gets a case number; every other ApiType ordinal stays 0, which matches
        // no case label and falls to the default branch.
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiType[ApiType.TALREREL.ordinal()] = 1;
    }
}
