/*
 * Builds the fragment for a themes chooser entry as a ChooserNavigation subclass. Its constructor
 * passes every argument unchanged to the parent.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.choosers

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsThemes
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation

internal class ThemesNavigation(
    containerId: Int,
    listener: NavigationListener<ChooserNavigationItem>,
    managerProvider: BaseNavigation.FragmentManagerProvider,
    targetedController: BaseView.ViewKey
) : ChooserNavigation(containerId, listener, managerProvider, targetedController) {

    override fun generateFragment(chooserItem: ChooserNavigationItem): Fragment {
        // Three display modes share the ChooserItemsThemes fragment, which is handed the whole
        // item. Any other mode throws IllegalArgumentException, so a new ChooserNavigationItem
        // mode needs a branch here or generateFragment fails for it.
        return when (chooserItem.displayMode) {
            ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS,
            ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY,
            ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
            -> ChooserItemsThemes.newInstance(chooserItem)
            else -> throw IllegalArgumentException("Unsupported content type : ${chooserItem.displayMode}")
        }
    }
}
