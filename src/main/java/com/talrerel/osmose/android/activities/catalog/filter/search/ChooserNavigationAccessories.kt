/*
 * Configures a ChooserNavigation_Base for the CHOOSER_ACCESSORIES view key. Each navigation item
 * gets a ChooserItemsAccessories fragment, placed in the accessories chooser container. Sections
 * are on, with section 0 targeted, and the springboard is off.
 */
package com.talrerel.osmose.android.activities.catalog.filter.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsAccessories
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem

/**
 * navigationType comes from the companion object, so the key is fixed before the base constructor
 * runs and is the same for every instance.
 */
class ChooserNavigationAccessories : ChooserNavigation_Base(navigationType) {
    override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
        return ChooserItemsAccessories.newInstance(navigationItem)
    }

    override fun useSections(): Boolean {
        return true
    }

    override fun targetedSection(): Int {
        return 0
    }

    override fun useSpringboard(): Boolean {
        return false
    }

    override fun chooserContainerId(): Int {
        return R.id.chooser_container_accessories
    }

    companion object {
        val navigationType = ViewKey.CHOOSER_ACCESSORIES
    }
}
