/*
 * Holds three lookup tables that turn enum ordinals into small case numbers, one for APIEndpoint
 * and two with identical contents for ApiMode. The static block fills every table when the class
 * loads, before any switch can read it. Entries for values not listed stay 0.
 */
package com.talrerel.osmose.core.api.fetch;

import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.api.ApiMode;

// Ordinal lookup tables used when switching over APIEndpoint and ApiMode values.
public final class ApiEndpointMappings {
    /**
     * Indexed by APIEndpoint.ordinal(): CATEGORIES gives 1 and FURNITURES gives 2, so a switch
     * branches on these fixed numbers rather than on the enum's declaration order.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint = new int[APIEndpoint.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.CATEGORIES.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$APIEndpoint[APIEndpoint.FURNITURES.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode = new int[ApiMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode[ApiMode.TALREREL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode[ApiMode.HOME_BY_ME.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$ = new int[ApiMode.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$[ApiMode.TALREREL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$api$ApiMode$[ApiMode.HOME_BY_ME.ordinal()] = 2;
    }
}
