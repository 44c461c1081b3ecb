package com.talrerel.osmose.core.json.project

import com.talrerel.osmose.core.cache.DataResult

/**
 * Rows read out of a project export, in the columns of the local database's rows: executeRequest
 * lists them (column index to value) on the first move, fillData copies the current one into the
 * result.
 */
abstract class JsonDataResult : DataResult() {
    private var rows: MutableList<MutableMap<Int, Any?>>? = null
    private var position = -1

    abstract fun fillData(output: JsonDataResult, input: Map<Int, Any?>)

    abstract fun executeRequest(output: MutableList<MutableMap<Int, Any?>>)

    fun putLong(index: Int, value: Any?) {
        data[index] = (value as Number?)?.toLong()
    }

    fun putValue(index: Int, value: Any?) {
        data[index] = value
    }

    /** The rows are in memory: nothing to release. */
    override fun close() {}

    override fun dataSize(): Int = rows!!.maxOf { row -> (row.keys.maxOrNull() ?: -1) + 1 }

    override fun moveToNextInternal(): Boolean {
        val all = rows ?: mutableListOf<MutableMap<Int, Any?>>().also {
            executeRequest(it)
            rows = it
        }
        return ++position < all.size
    }

    override fun fillData() {
        fillData(this, rows!![position])
    }

    /** Rows whose values are already of their column's type. */
    internal class Rows(private val request: (MutableList<MutableMap<Int, Any?>>) -> Unit) : JsonDataResult() {
        override fun fillData(output: JsonDataResult, input: Map<Int, Any?>) {
            input.forEach { (index, value) -> output.putValue(index, value) }
        }

        override fun executeRequest(output: MutableList<MutableMap<Int, Any?>>) = request(output)
    }
}
