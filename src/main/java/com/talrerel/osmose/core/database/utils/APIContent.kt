/*
 * Wraps a string-keyed map of values and reads them back as typed results with defaults. When
 * needsConversion is set, the constructor rewrites the map so numbers and booleans become
 * BigDecimal, walking nested lists and maps. Every numeric and boolean getter then goes through
 * asBigDecimalInternal, which accepts a BigDecimal or a numeric string. String getters use each
 * value's toString. List and map getters cast the stored value unchecked, giving a new empty
 * collection when the key is missing.
 */
package com.talrerel.osmose.core.database.utils

import com.google.common.base.Optional
import java.io.Serializable
import java.math.BigDecimal

class APIContent(
    /**
     * Fill out our values. Depending on [needsConversion], we will convert the values to something
     * sane (try to use [BigDecimal] instead of [Double] fe. ...)
     *
     * @param values to use
     * @param needsConversion whether the values have to be converted
     */
    values: Map<String, Any>,
    needsConversion: Boolean
) : Serializable {

    /**
     * Holds the caller's map itself, not a copy, so the conversion in init changes the caller's
     * map too.
     */
    internal val values: Map<String, Any> = values

    init {
        if (needsConversion) {
            // The return value is dropped. The conversion takes effect only because convertObject
            // rewrites map entries in place, so the map passed in must be mutable.
            convertObject(this.values)
        }
    }

    fun containsKey(key: String): Boolean {
        return values.containsKey(key)
    }

    fun asBoolOrFalse(id: String): Boolean {
        return asBoolWithDefault(id, false)
    }

    /**
     * Any nonzero integer part counts as true. The fraction is cut off first, so 0.5 gives false
     * and 2 gives true. A missing key gives defaultValue.
     */
    fun asBoolWithDefault(id: String, defaultValue: Boolean): Boolean {
        val possibleBigDecimal = asBigDecimalInternal(id)
        return if (possibleBigDecimal.isPresent) {
            possibleBigDecimal.get().toInt() != 0
        } else defaultValue
    }

    fun asDoubleOrNull(id: String): Double? {
        val possibleBigDecimal = asBigDecimalInternal(id)
        return if (possibleBigDecimal.isPresent) {
            possibleBigDecimal.get().toDouble()
        } else {
            null
        }
    }

    fun asDoubleOrZero(id: String): Double {
        return asDoubleWithDefault(id, BigDecimal.ZERO)
    }

    fun asDoubleWithDefault(id: String, defaultValue: BigDecimal): Double {
        return asBigDecimalInternal(id).or(defaultValue).toDouble()
    }

    fun asLongOrNull(id: String): Long? {
        val possibleBigDecimal = asBigDecimalInternal(id)
        return if (possibleBigDecimal.isPresent) {
            possibleBigDecimal.get().toLong()
        } else {
            null
        }
    }

    fun asLongOrZero(id: String): Long {
        return asLongWithDefault(id, 0L)
    }

    /**
     * toLong truncates toward zero, so a stored 2.9 gives 2 and -2.9 gives -2.
     */
    fun asLongWithDefault(id: String, defaultValue: Long): Long {
        return asBigDecimalInternal(
            id
        ).or(BigDecimal(defaultValue)).toLong()
    }

    fun asStringOrNull(id: String): String? {
        val ret = asStringInternal(id)
        // Blank strings count as absent: "  " yields null here, just like a missing key.
        return if (ret.isNullOrBlank()) {
            null
        } else {
            ret
        }
    }

    fun asStringOrEmpty(id: String): String {
        return asStringWithDefault(id, "")
    }

    fun asStringWithDefault(id: String, defaultValue: String): String {
        val ret = asStringInternal(id)
        return if (ret.isNullOrBlank()) {
            defaultValue
        } else {
            ret
        }
    }

    /**
     * Element types are not checked by this cast; a stored list is returned as it is.
     */
    fun asStringList(id: String): List<String> {
        val possibleList = values[id] as List<String>?
        return possibleList ?: ArrayList()
    }

    fun asNumberList(id: String): List<BigDecimal> {
        val possibleList = values[id] as List<BigDecimal>?
        return possibleList ?: ArrayList()
    }

    fun <T> asMapList(id: String): List<Map<String, T>> {
        val possibleList = values[id] as List<Map<String, T>>?
        return possibleList ?: ArrayList()
    }

    fun <T> asMap(id: String): Map<String, T> {
        val possibleMap = values[id] as Map<String, T>?
        return possibleMap ?: HashMap()
    }

    private fun asStringInternal(id: String): String? {
        return values[id]?.toString()
    }

    private fun asBigDecimalInternal(id: String): Optional<BigDecimal> {
        val raw = values[id]
        if (raw != null) {
            return if (raw is CharSequence) {
                Optional.of(BigDecimal(raw.toString().toDouble()))
            } else {
                Optional.of(raw as BigDecimal)
            }
        }
        return Optional.absent()
    }

    /**
     * Strings and nulls are kept. Numbers go through a Double cast into BigDecimal, and true and
     * false become 1 and 0. Lists are rebuilt as new lists of converted elements, while maps are
     * converted entry by entry in place. Any other type fails the require with
     * IllegalArgumentException.
     */
    private fun convertObject(toConvert: Any?): Any? {
        if (toConvert == null || toConvert is CharSequence) {
            return toConvert
        }
        if (toConvert is Number) {
            return BigDecimal(toConvert as Double)
        }
        if (toConvert is Boolean) {
            return BigDecimal(if (toConvert) 1 else 0)
        }
        if (toConvert is List<*>) {
            val toConvertList = toConvert
            val ret: MutableList<Any?> = ArrayList()
            for (element in toConvertList) {
                ret.add(convertObject(element))
            }
            return ret
        }
        require(toConvert is Map<*, *>) {
            "Unknown toConvert type : " + toConvert.javaClass.simpleName
        }
        // Entries are converted in place
        val toConvertMap = toConvert as MutableMap<Any?, Any?>
        for (element in toConvertMap.entries) {
            element.setValue(convertObject(element.value))
        }
        return toConvertMap
    }
}
