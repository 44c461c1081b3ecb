package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import android.os.Bundle
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base as ChooserBase
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.enums.PhotoStyle

/**
 * Chooser page listing themes; it reuses the shades empty message and shades photo style.
 */
class ChooserItemsThemes : ChooserItems_Base(ChooserNavigationThemes.navigationType) {
    override val emptyMessage: String
        get() = getString(R.string.no_shade)
    /**
     * One column count for both normal and mini modes; context!! throws if the fragment is
     * detached.
     */
    override val numberOfColumns: Int
        get() = context!!
            .resources
            .getInteger(R.integer.part_chooser_themes_recyclers_columns)
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()
    override fun useCircularPhotos(): Boolean = false
    override fun useAlphaSelection(): Boolean = false

    companion object {
        /**
         * Arguments carry the navigation item so the base class can read it after recreation.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsThemes =
                ChooserItemsThemes().apply {
                    arguments = Bundle().apply { ChooserBase.initArgs(this, navigationItem) }
                }
    }
}
