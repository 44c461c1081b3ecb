package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import android.os.Bundle
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base as ChooserBase
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.enums.PhotoStyle

/**
 * Chooser page listing accessories, bound to the accessories navigation type; grid layout and
 * photo options below are read by the shared base class.
 */
class ChooserItemsAccessories : ChooserItems_Base(ChooserNavigationAccessories.navigationType) {
    override val emptyMessage: String
        get() = getFlavorString(R.string.no_accessory)
    /**
     * Requires the fragment to be attached: context!! throws if read before attach or after
     * detach. Mini mode reads its own column count resource.
     */
    override val numberOfColumns: Int
        get() = context!!
            .resources
            .getInteger(
                if (isMini) R.integer.part_chooser_mini_accessories_recyclers_columns
                else R.integer.part_chooser_accessories_recyclers_columns
            )
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.accessoriesPhotoStyle()
    /**
     * Alpha selection is enabled only in the mini layout.
     */
    override fun useAlphaSelection(): Boolean = isMini
    override fun useCircularPhotos(): Boolean = false

    companion object {
        /**
         * Arguments go through the Bundle so the navigation item survives fragment recreation; the
         * no-argument constructor is needed for that.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsAccessories =
                ChooserItemsAccessories().apply {
                    arguments = Bundle().apply { ChooserBase.initArgs(this, navigationItem) }
                }
    }
}
