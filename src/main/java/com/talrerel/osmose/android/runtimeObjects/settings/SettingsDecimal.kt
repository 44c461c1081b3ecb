/*
 * Describes a decimal-number settings row: a label, a Configuration of digit counts and bounds, a
 * provider that reads the stored Double and a listener that writes one. The current value is kept
 * as a BigDecimal cache, which is filled at construction, after each change through changeListener
 * and on refresh.
 */
package com.talrerel.osmose.android.runtimeObjects.settings

import android.content.Context
import com.talrerel.osmose.core.utils.ObjectUtils
import java.math.BigDecimal

class SettingsDecimal(
        initContext: Context,
        position: Int,
        val label: String,
        private val valueProvider: (Context) -> Double,
        changeListener: (Context, Double) -> Unit,
        val configuration: Configuration
) : SettingsItem(SettingsItem.ItemType.DECIMAL, position) {
    // Forwards the change, then re-reads the stored value so the cache stays in sync
    val changeListener: (Context, Double) -> Unit = { context, value ->
        changeListener(context, value)
        cachedValue = BigDecimal(valueProvider(context))
    }

    /**
     * Built with BigDecimal(Double), so it holds the double's exact binary value: 0.1 becomes
     * 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
     */
    var cachedValue: BigDecimal = BigDecimal(valueProvider(initContext))

    override fun refresh(context: Context) {
        cachedValue = BigDecimal(valueProvider(context))
    }

    /**
     * Value object for the input limits; equals and hashCode both use all four fields.
     */
    class Configuration(val digitsAfter: Int, val digitsBefore: Int, val maxValue: BigDecimal, val minValue: BigDecimal) {
        override fun equals(other: Any?): Boolean {
            if (other !is Configuration) {
                return false
            }
            return ObjectUtils.areEqual(digitsAfter, other.digitsAfter) &&
                    ObjectUtils.areEqual(digitsBefore, other.digitsBefore) &&
                    ObjectUtils.areEqual(maxValue, other.maxValue) &&
                    ObjectUtils.areEqual(minValue, other.minValue)
        }

        /**
         * Chains the same four fields that equals compares, in that order, starting from 0.
         */
        override fun hashCode(): Int {
            var output = ObjectUtils.hash(0, digitsAfter)
            output = ObjectUtils.hash(output, digitsBefore)
            output = ObjectUtils.hash(output, maxValue)
            return ObjectUtils.hash(output, minValue)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) {
            return false
        }
        if (other !is SettingsDecimal) {
            return false
        }
        // Label compares by value, but provider and configuration compare by reference, so an
        // equal Configuration held in a separate instance makes the items unequal; cachedValue is
        // left out, so refresh never changes equality.
        if (label != other.label ||
                valueProvider !== other.valueProvider ||
                configuration !== other.configuration ||
                changeListener != other.changeListener) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var output = ObjectUtils.hash(super.hashCode(), label)
        output = ObjectUtils.hash(output, valueProvider)
        output = ObjectUtils.hash(output, configuration)
        return ObjectUtils.hash(output, changeListener)
    }
}
