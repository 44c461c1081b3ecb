/*
 * Lets the user pick a door count from a grid of buttons, limited to the minimum and maximum
 * counts the parametric configuration allows for the current width. onCreateView sets the grid's
 * column count from the navigation mode and reads the width from the parametric store. It then
 * works out the range, stores a default ITEM_COUNT if none is set, and inflates one button per
 * count. Clicks and the first display both go through refreshSelection, which activates the button
 * matching the stored count. Validation hands the catalog item to the store.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.gridlayout.widget.GridLayout
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView.NavigationMode as NavigationView
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore as CatalogControllerParametric
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.ItemAction
import com.talrerel.osmose.android.util.getFlavorString
import java.math.BigDecimal

class CatalogParametricItemCountFragment :
    CatalogParametricBaseFragment<CatalogParametricItemCountFragment.ParametricItemCountView>() {

    companion object {

        /**
         * Lives in the companion object, so every instance of this fragment shares it;
         * onCreateView and each click overwrite it, and refreshSelection falls back to it when
         * ITEM_COUNT is absent.
         */
        private var defaultValue: Int = 1
    }

    override fun innerViewId(): Int = R.layout.fragment_parametric_itemcount

    override fun createViewInternal(root: View): ParametricItemCountView = ParametricItemCountView(root)

    class ParametricItemCountView(root: View) : CatalogParametricBaseFragment.ParametricView(root) {

        internal val gridLayout: GridLayout by lazy {
            root.findViewById<GridLayout>(R.id.fragment_parametric_itemcount_grid)
        }

        // Keyed by door count so refreshSelection can match the stored value; filled in
        // onCreateView and emptied in free.
        internal val buttons: HashMap<Int, Button> = Maps.newHashMap<Int, Button>()

        override fun bindViews(savedState: Bundle?) {
        }

        override fun free() {
            super.free()
            buttons.clear()
        }
    }

    override fun updateErrors(
        invalidBigDecimals: Set<CatalogControllerParametric.ParametricData.ParametricDimension>,
        invalidIntegers: Set<CatalogControllerParametric.ParametricData.ParametricIntegerKey>
    ) {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout: View? = super.onCreateView(inflater, container, savedInstanceState)

        var res = R.integer.parametric_itemcount_columns_fullscreen
        // A null mode, or any mode other than DRAWER and VISUALIZATION, keeps the fullscreen
        // column count.
        when (controller!!.navigationMode) {
            null -> {}
            NavigationView.DRAWER -> res = R.integer.parametric_itemcount_columns_drawer
            NavigationView.VISUALIZATION -> res = R.integer.parametric_itemcount_columns_configurator
            else -> {}
        }

        withViewOrSkip {
            val gridLayout = this.gridLayout
            gridLayout.columnCount = this.resources.getInteger(res)
        }

        // Guava's Optional.get throws IllegalStateException when absent, so the width must already
        // be stored before this view is created; the same holds for the parametric configuration
        // below.
        val width: BigDecimal = controller!!.parametricStore.parametricData
            .getDimension(CatalogControllerParametric.ParametricData.ParametricDimension.WIDTH)
            .get()
        val minDoors: Int = catalogItem.parametricConfiguration
            .get()
            .minimumDoorCountFor(width)
        // With the minimum this bounds the buttons; the default is their integer midpoint, so 2
        // and 5 give 3.
        val maxDoors: Int = catalogItem.parametricConfiguration
            .get()
            .maximumDoorCountFor(width)

        // Fallback selection: middle of the door count range allowed for this width
        defaultValue = (minDoors + maxDoors) / 2

        val selected: Optional<Int?> = controller!!.parametricStore.parametricData
            .getInteger(CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT)

        // Writing the default only when nothing is stored keeps an earlier choice when the view is
        // rebuilt.
        if (!selected.isPresent) {
            controller!!.parametricStore.parametricData.setInteger(
                CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT,
                com.google.common.base.Optional.of<Int>(defaultValue)
            )
        }

        // The range is inclusive; if minDoors exceeds maxDoors it is empty and no buttons are
        // added.
        for (i in minDoors..maxDoors) {
            withViewOrSkip {
                val parent =
                    inflater.inflate(R.layout.item_parametric_itemcount_button, gridLayout, false)
                val button = parent.findViewById<Button>(R.id.item_parametric_itemcount_button)
                button.setText(i.toString())

                button.setOnClickListener {

                    controller!!
                        .parametricStore.parametricData
                        .setInteger(
                            CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT,
                            com.google.common.base.Optional.of<Int>(i)
                        )
                    // Keeping the shared fallback equal to the last click means a later rebuild
                    // that finds no stored value selects this count.
                    defaultValue = i
                    refreshSelection()
                }
                val l: GridLayout.LayoutParams = GridLayout.LayoutParams(parent.layoutParams)
                l.height = FrameLayout.LayoutParams.WRAP_CONTENT
                l.width = FrameLayout.LayoutParams.WRAP_CONTENT
                // UNDEFINED specs let GridLayout place each button in the next free cell, filling
                // rows of columnCount in loop order.
                l.columnSpec = GridLayout.spec(GridLayout.UNDEFINED)
                l.rowSpec = GridLayout.spec(GridLayout.UNDEFINED)
                l.setGravity(Gravity.NO_GRAVITY)

                gridLayout.addView(parent, l)
                buttons[i] = button
            }
        }

        // Activates the stored count, or the default just written, once all buttons exist.
        refreshSelection()

        return layout
    }

    override fun fillParametricData() {
    }

    private fun refreshSelection() {
        withViewOrSkip {
            // Guava's or returns the stored count when present, otherwise the shared defaultValue.
            val integer: Int = controller!!
                .parametricStore
                .parametricData
                .getInteger(CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT)
                .or(defaultValue)
            for ((key, value) in buttons) {
                // Only the button whose key equals the count is active; with 3 stored among 2..5,
                // only "3" is active, and a count outside the range activates none.
                value.setActivated(key == integer)
            }
        }
    }

    override fun validateButtonText(): String {
        // Only these three actions map to a label; any other action throws.
        when (catalogItem.action.get()) {
            ItemAction.ADD_TO_CART -> return getFlavorString(R.string.add_to_cart)
            ItemAction.DISPLAY_CATEGORY -> return getFlavorString(R.string.next)
            ItemAction.VISUALIZE -> return getFlavorString(R.string.display_in_3d)
            else -> throw IllegalArgumentException("Unsupported parametric end action : ${catalogItem.action.get()}")
        }
    }

    override fun title(): String = getFlavorString(R.string.doors_count)

    override fun requiredBigDecimals(): Array<CatalogControllerParametric.ParametricData.ParametricDimension?> = arrayOf()

    override fun requiredIntegers(): Array<CatalogControllerParametric.ParametricData.ParametricIntegerKey?> = arrayOf(
        CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT
    )

    override fun onValidateClicked() {
        // The chosen ITEM_COUNT is already in the store, since clicks and onCreateView write it
        // there.
        controller!!.parametricStore.validate(catalogItem)
    }
}
