/*
 * Builds the fragment for a shades chooser screen. Modes that list items go to
 * ChooserItemsShades.newInstance. A section's list of sub categories goes to
 * ChooserCategoryShades, whose arguments ChooserBase.initArgs fills from the navigation item. The
 * tag comes from ChooserNavigation.getTag.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.choosers

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base as ChooserBase
import com.talrerel.osmose.android.activities.choosers.categories.ChooserCategoryShades
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsShades
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.CATEGORIES_OF_SECTION
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS

internal class ShadesNavigation(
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
            // All three of these modes display search results, and each receives the navigation
            // item itself through the shared items fragment.
            ALL_ITEMS_WITH_SECTIONS,
            SPRINGBOARD_ITEMS,
            ITEMS_OF_CATEGORY,
            -> ChooserItemsShades.newInstance(chooserItem)
            // This branch handles categories that have sub categories. The accessories navigation
            // has no such branch. With all four modes covered here, the else below is not reached
            // by any current mode.
            CATEGORIES_OF_SECTION ->
                ChooserCategoryShades().apply {
                    // The category fragment is created with its no-argument constructor, so the
                    // item reaches it only through this arguments Bundle. Android keeps that
                    // Bundle when it recreates the fragment.
                    arguments =
                        Bundle().also {
                            ChooserBase.initArgs(it, chooserItem)
                        }
                }
            else -> throw IllegalArgumentException("Unsupported content type : " + chooserItem.displayMode)
        }
}
