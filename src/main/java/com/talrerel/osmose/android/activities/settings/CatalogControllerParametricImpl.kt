package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.DisplayMode
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.ItemAction
import com.talrerel.osmose.core.model.enums.furniture.ParametricType

/**
 * The parametric steps of a catalog controller (dimensions, then item count): keeps the values
 * entered, shows each next step in the controller's navigation and, after the last one, runs the
 * step's action (the category's furnitures, the 3D screen, the cart).
 */
class CatalogControllerParametricImpl : ParametricStore {
    private val data = ParametricStore.ParametricData()
    var controller: CatalogController? = null

    fun setCatalogController(controller: CatalogController) {
        this.controller = controller
    }

    override fun getParametricData(): ParametricStore.ParametricData = data

    /** A parametric step shown sets the type of values it gathers. */
    override fun onItemDisplayed(item: NavigationItem) {
        if (!item.displayMode.isParametricDisplay) return
        data.parametricType = Optional.of(
                if (item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME || item.displayMode === DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME)
                    ParametricType.OPTIMUM_OPTISSIME else ParametricType.OPTIMUM_CLASSIC)
    }

    /** Leaving the dimensions step drops what was entered for it. */
    override fun onItemRemoved(item: NavigationItem) {
        if (item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS || item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME) {
            data.reset()
        }
    }

    override fun update(item: NavigationItem) {
        val navigation = controller?.data()?.navigation ?: return
        val next = if (item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME) DisplayMode.PARAMETRIC_ITEM_COUNT_OPTISSIME else DisplayMode.PARAMETRIC_ITEM_COUNT
        navigation.push(NavigationItem(item, next))
    }

    override fun validate(item: NavigationItem) {
        val controller = controller ?: return
        when (item.action.orNull()) {
            ItemAction.DISPLAY_CATEGORY -> controller.data().navigation.push(
                    NavigationItem(item.catalog, item.company, item.category, DisplayMode.DIRECT_CHILDREN))
            ItemAction.VISUALIZE -> controller.onConfigurationVisualizeClicked(item.configuration.get(), true)
            ItemAction.ADD_TO_CART -> controller.onFurnitureAddToCartClicked(item.configuration.get().furniture(), true)
            null -> throw IllegalArgumentException("Parametric item without action : ${item.displayMode}")
        }
    }

    fun saveInstanceState(outState: Bundle) = data.writeToBundle(outState)

    fun restoreInstanceState(savedState: Bundle) = data.readFromBundle(savedState)
}
