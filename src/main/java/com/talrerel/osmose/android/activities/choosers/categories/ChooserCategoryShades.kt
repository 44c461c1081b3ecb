/*
 * Shade category chooser that binds the shared category list to the shades navigation type and
 * sets the no-shade text as its empty message.
 */
package com.talrerel.osmose.android.activities.choosers.categories

import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationShades
import com.talrerel.osmose.android.mensodemo.R

class ChooserCategoryShades : ChooserCategories_Base(
    ChooserNavigationShades.navigationType
) {
    override val emptyMessage: String
        get() = getString(R.string.no_shade)

    companion object
}
