package com.talrerel.osmose.android.interfaces.controllers

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.core.model.objects.server.Furniture

/** The bookmarks screen's controller: opens a bookmarked furniture. */
interface BookmarksController : BaseView {
    /** Sets the controller up for the screen's opening mode (in its activity or in the drawer). */
    fun setListener(fragmentOpeningMode: BaseFragment.FragmentOpeningMode)

    fun openFurniture(furniture: Furniture)
}
