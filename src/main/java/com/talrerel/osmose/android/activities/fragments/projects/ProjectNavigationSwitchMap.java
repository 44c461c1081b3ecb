/*
 * Holds static tables that turn the ordinal of an enum constant into a fixed case number, from 1
 * up to the number of constants listed. The tables are built once in the static initializer, in
 * the order the fields are declared. Any constant that is not listed keeps the int default of 0.
 */
package com.talrerel.osmose.android.activities.fragments.projects;

import com.talrerel.osmose.android.interfaces.controllers.AppProjectController;
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;

import kotlin.Metadata;

/**
 * Ordinal lookup tables used by switches over the project navigation, action and sorting enums.
 */
@Metadata(mv = {1, 1, 13})
public final class ProjectNavigationSwitchMap {
    // Indexed by DisplayMode ordinal: PROJECT_LIST gives 1, SEARCH_RESULT gives 2 and
    // SINGLE_PROJECT gives 3.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$DisplayMode = new int[ProjectNavigationItem.DisplayMode.values().length];
    // Sized and filled from AppProjectController.ProjectButtons in the static block, not from the
    // type named in the field.
    public static final int[] $SwitchMap$com$talrerel$osmose$android$interfaces$controllers$ProjectsView$Action;
    // Indexed by ProjectSorting ordinal and assigned in the static block.
    public static final int[] $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting;

    static {
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$DisplayMode[ProjectNavigationItem.DisplayMode.PROJECT_LIST.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$DisplayMode[ProjectNavigationItem.DisplayMode.SEARCH_RESULT.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$runtimeObjects$navigation$projects$ProjectNavigationItem$DisplayMode[ProjectNavigationItem.DisplayMode.SINGLE_PROJECT.ordinal()] = 3;
        // Indexed by ProjectButtons ordinal: DELETE gives 1, SEARCH gives 2 and SORT gives 3.
        $SwitchMap$com$talrerel$osmose$android$interfaces$controllers$ProjectsView$Action = new int[AppProjectController.ProjectButtons.values().length];
        $SwitchMap$com$talrerel$osmose$android$interfaces$controllers$ProjectsView$Action[AppProjectController.ProjectButtons.DELETE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$android$interfaces$controllers$ProjectsView$Action[AppProjectController.ProjectButtons.SEARCH.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$android$interfaces$controllers$ProjectsView$Action[AppProjectController.ProjectButtons.SORT.ordinal()] = 3;
        // Each sort order is followed by its inversed form, so DATE gives 1, DATE_INVERSED gives 2
        // and so on, up to PRICE_INVERSED, which gives 6.
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting = new int[ProjectSorting.values().length];
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.DATE.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.DATE_INVERSED.ordinal()] = 2;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.NAME.ordinal()] = 3;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.NAME_INVERSED.ordinal()] = 4;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.PRICE.ordinal()] = 5;
        $SwitchMap$com$talrerel$osmose$core$model$enums$project$ProjectSorting[ProjectSorting.PRICE_INVERSED.ordinal()] = 6;
    }
}
