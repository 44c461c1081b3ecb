/*
 * Holds three static tables, each indexed by the ordinal of a SearchField constant and sized to
 * the number of constants. All three tables give the same five constants the numbers 1 to 5, but
 * each uses a different order, so the same constant maps to different numbers in different tables.
 * Any constant that is not listed maps to the int default of 0.
 */
package com.talrerel.osmose.android.activities.fragments.projects;

import com.talrerel.osmose.core.model.enums.project.SearchField;

import kotlin.Metadata;

/**
 * Ordinal lookup tables used by switches over {@link SearchField}.
 */
@Metadata(mv = {1, 1, 13})
public final class SearchFieldSwitchMap {
    // CUSTOMER gives 1, CUSTOM_TAGS gives 2, NAME gives 3, USER_LOGIN gives 4 and PRICE gives 5.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField = new int[SearchField.values().length];
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$;
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$;

    static {
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.CUSTOMER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.USER_LOGIN.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField[SearchField.PRICE.ordinal()] = 5;
        // Same as the first table except that PRICE and USER_LOGIN swap places: PRICE gives 4 and
        // USER_LOGIN gives 5.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$ = new int[SearchField.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.CUSTOMER.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.CUSTOM_TAGS.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.PRICE.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$[SearchField.USER_LOGIN.ordinal()] = 5;
        // PRICE comes first with 1, and the rest shift up by one: CUSTOMER gives 2, CUSTOM_TAGS
        // gives 3, NAME gives 4 and USER_LOGIN gives 5.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$ = new int[SearchField.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.PRICE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.CUSTOMER.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.CUSTOM_TAGS.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.NAME.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$SearchField$$[SearchField.USER_LOGIN.ordinal()] = 5;
    }
}
