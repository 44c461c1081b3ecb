/*
 * Collects the column values of one row in six maps, one for each value type. Each put overload
 * picks its map by the static type of the value. Putting a column again with the same type
 * replaces its earlier value.
 */
package com.talrerel.osmose.core.database.utils

/**
 * The column values of one row to insert or update, kept by type; a null value writes SQL NULL.
 */
class DBInsert {
    /**
     * A null value stays in the map as an entry for its column.
     */
    @JvmField val booleans: MutableMap<String, Boolean?> = HashMap()
    @JvmField val doubles: MutableMap<String, Double?> = HashMap()
    @JvmField val integers: MutableMap<String, Int?> = HashMap()
    @JvmField val floats: MutableMap<String, Float?> = HashMap()
    @JvmField val longs: MutableMap<String, Long?> = HashMap()
    @JvmField val strings: MutableMap<String, String?> = HashMap()

    fun put(column: String, value: Boolean?) {
        booleans[column] = value
    }

    fun put(column: String, value: Double?) {
        doubles[column] = value
    }

    /**
     * Int values land here, apart from Long values, which the overload below stores in longs.
     */
    fun put(column: String, value: Int?) {
        integers[column] = value
    }

    fun put(column: String, value: Float?) {
        floats[column] = value
    }

    fun put(column: String, value: Long?) {
        longs[column] = value
    }

    fun put(column: String, value: String?) {
        strings[column] = value
    }
}
