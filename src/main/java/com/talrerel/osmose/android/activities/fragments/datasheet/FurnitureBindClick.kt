/*
 * Click listener that passes its furniture to the navigation view's onFurnitureBookmarkClicked
 * handler and ignores the clicked view.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView
import com.talrerel.osmose.core.model.objects.server.Furniture

internal class FurnitureBindClick constructor(
    val navigationView: NavigationView,
    val furniture: Furniture
) : (View) -> Unit {

    override fun invoke(view: View) {
        navigationView.onFurnitureBookmarkClicked(furniture)
    }
}
