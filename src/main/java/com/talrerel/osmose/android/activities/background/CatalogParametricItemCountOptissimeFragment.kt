/*
 * A catalog parametric screen that lets the user choose between two door sizes with a radio group
 * and turns that choice into item count and item width values in the shared parametric store. When
 * the view is created, each radio button is labelled with the door count and door size it would
 * produce, and min is checked. fillParametricData reads the checked button and takes the width
 * from doorSize. It computes the count through numberOfDoors from the stored WIDTH dimension and
 * writes both integers. Validating loads the category's displayable, non-room furniture and hands
 * the first item to the controller for 3D display.
 */
package com.talrerel.osmose.android.activities.background

import com.talrerel.osmose.android.activities.fragments.catalog.CatalogParametricBaseFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore as CatalogControllerParametric
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.cached.FurnitureData.DisplayableRule.ONLY_DISPLAYABLE
import com.talrerel.osmose.core.datalayer.cached.FurnitureData.RoomRule.EXCLUDE_ROOMS
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal

/**
 * This parametric allows only optissime doors. The user picks the min or the max door size with a radio button,
 * and the doors count is computed from that door size and the parametric width.
 */
class CatalogParametricItemCountOptissimeFragment() :
    CatalogParametricBaseFragment<CatalogParametricItemCountOptissimeFragment.ParametricItemCountView>() {

    /**
     * Errors are not displayed by this fragment.
     *
     * @param invalidBigDecimals Possible invalid big decimals to update on view.
     * @param invalidIntegers   Possible invalid integers to update on view.
     */
    protected override fun updateErrors(
        invalidBigDecimals: Set<CatalogControllerParametric.ParametricData.ParametricDimension>,
        invalidIntegers: Set<CatalogControllerParametric.ParametricData.ParametricIntegerKey>
    ) {
    }

    /**
     * Wraps the inflated root in the view holder, which looks up its radio widgets lazily from
     * this root.
     */
    public override fun createViewInternal(root: View): ParametricItemCountView {
        return ParametricItemCountView(root)
    }

    protected override fun innerViewId(): Int = R.layout.fragment_parametric_optissimeitemcount

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The radio setup below runs only after this call has returned, so the buttons are looked
        // up in the layout it produced.
        val superView: View? = super.onCreateView(inflater, container, savedInstanceState)
        withView {
            // initText calls numberOfDoors, which reads the WIDTH dimension with get(), so a width
            // must already be stored when this view is created or the Optional throws.
            initText(minRadio)
            initText(maxRadio)
            // Min is default
            itemCountRadioGroup.check(minRadio.id)
        }
        return superView
    }

    /**
     * @param button The min or max radio button.
     * @return Number of doors computed from [doorSize].
     */
    private fun numberOfDoors(button: RadioButton): Int {
        // The count depends on the chosen door size and the stored parametric width; how they
        // combine is decided by ParametricConfiguration.optissimeNumberOfDoorsFor. The !! throws
        // if controller is null.
        return ParametricConfiguration.optissimeNumberOfDoorsFor(
            doorSize(button),
            controller!!.parametricStore.parametricData.getDimension(
                CatalogControllerParametric.ParametricData.ParametricDimension.WIDTH
            ).get()
        )
    }

    /**
     * @param button The button to get size of door, min or max radio button.
     * @return The size of door to apply for one door.
     */
    private fun doorSize(button: RadioButton): BigDecimal {
        val doorSize: BigDecimal
        // Only the two optissime radio ids map to a size, and any other id throws
        // IllegalArgumentException, so a new radio needs a new branch. Both branches also require
        // the catalog item to carry a parametric configuration.
        when (button.id) {
            R.id.fragment_parametric_optissime_radio_max -> doorSize = catalogItem.parametricConfiguration.get().optissimeDoorSizeMax
            R.id.fragment_parametric_optissime_radio_min -> doorSize = catalogItem.parametricConfiguration.get().optissimeDoorSizeMin
            else -> throw IllegalArgumentException("Unsupported radio button id !")
        }
        return doorSize
    }

    internal override fun validateButtonText(): String = getFlavorString(R.string.display_in_3d)

    protected override fun title(): String = getFlavorString(R.string.doors_count)

    /**
     * No decimal inputs are required, because ITEM_COUNT and ITEM_WIDTH are both derived from the
     * radio choice.
     */
    protected override fun requiredBigDecimals(): Array<CatalogControllerParametric.ParametricData.ParametricDimension?> =
        arrayOf()

    protected override fun requiredIntegers(): Array<CatalogControllerParametric.ParametricData.ParametricIntegerKey?> =
        arrayOf(
            CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT,
            CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_WIDTH
        )

    protected override fun fillParametricData() {
        withView {
            // Both values start absent, so when no radio is checked the store receives absent
            // count and width rather than keeping earlier values.
            var width: Optional<Int> = Optional.absent()
            var count: Optional<Int> = Optional.absent()
            // checkedRadioButtonId is -1 when nothing is checked, so the lookup yields null and
            // the branch below is skipped.
            val selectedButton: RadioButton? = itemCountRadioGroup.findViewById(
                itemCountRadioGroup.checkedRadioButtonId
            )
            if (selectedButton != null) {
                // The stored width is the door size truncated by toInt (812.6 becomes 812), while
                // the count is computed from the untruncated BigDecimal size.
                width = Optional.of(doorSize(selectedButton).toInt())
                count = Optional.of(numberOfDoors(selectedButton))
            }

            // Apply parametric data
            controller!!.parametricStore.parametricData.setInteger(
                CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_COUNT, count
            )
            controller!!.parametricStore.parametricData.setInteger(
                CatalogControllerParametric.ParametricData.ParametricIntegerKey.ITEM_WIDTH, width
            )
        }
    }

    protected override fun onValidateClicked() {
        // Furniture is queried by the catalog item's category, limited to displayable entries with
        // rooms excluded, and collected into a list before subscribing. Failures are turned into
        // an error through ErrorBuilder and passed to baseController.onError.
        subscriptions.set("optissime_furniture") {
            DataLayer.furnitures()
                .getFurnituresOfCategory(
                    catalogItem.category.get(), Optional.absent(), ONLY_DISPLAYABLE, EXCLUDE_ROOMS
                ).toList()
                .subscribe(
                    { furnitures: List<Furniture> ->
                        val furniture: Furniture? = if (furnitures.isEmpty()) null else furnitures[0]
                        // Only the first furniture in the list is shown. An empty result does
                        // nothing, and a null controller is skipped by the safe call.
                        if (furniture != null) {
                            controller?.onFurnitureVisualizeClicked(furniture, true)
                        }
                    },
                    { throwable: Throwable? ->
                        baseController
                            .onError(ErrorBuilder.fromError(throwable!!).build())
                    })
        }
    }

    /**
     * @param radioButton The  radio button to update text for min or max.
     */
    private fun initText(radioButton: RadioButton) {
        // The label is formatted from sentence_optissime_doors with the door count first and the
        // truncated door size second, so the string resource must take its arguments in that
        // order.
        radioButton
            .setText(
                getFlavorString(
                    R.string.sentence_optissime_doors,
                    numberOfDoors(radioButton),
                    doorSize(radioButton).toInt()
                )
            )
    }

    /**
     * Parametric view for [CatalogParametricItemCountOptissimeFragment].
     */
    class ParametricItemCountView(root: View) :
        CatalogParametricBaseFragment.ParametricView(root) {

        /**
         * The lookup runs on first access, and the layout under root must by then contain this id,
         * or the result is null.
         */
        internal val itemCountRadioGroup by lazy {
            root.findViewById<RadioGroup>(R.id.fragment_parametric_optissime_radiogroup)
        }

        internal val minRadio by lazy {
            root.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_min)
        }

        internal val maxRadio by lazy {
            root.findViewById<AppCompatRadioButton>(R.id.fragment_parametric_optissime_radio_max)
        }

        /**
         * Nothing to bind here, because the fragment sets the labels and the default selection
         * itself in onCreateView.
         */
        override fun bindViews(savedState: Bundle?) = Unit
    }

    companion object {
        /**
         * Creates new instance of [CatalogParametricItemCountOptissimeFragment].
         *
         * @param catalogItem      The catalog item.
         * @param targetController Key of the target controller.
         * @return The newly created instance of [CatalogParametricItemCountOptissimeFragment].
         */
        @JvmStatic
        fun newInstance(
            catalogItem: CatalogItem,
            targetController: ViewKey
        ): CatalogParametricItemCountOptissimeFragment {
            val fragment: CatalogParametricItemCountOptissimeFragment =
                CatalogParametricItemCountOptissimeFragment()
            // The catalog item and the target controller key travel as fragment arguments built by
            // initArgs. They therefore survive Android recreating the fragment through its
            // no-argument constructor.
            fragment.setArguments(
                CatalogParametricBaseFragment.initArgs(
                    catalogItem,
                    targetController
                )
            )
            return fragment
        }
    }
}
