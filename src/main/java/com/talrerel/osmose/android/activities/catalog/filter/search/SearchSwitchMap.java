package com.talrerel.osmose.android.activities.catalog.filter.search;

import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;

public final class SearchSwitchMap {
    /**
     * Only SEARCH is numbered, as 1; every other catalog NavigationAction (the toolbar's) reads 0 and reaches the
     * default branch.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$android$fragments$toolbar$ToolbarController$Action = new int[NavigationView.NavigationAction.values().length];

    static {
        // Indexed by ordinal(), so this stays valid if the Action constants are reordered.
        $SwitchMap$com$talrerel$osmose$android$fragments$toolbar$ToolbarController$Action[NavigationView.NavigationAction.SEARCH.ordinal()] = 1;
    }
}
