/*
 * Configures a ChooserNavigation_Base for the CHOOSER_THEMES view key. Each navigation item gets a
 * ChooserItemsThemes fragment, placed in the themes chooser container, with sections and the
 * springboard both off.
 */
package com.talrerel.osmose.android.activities.catalog.filter.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsThemes
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem

class ChooserNavigationThemes : ChooserNavigation_Base(navigationType) {
    override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
        return ChooserItemsThemes.newInstance(navigationItem)
    }

    override fun useSections(): Boolean {
        return false
    }

    /**
     * The section is fixed at 0 because this class takes no arguments, so there is no targeted
     * section to read from a Bundle.
     */
    override fun targetedSection(): Int {
        return 0
    }

    override fun useSpringboard(): Boolean {
        return false
    }

    override fun chooserContainerId(): Int {
        return R.id.chooser_container_themes
    }

    companion object {
        val navigationType = ViewKey.CHOOSER_THEMES
    }
}
