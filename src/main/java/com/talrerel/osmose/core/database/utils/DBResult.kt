/*
 * Turns a row into typed values: each position's declared DataType picks which abstract grab
 * method reads it and how the value is converted before being stored in data. Subclasses supply
 * the raw readers, while fillData does the conversion.
 */
package com.talrerel.osmose.core.database.utils

import com.talrerel.osmose.core.cache.DataResult
import java.io.File
import java.math.BigDecimal

/**
 * dataTypes fixes both the column count and the conversion applied at each index.
 */
abstract class DBResult protected constructor(private val dataTypes: Array<DataType>) : DataResult() {
    final override fun dataSize(): Int {
        return dataTypes.size
    }

    override fun fillData() {
        dataTypes.forEachIndexed { idx, dataTypes ->
            when (dataTypes) {
                DataType.BIG_DECIMAL -> data[idx] = grabNumber(idx)
                DataType.DOUBLE -> data[idx] = grabNumber(idx)?.toDouble()
                // A path whose file does not exist on disk is stored as null.
                DataType.FILE -> data[idx] =
                    grabString(idx)?.let(::File)?.let { return@let if (it.exists()) it else null }
                DataType.FLOAT -> data[idx] = grabNumber(idx)?.toFloat()
                DataType.INT -> data[idx] = grabNumber(idx)?.toInt()
                // LONG reads directly instead of going through a BigDecimal, unlike INT and FLOAT.
                DataType.LONG -> data[idx] = grabLong(idx)
                DataType.BOOLEAN -> data[idx] = grabBoolean(idx)
                DataType.STRING -> data[idx] = grabString(idx)
                else -> throw IllegalArgumentException("Unsupported data type : $dataTypes")
            }
        }
    }

    protected abstract fun grabNumber(index: Int): BigDecimal?
    protected abstract fun grabString(index: Int): String?
    protected abstract fun grabBoolean(index: Int): Boolean?
    protected abstract fun grabLong(index: Int): Long?
    enum class DataType {
        BIG_DECIMAL,
        BOOLEAN,
        DOUBLE,
        FILE,
        FLOAT,
        INT,
        LONG,
        STRING,
    }
}
