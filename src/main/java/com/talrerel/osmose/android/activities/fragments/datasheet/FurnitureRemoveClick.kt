/*
 * Click listener with the same action as FurnitureBindClick: it passes its furniture to
 * onFurnitureBookmarkClicked and ignores the clicked view.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView
import com.talrerel.osmose.core.model.objects.server.Furniture

class FurnitureRemoveClick(
    private val navigationView: NavigationView,
    private val furniture: Furniture
) : (View) -> Unit {

    override fun invoke(view: View) {
        navigationView.onFurnitureBookmarkClicked(furniture)
    }
}
