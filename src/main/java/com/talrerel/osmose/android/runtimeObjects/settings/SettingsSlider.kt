/*
 * Backs a slider settings row: a SeekBar listener maps integer progress to a Double, passes it to
 * rawChangeListener, then re-reads the stored value through selection into cachedSelection, which
 * refresh also updates.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import android.widget.SeekBar
import java.math.BigDecimal
import java.math.RoundingMode

class SettingsSlider constructor(
    initContext: Context,
    position: Int,
    val label: String,
    var minimumValue: Double,
    var maximumValue: Double,
    private val selection: (Context) -> Double,
    val rawChangeListener: (SettingsSlider, Double) -> Unit
) : SettingsItem(SettingsItem.ItemType.SLIDER, position) {
    /**
     * Value added per progress step; together with minimumValue it fixes the mapping, so progress
     * 0 gives minimumValue.
     */
    var stepSize: Double = 0.01
    var decimalPlaces: Int = 2
    var cachedSelection: Double = selection(initContext)

    val changeListener: SeekBar.OnSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {
        // Example: progress 37, stepSize 0.01, minimumValue 0.5 gives about 0.87, which rounds
        // half-up at two places to 0.87.
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Converts the seek bar step to a value rounded to decimalPlaces
            rawChangeListener.invoke(
                this@SettingsSlider,
                BigDecimal((progress * stepSize + minimumValue))
                    .setScale(decimalPlaces, RoundingMode.HALF_UP)
                    .toDouble()
            )

            // Read after the callback, so the cache shows whatever the callback stored rather than
            // the computed value.
            cachedSelection = selection.invoke(seekBar.context)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
        }
    }

    override fun refresh(context: Context) {
        cachedSelection = selection(context)
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        if (other !is SettingsSlider) return false
        if (label != other.label) return false
        if (selection !== other.selection) return false
        // The listener is a per-instance anonymous object compared by identity, so two separately
        // built sliders never match here.
        if (changeListener != other.changeListener) return false
        return true
    }

    override fun hashCode(): Int {
        var hashCode = super.hashCode()
        hashCode = hashCode * 31 + label.hashCode()
        hashCode = hashCode * 31 + selection.hashCode()
        hashCode = hashCode * 31 + changeListener.hashCode()
        return hashCode
    }
}
