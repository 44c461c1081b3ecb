/*
 * Stores catalogs from server content and reads them back, with the single COLUMNS list driving
 * the table schema, the insert keys and the read types together. Adding or moving a column
 * therefore means editing one entry, and its position sets both where it sits in the table and
 * where readers find it in a result row. query can narrow the rows by catalog id, by a row of a
 * linked table, or by both.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.datalayer.providers.cache.CatalogProvider
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.util.Pair2
import io.reactivex.Flowable

/**
 * Cache for catalogs. The columns are listed in the order CatalogData reads them.
 */
class CatalogCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.CATALOGS), CatalogProvider {

    override fun tableName() = "catalogs"

    override fun create() {
        // The schema is generated from COLUMNS through sqlType, for example "_id INTEGER,name
        // TEXT,…,default_price_coefficient NUMERIC,…".
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (" + COLUMNS.joinToString(",") { "${it.first} ${sqlType(it.second)}" } + ")"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { catalog ->
        val insert = DBInsert()
        // The server sends the key as "id", so _id is filled here. drop(1) below skips the _id
        // entry so this value is not overwritten with a lookup of "_id".
        insert.put("_id", catalog.asLongOrNull("id"))
        for ((column, type) in COLUMNS.drop(1)) {
            // COLUMNS alone chooses the reader. option_number_1 to option_number_5 are declared
            // STRING, so they take the else branch and are stored as text.
            when (type) {
                // Absent booleans become false, while absent numbers and strings stay null.
                DataType.BOOLEAN -> insert.put(column, catalog.asBoolOrFalse(column))
                DataType.LONG, DataType.INT -> insert.put(column, catalog.asLongOrNull(column))
                // BIG_DECIMAL values are read as doubles, which matches the NUMERIC column type
                // given by sqlType.
                DataType.BIG_DECIMAL -> insert.put(column, catalog.asDoubleOrNull(column))
                // Lists (the datasheet tabs) are kept as their comma-separated names.
                else -> insert.put(
                    column,
                    if (column == "furniture_description_tabs") catalog.asStringList(column).joinToString(",")
                    else catalog.asStringOrNull(column)
                )
            }
        }
        // Each content item yields its own single-row DBInsertList.
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * With both Optionals absent, every catalog is returned ordered by _id. With a foreign key
     * (type, 7), the table named by the type is joined on its catalog_id, and only the catalog of
     * that table's row 7 is kept. When both filters are given, they must agree, or the result is
     * empty.
     */
    override fun query(catalogId: Optional<Long>, foreignKey: Optional<Pair2<CatalogProvider.ForeignKeyType, Long>>): DataResult {
        val request = SQLBuilder.create(500)
            .select(tableName(), false, *COLUMNS.map { it.first }.toTypedArray())
            .from(tableName())
        if (catalogId.isPresent) {
            request.whereLong(tableName(), "_id", catalogId.get())
        }
        if (foreignKey.isPresent) {
            val table = foreignKey.get().first.tableName
            request.innerJoin(SQLBuilder.JoinCondition(table, "catalog_id", tableName(), "_id"))
                .whereLong(table, "_id", foreignKey.get().second)
        }
        request.orderBy(tableName(), "_id", SQLBuilder.OrderBy.ASC)
        // The DataTypes are spread in COLUMNS order, which matches the select list above one for
        // one.
        return cacheManager.database().query(request, *COLUMNS.map { it.second }.toTypedArray())
    }

    /**
     * Booleans are stored as INTEGER, and anything not numeric, including INT, LONG and BOOLEAN's
     * neighbours typed STRING, becomes TEXT.
     */
    private fun sqlType(type: DataType) = when (type) {
        DataType.LONG, DataType.INT, DataType.BOOLEAN -> "INTEGER"
        DataType.BIG_DECIMAL -> "NUMERIC"
        else -> "TEXT"
    }

    companion object {
        /**
         * _id must remain the first entry, because add skips exactly the first entry after filling
         * _id from "id".
         */
        private val COLUMNS: List<kotlin.Pair<String, DataType>> = listOf(
            "_id" to DataType.LONG,
            "name" to DataType.STRING,
            "short_name" to DataType.STRING,
            "description" to DataType.STRING,
            "furniture_description_tabs" to DataType.STRING,
            "vision_mode" to DataType.STRING,
            "company_id" to DataType.INT,
            "catalog_thumbnail_photo_style" to DataType.STRING,
            "category_photo_style" to DataType.STRING,
            "accessories_photo_style" to DataType.STRING,
            "shades_photo_style" to DataType.STRING,
            "shade_categories_photo_style" to DataType.STRING,
            "x_dimension_name" to DataType.STRING,
            "y_dimension_name" to DataType.STRING,
            "z_dimension_name" to DataType.STRING,
            "currency" to DataType.STRING,
            "primary_category_id" to DataType.LONG,
            "secondary_category_id" to DataType.LONG,
            "display_datasheet" to DataType.BOOLEAN,
            "display_extended_cells" to DataType.BOOLEAN,
            "default_price_coefficient" to DataType.BIG_DECIMAL,
            "option_string_1" to DataType.STRING,
            "option_string_2" to DataType.STRING,
            "option_string_3" to DataType.STRING,
            "option_string_4" to DataType.STRING,
            "option_string_5" to DataType.STRING,
            "option_number_1" to DataType.STRING,
            "option_number_2" to DataType.STRING,
            "option_number_3" to DataType.STRING,
            "option_number_4" to DataType.STRING,
            "option_number_5" to DataType.STRING,
            "depth_default" to DataType.BIG_DECIMAL,
            "depth_max" to DataType.BIG_DECIMAL,
            "depth_min" to DataType.BIG_DECIMAL,
            "height_default" to DataType.BIG_DECIMAL,
            "height_max" to DataType.BIG_DECIMAL,
            "height_min" to DataType.BIG_DECIMAL,
            "width_default" to DataType.BIG_DECIMAL,
            "width_max" to DataType.BIG_DECIMAL,
            "width_min" to DataType.BIG_DECIMAL,
            "door_maximum_size" to DataType.BIG_DECIMAL,
            "door_minimum_size" to DataType.BIG_DECIMAL,
            "sorting_accessories" to DataType.STRING,
            "sorting_assembly_locations" to DataType.STRING,
            "sorting_assembly_themes" to DataType.STRING,
            "sorting_server_captures" to DataType.STRING,
            "sorting_categories" to DataType.STRING,
            "sorting_dressing_themes" to DataType.STRING,
            "sorting_furnitures" to DataType.STRING,
            "sorting_furniture_variants" to DataType.STRING,
            "sorting_shades" to DataType.STRING,
            "sorting_shade_categories" to DataType.STRING,
            "sorting_tags" to DataType.STRING,
            "sorting_zones" to DataType.STRING,
            "x_search_enabled" to DataType.BOOLEAN,
            "x_search_name" to DataType.STRING,
            "y_search_enabled" to DataType.BOOLEAN,
            "y_search_name" to DataType.STRING,
            "z_search_enabled" to DataType.BOOLEAN,
            "z_search_name" to DataType.STRING,
            "name_search_enabled" to DataType.BOOLEAN,
            "name_search_name" to DataType.STRING,
            "reference_search_enabled" to DataType.BOOLEAN,
            "reference_search_name" to DataType.STRING,
            "collection_search_enabled" to DataType.BOOLEAN,
            "collection_search_name" to DataType.STRING,
            "provider_search_enabled" to DataType.BOOLEAN,
            "provider_search_name" to DataType.STRING,
            "measurement_system" to DataType.STRING,
            "preferred_language" to DataType.STRING,
            "fallback_language" to DataType.STRING,
        )
    }
}
