/*
 * Controller of the bookmarks screen. It is ready as soon as the activity is created, keeps the
 * opening mode the fragments set, and opens a chosen furniture's datasheet in the catalog screen.
 */
package com.talrerel.osmose.android.activities.settings

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The bookmarks screen's controller: a bookmarked furniture opens on its datasheet. */
class BookmarksControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), BookmarksController {
    override fun init() {
        ready = true
    }

    override fun setListener(fragmentOpeningMode: BaseFragment.FragmentOpeningMode) {
        this.fragmentOpeningMode = fragmentOpeningMode
    }

    override fun openFurniture(furniture: Furniture) {
        // The click is dropped while detached, or when closeActionMode() returns true.
        if (!isAttached() || baseActivity.closeActionMode()) return
        CatalogActivity.openDatasheet(baseActivity, furniture, Optional.absent())
    }
}
