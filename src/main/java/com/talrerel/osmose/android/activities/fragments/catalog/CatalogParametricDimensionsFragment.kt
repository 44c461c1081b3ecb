/*
 * Builds the dimensions screen for a parametric item: a grid of decimal inputs for width, height
 * and depth, plus a yes/no niche question above depth. Each input's bounds, default and hint come
 * from the catalog item's parametric configuration. Optissime mode changes the width bounds and
 * defaults and drops the height input. onCreateView sizes the grid, adds the rows, then on the UI
 * thread fills each input through a fallback chain. fillParametricData writes valid values, or a
 * zero depth for a niche, into the store's ParametricData and records them in a companion map
 * shared by all instances. onValidateClicked then clears item count and width and asks the store
 * to update.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import com.google.android.material.textfield.TextInputLayout
import com.google.common.base.Optional
import com.google.common.base.Optional.absent
import com.google.common.base.Optional.fromNullable
import com.google.common.base.Optional.of
import com.google.common.collect.Maps
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore.ParametricData
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.DecimalEditText
import com.talrerel.osmose.android.util.views.TextInputs
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration
import java.math.BigDecimal
import java.util.HashMap
import kotlin.math.min

/**
 * Looks up the grid that every input row and the radio row are added to; read lazily through
 * ParametricDimensionsView.
 */
private fun gridLayoutInit(root: View): androidx.gridlayout.widget.GridLayout = root.findViewById(R.id.fragment_parametric_dimensions_grid)

/**
 * Resolves the radio group by the same id that radioInputCreator uses to attach its listener.
 */
private fun nicheRadioInit(root: View): RadioGroup = root.findViewById(R.id.fragment_parametric_radiogroup)

class CatalogParametricDimensionsFragment :
    CatalogParametricBaseFragment<CatalogParametricDimensionsFragment.ParametricDimensionsView>() {
    // Bundles one dimension's inflated row with its inclusive bounds, default, hint and error
    // text, all resolved once here. Optissime changes the width bounds and default and the depth
    // default, but not the height or depth bounds.
    internal class InputInfo internal constructor(
        internal val mainView: View,
        internal val inputLayout: TextInputLayout,
        internal val input: DecimalEditText,
        key: ParametricData.ParametricDimension,
        parametricConfiguration: ParametricConfiguration,
        isOptissime: Boolean
    ) {
        /**
         * minValue and maxValue are inclusive limits checked by isValueValid.
         */
        internal val minValue: BigDecimal
        internal val maxValue: BigDecimal
        internal val hint: String
        internal val error: String
        /**
         * Last fallback when onCreateView finds neither a valid saved value nor a valid remembered
         * one.
         */
        internal val defaultValue: BigDecimal

        init {
            val res = inputLayout.resources
            val hintBuilder = StringBuilder(50)
            val errorRes: Int
            // Only WIDTH, HEIGHT and DEPTH are handled; any other dimension throws, so callers
            // must pass one of these three.
            when (key) {
                ParametricData.ParametricDimension.WIDTH -> {
                    if (isOptissime) {
                        minValue = parametricConfiguration.optissimeWidthMin
                        maxValue = parametricConfiguration.optissimewidthMax
                        defaultValue = parametricConfiguration.optissimeWidthDefault
                    } else {
                        minValue = parametricConfiguration.widthMin
                        maxValue = parametricConfiguration.widthMax
                        defaultValue = parametricConfiguration.widthDefault
                    }
                    hintBuilder.append(res.getString(R.string.width))
                    errorRes = R.string.sentence_invalid_width
                }

                ParametricData.ParametricDimension.HEIGHT -> {
                    minValue = parametricConfiguration.heightMin
                    maxValue = parametricConfiguration.heightMax
                    defaultValue = parametricConfiguration.heightDefault
                    hintBuilder.append(res.getString(R.string.height))
                    errorRes = R.string.sentence_invalid_height
                }

                ParametricData.ParametricDimension.DEPTH -> {
                    minValue = parametricConfiguration.depthMin
                    maxValue = parametricConfiguration.depthMax
                    defaultValue =
                        if (isOptissime) parametricConfiguration.optissimeDepthDefault else parametricConfiguration.depthDefault
                    hintBuilder.append(res.getString(R.string.depth))
                    errorRes = R.string.sentence_invalid_depth
                }

                else -> throw IllegalArgumentException("Unsupported big decimal key : $key")
            }

            // toInt truncates, so a maximum of 2400.9 shows as 2400, and its 4 digits become the
            // input's length limit.
            val intMin = minValue.toInt()
            val intMax = maxValue.toInt()

            TextInputs.setMaxLength(input, intMax.toString().length)
            // Gives, for example, the localized width word followed by "300 - 2400" and the
            // localized millimetre word; BigDecimal(intMin) prints the whole number without
            // decimals.
            this.hint = hintBuilder
                .append(" ").append(BigDecimal(intMin)).append(" - ").append(intMax)
                .append(" ").append(res.getString(R.string.mm))
                .toString()
            // The error string resource receives the truncated min and max as its two format
            // arguments.
            this.error = res.getString(errorRes, intMin, intMax)
        }
    }

    // Recomputed on every read from the current catalog item's display mode.
    private val isOptissime: Boolean
        get() = catalogItem.displayMode === NavigationItem.DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME


    // Holds the grid, the radio group and the rows by dimension; bindViews does nothing because
    // the lookups are lazy.
    class ParametricDimensionsView(root: View) : CatalogParametricBaseFragment.ParametricView(root) {
        override fun bindViews(savedState: Bundle?) {
        }

        internal val gridLayout by lazy { gridLayoutInit(root) }
        /**
         * mutableMapOf keeps insertion order, so loops visit WIDTH, then HEIGHT when present, then
         * DEPTH, as decimalInputCreator added them.
         */
        internal val bigDecimalViews =
            mutableMapOf<ParametricData.ParametricDimension, InputInfo>()
        internal val nicheRadio by lazy { nicheRadioInit(root) }

        /**
         * Clearing the map on free keeps later lambdas from reaching rows of a released view
         * hierarchy.
         */
        override fun free() {
            super.free()
            bigDecimalViews.clear()
        }
    }

    override fun createViewInternal(root: View): ParametricDimensionsView {
        return ParametricDimensionsView(root)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Two columns only on a landscape tablet. There, Optissime width spans both columns
        // because it has no height beside it; classic width spans one column, sharing the row with
        // height.
        val maxColumnCount = if (isTablet && isLandscape) 2 else 1
        withViewOrSkip {
            gridLayout!!.columnCount = maxColumnCount
            val isOptissime = isOptissime

            fun addDecimalInput(key: ParametricData.ParametricDimension, maxColumnSpan: Int) =
                withViewOrSkip(decimalInputCreator(inflater, key, maxColumnSpan))

            addDecimalInput(ParametricData.ParametricDimension.WIDTH, min(maxColumnCount, if (isOptissime) 2 else 1))
            if (!isOptissime) {
                addDecimalInput(ParametricData.ParametricDimension.HEIGHT, 1)
            }

            // Added before the depth input so the question sits above it; the radio spans every
            // grid column.
            addRadioInput(inflater, ParametricData.ParametricDimension.DEPTH)
            addDecimalInput(ParametricData.ParametricDimension.DEPTH, 1)

            // Applies the radio's current checked state at once with INSTANT mode, so a "yes"
            // hides the depth row without animation.
            val nicheRadio = nicheRadio
            val isNiche = nicheRadio!!.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            onSwitchStateChanged(ParametricData.ParametricDimension.DEPTH, isNiche, ViewUtils.AnimationMode.INSTANT)
        }
        // Runs after the rows exist, filling every input in map order.
        withViewOnUiThread {
            bigDecimalViews.forEach { (key, inputInfo) ->
                inputInfo.inputLayout.isHintAnimationEnabled = false
                // Fallback chain: saved value, then the last committed value in DEFAULT_VALUES,
                // then the configured default. For example, a saved 5000 against a max of 2400
                // with nothing remembered ends as defaultValue.
                val pcSaved = controller!!.parametricStore.parametricData
                var value = pcSaved.getDimension(key)
                if (!isValueValid(inputInfo, value)) {
                    value = fromNullable(DEFAULT_VALUES[key])
                    if (!isValueValid(inputInfo, value)) {
                        value = of(inputInfo.defaultValue)
                    }
                }
                if (value.isPresent) {
                    inputInfo.input.setValue(value.get())
                } else {
                    inputInfo.input.setText(null)
                }
                inputInfo.inputLayout.isHintAnimationEnabled = true
                // Empty sets clear every input's error after filling.
                updateErrors(emptySet(), emptySet())
            }
        }
        return view
    }

    /**
     * Adds the input of the dimension to the grid, over at most maxColumnSpan columns, its hint
     * giving the configured range.
     */
    private fun decimalInputCreator(inflater: LayoutInflater, key: ParametricData.ParametricDimension, maxColumnSpan: Int): ParametricDimensionsView.() -> Unit = {
        val mainView = inflater.inflate(R.layout.item_parametric_decimal, gridLayout, false)
        val info = InputInfo(mainView, mainView.findViewById(R.id.item_parametric_decimal_layout),
            mainView.findViewById(R.id.item_parametric_decimal_input), key, catalogItem.parametricConfiguration.get(), isOptissime)
        info.inputLayout.hint = info.hint
        val params = androidx.gridlayout.widget.GridLayout.LayoutParams(mainView.layoutParams)
        params.columnSpec = androidx.gridlayout.widget.GridLayout.spec(androidx.gridlayout.widget.GridLayout.UNDEFINED, maxColumnSpan, 1f)
        gridLayout.addView(mainView, params)
        bigDecimalViews[key] = info
    }

    /** Adds the yes/no question of the dimension (is the niche open on that side) to the grid. */
    private fun radioInputCreator(inflater: LayoutInflater, key: ParametricData.ParametricDimension): ParametricDimensionsView.() -> Unit = {
        val radioView = inflater.inflate(R.layout.item_parametric_radio, gridLayout, false)
        val params = androidx.gridlayout.widget.GridLayout.LayoutParams(radioView.layoutParams)
        params.columnSpec = androidx.gridlayout.widget.GridLayout.spec(androidx.gridlayout.widget.GridLayout.UNDEFINED, gridLayout.columnCount, 1f)
        gridLayout.addView(radioView, params)
        radioView.findViewById<RadioGroup>(R.id.fragment_parametric_radiogroup).setOnCheckedChangeListener { _, checkedId ->
            onSwitchStateChanged(key, checkedId == R.id.fragment_parametric_radio_yes, ViewUtils.AnimationMode.ANIMATE)
        }
    }

    /** A niche (yes) needs no value of the dimension: its input is hidden; shown again otherwise. */
    private fun switchStateChanger(key: ParametricData.ParametricDimension, switchValue: Boolean, animType: ViewUtils.AnimationMode): ParametricDimensionsView.() -> Unit = {
        bigDecimalViews[key]?.mainView?.visibility = if (switchValue) View.GONE else View.VISIBLE
    }

    /** Each shown input says its error when its value is invalid, and none otherwise. */
    private fun errorUpdate(invalidBigDecimals: Set<ParametricData.ParametricDimension>): ParametricDimensionsView.() -> Unit = {
        bigDecimalViews.forEach { (key, info) ->
            info.inputLayout.error = if (key in invalidBigDecimals && info.mainView.visibility == View.VISIBLE) info.error else null
        }
    }

    private fun addRadioInput(
        inflater: LayoutInflater,
        key: ParametricData.ParametricDimension
    ) = withViewOrSkip(radioInputCreator(inflater, key))

    // Called with INSTANT during creation and with ANIMATE from the radio listener.
    private fun onSwitchStateChanged(
        key: ParametricData.ParametricDimension,
        switchValue: Boolean,
        animType: ViewUtils.AnimationMode
    ) = withViewOrSkip(switchStateChanger(key, switchValue, animType))

    override fun innerViewId(): Int {
        return R.layout.fragment_parametric_dimensions
    }

    override fun validateButtonText(): String = getString(R.string.next)
    override fun title(): String = getString(R.string.dimensions_of_the_niche)
    // Lists all three dimensions even in Optissime, where fillParametricData sets height from the
    // configured default instead of an input.
    override fun requiredBigDecimals(): Array<ParametricData.ParametricDimension?> =
        arrayOf(ParametricData.ParametricDimension.WIDTH, ParametricData.ParametricDimension.HEIGHT, ParametricData.ParametricDimension.DEPTH)
    override fun requiredIntegers(): Array<ParametricData.ParametricIntegerKey?> = emptyArray()

    // Writes each shown input into the store's ParametricData and keeps DEFAULT_VALUES in step, so
    // the next screen opens with these values.
    override fun fillParametricData() {
        withViewOrSkip {
            val pcDataEdited = controller!!.parametricStore.parametricData
            val nicheRadio = nicheRadio
            val isNiche = nicheRadio.checkedRadioButtonId == R.id.fragment_parametric_radio_yes
            // A niche forces depth to zero whatever the hidden input holds. An empty or
            // out-of-range value is stored as absent and removed from DEFAULT_VALUES, so the next
            // creation falls back to the configured default.
            bigDecimalViews.forEach { (key, inputInfo) ->
                val forcedValue: Optional<BigDecimal> =
                    if (key != ParametricData.ParametricDimension.DEPTH || !isNiche) {
                        absent()
                    } else {
                        of(BigDecimal.ZERO)
                    }
                val value = fillParametricData(pcDataEdited, key, inputInfo, forcedValue)
                if (value.isPresent) {
                    DEFAULT_VALUES[key] = value.get()
                } else {
                    DEFAULT_VALUES.remove(key)
                }
            }
            // The parametric type is set on every fill from the current mode.
            val parametricType = if (isOptissime) ParametricType.OPTIMUM_OPTISSIME else ParametricType.OPTIMUM_CLASSIC
            pcDataEdited.parametricType = Optional.of(parametricType)

            // Optissime has no height input: use the configured default height
            if (isOptissime) {
                // Optissime shows no height row, so without this line height would stay at
                // whatever the store held before.
                val defaultHeightOptissime = catalogItem.parametricConfiguration.get().optissimeHeightDefault
                pcDataEdited.setDimension(
                    ParametricData.ParametricDimension.HEIGHT,
                    Optional.of(defaultHeightOptissime)
                )
            }
        }
    }

    // Only decimal errors are shown; this screen has no integer inputs, as requiredIntegers
    // returns an empty array.
    override fun updateErrors(
        invalidBigDecimals: Set<ParametricData.ParametricDimension>, invalidIntegers: Set<ParametricData.ParametricIntegerKey>
    ) = withViewOrSkip(errorUpdate(invalidBigDecimals))

    // Returns quietly without a controller. Otherwise it unsets item count and item width before
    // update, so update runs with both absent.
    override fun onValidateClicked() {
        val navigationController = controller ?: return
        navigationController.parametricStore.parametricData
            .setInteger(ParametricData.ParametricIntegerKey.ITEM_COUNT, Optional.absent())
        navigationController.parametricStore.parametricData
            .setInteger(ParametricData.ParametricIntegerKey.ITEM_WIDTH, Optional.absent())
        navigationController.parametricStore.update(catalogItem)
    }

    companion object {
        /**
         * Static, so it outlives each fragment and is shared by all of them: the last valid value
         * committed per dimension.
         */
        private val DEFAULT_VALUES: HashMap<ParametricData.ParametricDimension, BigDecimal> =
            Maps.newHashMap()

        /**
         * A forced value wins. Otherwise the parsed input is kept only within the inclusive
         * bounds; for example, 2500 against a max of 2400 gives absent. The result is both stored
         * and returned for DEFAULT_VALUES bookkeeping.
         */
        private fun fillParametricData(
            pcDataEdited: ParametricData,
            key: ParametricData.ParametricDimension,
            inputInfo: InputInfo,
            forcedValue: Optional<BigDecimal>
        ): Optional<BigDecimal> {
            val value: Optional<BigDecimal>
            if (forcedValue.isPresent) {
                value = forcedValue
            } else {
                val newValue: Optional<BigDecimal> = inputInfo.input.getValue(true)
                value = if (isValueValid(inputInfo, newValue)) {
                    of(newValue.get())
                } else {
                    absent()
                }
            }
            pcDataEdited.setDimension(key, value)
            return value
        }

        /**
         * Absent is invalid. The operators use compareTo, so 2400.00 equals a max of 2400 despite
         * the different scale.
         */
        private fun isValueValid(inputInfo: InputInfo, optional: Optional<BigDecimal>): Boolean {
            return optional.isPresent && optional.get() >= inputInfo.minValue && optional.get() <= inputInfo.maxValue
        }
    }
}
