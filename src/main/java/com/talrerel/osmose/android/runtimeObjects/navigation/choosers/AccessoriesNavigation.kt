/*
 * Builds the fragment for an accessories chooser screen by passing the whole navigation item to
 * ChooserItemsAccessories.newInstance, while the fragment tag comes from the inherited
 * ChooserNavigation.getTag.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.choosers

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsAccessories
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS

internal class AccessoriesNavigation(
    containerId: Int,
    listener: NavigationListener<ChooserNavigationItem>,
    managerProvider: BaseNavigation.FragmentManagerProvider,
    targetedController: BaseView.ViewKey,
) : ChooserNavigation(
    containerId,
    listener,
    managerProvider,
    targetedController,
) {
    override fun generateFragment(chooserItem: ChooserNavigationItem): Fragment =
        when (chooserItem.displayMode) {
            // These three modes share one items fragment. Of the four display modes, only
            // CATEGORIES_OF_SECTION falls to the else branch. An accessories screen for a category
            // that has sub categories therefore throws IllegalArgumentException instead of
            // producing a fragment.
            ALL_ITEMS_WITH_SECTIONS,
            SPRINGBOARD_ITEMS,
            ITEMS_OF_CATEGORY,
            ->
                ChooserItemsAccessories.newInstance(chooserItem)
            else -> throw IllegalArgumentException("Unsupported content type : " + chooserItem.displayMode)
        }
}
