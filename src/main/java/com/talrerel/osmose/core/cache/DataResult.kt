/*
 * Reads rows like a cursor: subclasses advance the source in moveToNextInternal and copy the
 * current row into the shared data array in fillData, which moveToNext calls only after a
 * successful advance. The array is created with dataSize slots on first access, so dataSize must
 * already be valid then. Typed getters cast one slot and turn null into a default, a null, or an
 * absent Guava Optional.
 */
package com.talrerel.osmose.core.cache

import com.google.common.base.Optional
import java.io.Closeable
import java.io.File
import java.math.BigDecimal

abstract class DataResult : Closeable {

    /**
     * moveToNext never clears this array, so any slot that fillData leaves untouched keeps the
     * previous row's value.
     */
    protected val data: Array<Any?> by lazy { arrayOfNulls<Any>(dataSize()) }

    abstract override fun close()
    protected abstract fun dataSize(): Int
    protected abstract fun moveToNextInternal(): Boolean
    protected abstract fun fillData()

    /**
     * At the end it returns false without calling fillData, so the getters still see the last
     * filled row.
     */
    fun moveToNext(): Boolean {
        return if (moveToNextInternal()) {
            fillData()
            true
        } else {
            false
        }
    }

    fun asBigDecimalOrZero(index: Int): BigDecimal {
        return asBigDecimalInternal(index) ?: BigDecimal.ZERO
    }

    fun asOptBigDecimal(index: Int): Optional<BigDecimal> {
        return Optional.fromNullable(asBigDecimalInternal(index))
    }

    fun asOptBigDecimalNoZero(index: Int): Optional<BigDecimal> {
        val bigDecimal = asBigDecimalInternal(index)
        // A null becomes absent through fromNullable, and a value equal to zero by compareTo
        // becomes absent as well, so 0.00 counts the same as 0.
        return if (bigDecimal == null || bigDecimal.compareTo(BigDecimal.ZERO) != 0) {
            Optional.fromNullable(bigDecimal)
        } else {
            Optional.absent()
        }
    }

    fun asBoolOrFalse(index: Int): Boolean {
        val data = data
        // A slot holding another type makes this cast throw ClassCastException, and every typed
        // getter behaves the same way.
        val value = data[index] as Boolean?
        val minus = value ?: false
        return minus
    }

    fun asDoubleOrNull(index: Int): Double? {
        val data = data
        return data[index] as Double?
    }

    fun asFloatOrZero(index: Int): Float {
        val data = data
        val value = data[index] as Float?
        val minus = value ?: 0.0f
        return minus
    }

    fun asFloatOrNull(index: Int): Float? {
        val data = data
        return data[index] as Float?
    }

    fun asIntOrZero(index: Int): Int {
        val data = data
        val value = data[index] as Int?
        val minus = value ?: 0
        return minus
    }

    fun asIntOrNull(index: Int): Int? {
        val data = data
        return data[index] as Int?
    }

    fun asOptIntNoZero(): Optional<Int> {
        // Slot 36 is always read here, whatever the row layout, so an array with fewer than 37
        // slots throws ArrayIndexOutOfBoundsException.
        val integer = this.data[36] as Int?
        return if (integer == null || integer == 0) {
            Optional.absent()
        } else {
            Optional.of(integer)
        }
    }

    fun asLongOrZero(index: Int): Long {
        val data = data
        val value = data[index] as Long?
        val minus = value ?: 0L
        return minus
    }

    fun asLongOrNull(index: Int): Long? {
        val data = data
        return data[index] as Long?
    }

    // Reads column 3 and falls back to the given default when it is zero
    fun asLongOrDefaultNoZero(defaultValue: Long): Long {
        val value = asLongOrZero(3)
        // A stored 0 and a null both yield defaultValue, because asLongOrZero turns null into 0.
        return if (value == 0L) defaultValue else value
    }

    fun asOptLong(index: Int): Optional<Long> {
        val data = data
        val value = data[index] as Long?
        return Optional.fromNullable(value)
    }

    fun asStringOrEmpty(index: Int): String {
        val data = data
        val value = data[index] as String?
        val minus = value ?: ""
        return minus
    }

    fun asStringOrNull(index: Int): String? {
        val data = data
        return data[index] as String?
    }

    fun asOptString(index: Int): Optional<String> {
        val data = data
        val value = data[index] as String?
        return Optional.fromNullable(value)
    }

    fun asOptFile(index: Int): Optional<File> {
        val data = data
        val value = data[index] as File?
        return Optional.fromNullable(value)
    }

    /**
     * The three BigDecimal getters share this read, so they differ only in how they handle null
     * and zero.
     */
    private fun asBigDecimalInternal(index: Int): BigDecimal? {
        val data = data
        return data[index] as BigDecimal?
    }

}
