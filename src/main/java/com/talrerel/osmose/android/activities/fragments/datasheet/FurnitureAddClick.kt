package com.talrerel.osmose.android.activities.fragments.datasheet

import android.view.View
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Click listener that adds the given furniture, passing false as the second argument to
 * onFurnitureVisualizeClicked.
 */
internal class FurnitureAddClick constructor(
    val navigationView: NavigationView,
    val furniture: Furniture
) : (View) -> Unit {

    override fun invoke(view: View) {
        navigationView.onFurnitureVisualizeClicked(furniture, false)
    }
}
