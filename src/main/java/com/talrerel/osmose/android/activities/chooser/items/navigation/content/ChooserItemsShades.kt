package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import android.os.Bundle
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationShades
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base as ChooserBase
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.enums.PhotoStyle

/**
 * Chooser page listing shades, bound to the shades navigation type.
 */
class ChooserItemsShades : ChooserItems_Base(ChooserNavigationShades.navigationType) {
    override val emptyMessage: String
        get() = getString(R.string.no_shade)
    /**
     * Requires an attached fragment, since context!! throws otherwise; mini mode picks a separate
     * column count resource.
     */
    override val numberOfColumns: Int
        get() = context!!
            .resources
            .getInteger(
                if (isMini) R.integer.part_chooser_mini_shades_recyclers_columns
                else R.integer.part_chooser_shades_recyclers_columns
            )
    /**
     * Only shades override the side margins, using a dedicated dimension resource.
     */
    override fun contentSideMargins(): Int = resources.getDimensionPixelOffset(R.dimen.part_chooser_shade_margins)
    override fun defaultPhotoStyle(catalog: Catalog): PhotoStyle = catalog.shadesPhotoStyle()
    /**
     * Circular photos depend on a boolean resource, so each resource configuration can switch them
     * without code changes.
     */
    override fun useCircularPhotos(): Boolean = resources.getBoolean(R.bool.display_circular_shade_photos)
    override fun useAlphaSelection(): Boolean = false

    companion object {
        /**
         * The navigation item is stored in arguments rather than a field so it is restored after
         * recreation.
         */
        fun newInstance(navigationItem: ChooserNavigationItem): ChooserItemsShades =
                ChooserItemsShades().apply {
                    arguments = Bundle().apply { ChooserBase.initArgs(this, navigationItem) }
                }
    }
}
