/*
 * Base for chooser navigations that fixes how each ChooserNavigationItem becomes a fragment tag,
 * leaving subclasses to build the fragment itself.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.choosers

import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation

internal abstract class ChooserNavigation(
    containerId: Int,
    listener: NavigationListener<ChooserNavigationItem>,
    managerProvider: BaseNavigation.FragmentManagerProvider,
    targetedController: BaseView.ViewKey,
) : BaseNavigation<ChooserNavigationItem>(
    containerId,
    listener,
    managerProvider,
    targetedController,
) {
    /**
     * Joins display mode, targeted controller, section index and category id, so two items that
     * are equal share one tag under the same controller. For example, ITEMS_OF_CATEGORY with no
     * section or category gives NavigationFragmentTag_ITEMS_OF_CATEGORY_<controller
     * name>_nosection_-1.
     */
    override fun getTag(chooserItem: ChooserNavigationItem): String =
        StringBuilder("NavigationFragmentTag_")
            .append(chooserItem.displayMode.name)
            .append("_")
            .append(targetedController.name)
            .append("_")
            .append(chooserItem.sectionIndex ?: "nosection")
            .append("_")
            .append(chooserItem.categoryId())
            .toString()
}
