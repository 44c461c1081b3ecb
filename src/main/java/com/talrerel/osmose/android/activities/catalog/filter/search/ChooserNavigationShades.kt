/*
 * Configures a ChooserNavigation_Base for the CHOOSER_SHADES view key. Each navigation item gets a
 * ChooserItemsShades fragment in the shades container, with sections off. The targeted section
 * comes from fragment arguments that newInstance writes, and the springboard flag comes from
 * ModelConfiguration.
 */
package com.talrerel.osmose.android.activities.catalog.filter.search

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.activities.chooser.items.navigation.content.ChooserItemsShades
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

class ChooserNavigationShades : ChooserNavigation_Base(navigationType) {
    override fun targetedSection(): Int {
        // arguments must already be set, as newInstance does. If newInstance got null, the key is
        // absent and getInt returns 0: newInstance(null) targets 0, while newInstance(2) targets
        // 2.
        return arguments!!.getInt(TARGETED_SECTION)
    }

    override fun useSpringboard(): Boolean {
        // The flag is read on each call, so a change to enableShadeSpringboard takes effect the
        // next time this runs.
        return ModelConfiguration.enableShadeSpringboard
    }

    override fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment {
        return ChooserItemsShades.newInstance(navigationItem)
    }

    override fun useSections(): Boolean {
        return false
    }

    override fun chooserContainerId(): Int {
        return R.id.chooser_container_shades
    }

    companion object {
        val navigationType = ViewKey.CHOOSER_SHADES
        private const val TARGETED_SECTION = "TargetedSection"

        fun newInstance(targetedSection: Int?): ChooserNavigationShades {
            val args = Bundle()
            if (targetedSection != null) {
                args.putInt(TARGETED_SECTION, targetedSection)
            }
            val fragment = ChooserNavigationShades()
            fragment.arguments = args
            return fragment
        }
    }
}
