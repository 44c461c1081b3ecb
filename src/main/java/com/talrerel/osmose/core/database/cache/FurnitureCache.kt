/*
 * Stores downloaded furnitures in one wide table plus two link tables, and answers the furniture
 * searches and checks of FurnitureProvider. COLUMNS drives every step on the main table: create
 * declares one column per entry, add fills each entry by its type, and select reads them back with
 * the same types, so its order fixes the positions readers use. add splits each item into three
 * insert lists, one per table. select builds an SQLBuilder request step by step from the optional
 * filters, the room rule and the sort order.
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
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.datalayer.providers.cache.FurnitureProvider
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.furniture.CollisionStatus
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

/**
 * Cache for furnitures: the furnitures table in the column order FurnitureData reads (column 9 is
 * the name and reference made search compatible, column 60 whether it is sold through Ecolix),
 * and the links of each furniture to its categories and to its own accessories.
 */
class FurnitureCache(cacheManager: CacheManager, type: DataLayer.DataLayerType?) :
    _BaseCache(cacheManager, type), FurnitureProvider {

    override fun tableName() = "furnitures"

    override fun create() {
        // _id is declared first with its own primary key clause, so COLUMNS.drop(1) adds every
        // other column with the type sqlType gives; a furniture downloaded again with the same id
        // replaces its row.
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE," +
                COLUMNS.drop(1).joinToString(",") { "${it.first} ${sqlType(it.second)}" } + ")"
        )
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_catalog_id_idx ON ${tableName()}(catalog_id ASC)")
        cacheManager.database().execSQL("CREATE TABLE $CATEGORY_LINKS (furniture_id INTEGER, category_id INTEGER, position INTEGER)")
        // category_id leads this index because select filters the links on category_id and joins
        // them to furnitures by furniture_id.
        cacheManager.database().execSQL("CREATE INDEX ${CATEGORY_LINKS}_idx ON $CATEGORY_LINKS(category_id ASC, furniture_id ASC)")
        cacheManager.database().execSQL("CREATE TABLE $ACCESSORY_LINKS (furniture_id INTEGER, accessory_id INTEGER)")
        // accessoryCount filters this table on furniture_id, the column this index covers.
        cacheManager.database().execSQL("CREATE INDEX ${ACCESSORY_LINKS}_idx ON $ACCESSORY_LINKS(furniture_id ASC)")
    }

    /**
     * The link tables are emptied or dropped along with the furnitures, so no links remain for
     * furnitures that are gone.
     */
    override fun emptyInternal(deleteTable: Boolean) {
        DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)
        DBUtils.emptyTable(cacheManager.database(), CATEGORY_LINKS, deleteTable)
        DBUtils.emptyTable(cacheManager.database(), ACCESSORY_LINKS, deleteTable)
    }

    /**
     * flatMap is needed because each furniture yields three insert lists, not one.
     */
    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.flatMap { furniture ->
        val id = furniture.asLongOrNull("id")
        val insert = DBInsert()
        insert.put("_id", id)
        // Every column after _id is filled in COLUMNS order; two columns are derived, and the rest
        // are copied from the item field of the same name according to their declared type.
        for ((column, type) in COLUMNS.drop(1)) {
            // search_text joins name and reference with a space before toSearchCompatible, so name
            // "Oak Table" with reference "T-12" gives the value for "Oak Table T-12", and a
            // missing part counts as empty. collision_status falls back to the server value of
            // NO_COLLISION.
            when (column) {
                "search_text" -> insert.put(
                    column,
                    toSearchCompatible(furniture.asStringOrEmpty("name") + " " + furniture.asStringOrEmpty("reference"))
                )
                "collision_status" -> insert.put(
                    column,
                    furniture.asStringWithDefault(column, CollisionStatus.NO_COLLISION.serverValue())
                )
                else -> when (type) {
                    // When a value is missing, a BOOLEAN becomes false and a FLOAT becomes 0,
                    // while LONG, INT and BIG_DECIMAL columns stay null; BIG_DECIMAL values are
                    // stored as doubles.
                    DataType.BOOLEAN -> insert.put(column, furniture.asBoolOrFalse(column))
                    DataType.LONG -> insert.put(column, furniture.asLongOrNull(column))
                    // INT values are read as Long and narrowed with toInt, which keeps only the
                    // low 32 bits of a value outside the Int range.
                    DataType.INT -> insert.put(column, furniture.asLongOrNull(column)?.toInt())
                    DataType.FLOAT -> insert.put(column, furniture.asDoubleOrZero(column).toFloat())
                    DataType.BIG_DECIMAL -> insert.put(column, furniture.asDoubleOrNull(column))
                    else -> insert.put(column, furniture.asStringOrNull(column))
                }
            }
        }
        // Each category id becomes a link row whose position is its index in category_ids, so [7,
        // 3] gives (id, 7, 0) and (id, 3, 1), keeping the list order in the table.
        val categories = furniture.asNumberList("category_ids").mapIndexed { position, categoryId ->
            DBInsert().apply {
                put("furniture_id", id)
                put("category_id", categoryId.toLong())
                put("position", position.toLong())
            }
        }
        val accessories = furniture.asNumberList("accessory_ids").map { accessoryId ->
            DBInsert().apply {
                put("furniture_id", id)
                put("accessory_id", accessoryId.toLong())
            }
        }
        // The furniture's own row is emitted first, then its category links, then its accessory
        // links; a link list can be empty.
        Flowable.just(
            DBInsertList(tableName(), Lists.newArrayList(insert)),
            DBInsertList(CATEGORY_LINKS, categories),
            DBInsertList(ACCESSORY_LINKS, accessories)
        )
    }

    override fun linkedTables(): List<Pair<String, String>> =
        Lists.newArrayList(Pair(CATEGORY_LINKS, "furniture_id"), Pair(ACCESSORY_LINKS, "furniture_id"))

    override fun select(
        furnitureIds: Optional<List<Long>>,
        furnitureReferences: Optional<List<String>>,
        categoriesIds: Optional<Iterable<Long>>,
        collectionId: Optional<Long>,
        searchValues: Optional<FurnitureSearch>,
        parametricInformation: Optional<ParametricInformation>,
        roomRule: FurnitureData.RoomRule,
        sorting: SortingOrder
    ): DataResult {
        val table = tableName()
        // All 65 COLUMNS are selected first, so the row layout matches the type list passed to
        // query at the end.
        val request = SQLBuilder.create(2000)
            .select(table, false, *COLUMNS.map { it.first }.toTypedArray())
        // Column 65: the category the row was found through, one row per matching category.
        if (categoriesIds.isPresent) {
            // The category column is selected before from so that it follows the 65 furniture
            // columns; the inner join drops furnitures with no link to any of categoriesIds.
            request.select(CATEGORY_LINKS, false, "category_id")
                .from(table)
                .innerJoin(SQLBuilder.JoinCondition(CATEGORY_LINKS, "furniture_id", table, "_id"))
                .whereIn(CATEGORY_LINKS, "category_id", categoriesIds.get().toList())
        } else {
            // Without categories, a literal NULL keeps column 65 in place, so the result always
            // has the 66 columns described by the type list.
            request.append(", NULL").from(table)
        }
        if (furnitureIds.isPresent) {
            request.whereIn(table, "_id", furnitureIds.get())
        }
        if (furnitureReferences.isPresent) {
            request.whereInStrings(table, "reference", furnitureReferences.get())
        }
        if (collectionId.isPresent) {
            request.whereLong(table, "collection_id", collectionId.get())
        }
        if (roomRule == FurnitureData.RoomRule.EXCLUDE_ROOMS) {
            request.whereBoolean(table, "is_room", false)
        }
        if (searchValues.isPresent) {
            // A text field with no main value adds no condition; NAME, REFERENCE, PROVIDER and
            // COLLECTION match their text anywhere in the column through like.
            for (field in searchValues.get().activatedPredefinedFields()) {
                val text = field.textMainValue.orNull()
                when (field.predefined.get()) {
                    SearchField.SIMPLE_SEARCH -> if (text != null) {
                        // The search text goes through toSearchCompatible, the same step add
                        // applies when filling search_text, so both sides are compared in one
                        // form.
                        request.whereInternal(table, "search_text", SQLBuilder.Operator.LIKE, like(toSearchCompatible(text)!!))
                    }
                    SearchField.NAME -> if (text != null) request.whereInternal(table, "name", SQLBuilder.Operator.LIKE, like(text))
                    SearchField.REFERENCE -> if (text != null) request.whereInternal(table, "reference", SQLBuilder.Operator.LIKE, like(text))
                    SearchField.PROVIDER -> if (text != null) request.whereInternal(table, "provider_name", SQLBuilder.Operator.LIKE, like(text))
                    SearchField.COLLECTION -> if (text != null) request.where(
                        SQLBuilder.JoinCondition("collections", "_id", table, "collection_id")
                            .whereString("collections", "name", SQLBuilder.Operator.LIKE, like(text))
                    )
                    // X, Y and Z use the field's minimum and maximum instead of its text, and each
                    // bound is optional.
                    SearchField.X -> between(request, "x", field.minValue, field.maxValue)
                    SearchField.Y -> between(request, "y", field.minValue, field.maxValue)
                    SearchField.Z -> between(request, "z", field.minValue, field.maxValue)
                }
            }
        }
        if (parametricInformation.isPresent) {
            // A parametric furniture fits when each asked dimension lies within its own range.
            val info = parametricInformation.get()
            within(request, "width", info.width)
            within(request, "height", info.height)
            within(request, "depth", info.depth)
        }
        // Every SortingOrder value not listed here falls back to name ascending.
        when (sorting) {
            SortingOrder.NAME_DSC -> request.orderBy(table, "name", SQLBuilder.OrderBy.DESC)
            SortingOrder.FAMILY_ASC -> request.orderBy(table, "family", SQLBuilder.OrderBy.ASC)
            SortingOrder.FAMILY_DSC -> request.orderBy(table, "family", SQLBuilder.OrderBy.DESC)
            SortingOrder.POSITION -> request.orderBy(table, "position", SQLBuilder.OrderBy.ASC)
            SortingOrder.PRICE_ASC -> request.orderBy(table, "price", SQLBuilder.OrderBy.ASC)
            SortingOrder.PRICE_DSC -> request.orderBy(table, "price", SQLBuilder.OrderBy.DESC)
            else -> request.orderBy(table, "name", SQLBuilder.OrderBy.ASC)
        }
        // The types are those of COLUMNS, followed by LONG for the category id (or NULL) in column
        // 65.
        return cacheManager.database().query(request, *COLUMNS.map { it.second }.toTypedArray(), DataType.LONG)
    }

    /**
     * Returns one row holding the counts of distinct collection ids and provider names, then the
     * minimum and maximum of x, y and z. SQL skips NULLs in these aggregates, so an empty table
     * gives counts of 0 and NULL bounds.
     */
    override fun searchStatistics(): DataResult = cacheManager.database().query(
        "SELECT COUNT(DISTINCT collection_id), COUNT(DISTINCT provider_name), MIN(x), MAX(x), MIN(y), MAX(y), MIN(z), MAX(z) FROM ${tableName()}",
        DataType.LONG, DataType.LONG,
        DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL, DataType.BIG_DECIMAL
    )

    override fun withoutStructures(): DataResult =
        debugRows("structure_id IS NULL AND predefined_project_id IS NULL")

    override fun withoutDefaultTheme(): DataResult =
        debugRows("dressing_id IS NOT NULL AND default_theme_id IS NULL")

    /**
     * With sellable, lists the furnitures flagged ecolix_sellable. Without it, lists the
     * furnitures that no row of ecolix_configuration_matching refers to, whatever their flag, so
     * the two lists are not complements of each other.
     */
    override fun ecolixFurnitures(sellable: Boolean): DataResult = debugRows(
        if (sellable) "ecolix_sellable = 1"
        else "NOT EXISTS (SELECT 1 FROM ecolix_configuration_matching m WHERE m.furniture_id = ${tableName()}._id)"
    )

    /**
     * Counts the accessory links of furnitureId; use closes the result, and a query that returns
     * no row gives 0.
     */
    override fun accessoryCount(furnitureId: Long): Long = cacheManager.database().query(
        SQLBuilder.create(100).selectCount(ACCESSORY_LINKS, "accessory_id", true)
            .from(ACCESSORY_LINKS)
            .whereLong(ACCESSORY_LINKS, "furniture_id", furnitureId),
        DataType.LONG
    ).use { if (it.moveToNext()) it.asLongOrZero(0) else 0L }

    /**
     * Shared by the checks above: condition is appended to the WHERE clause unchanged, and each
     * row gives id, name, reference and catalog id.
     */
    private fun debugRows(condition: String): DataResult = cacheManager.database().query(
        "SELECT _id, name, reference, catalog_id FROM ${tableName()} WHERE $condition",
        DataType.LONG, DataType.STRING, DataType.STRING, DataType.LONG
    )

    /**
     * Adds a lower bound with >= and an upper bound with <=, and an absent bound adds nothing.
     * toPlainString keeps the numbers out of exponent form, so 1E+3 is sent as 1000.
     */
    private fun between(request: SQLBuilder, column: String, min: Optional<java.math.BigDecimal>, max: Optional<java.math.BigDecimal>) {
        if (min.isPresent) request.whereInternal(tableName(), column, SQLBuilder.Operator.MORE_OR_EQUAL, min.get().toPlainString())
        if (max.isPresent) request.whereAny(listOf(SQLBuilder.Condition("${tableName()}.$column <= ?", listOf(max.get().toPlainString()))))
    }

    /**
     * A NULL minimum or maximum counts as no limit. With value 80, a row with width_min 60 and
     * width_max NULL matches, and one with width_min 90 does not. The value is bound once per ?
     * placeholder.
     */
    private fun within(request: SQLBuilder, dimension: String, value: Float) {
        request.whereAny(listOf(
            SQLBuilder.Condition(
                "(${tableName()}.${dimension}_min IS NULL OR ${tableName()}.${dimension}_min <= ?) AND " +
                    "(${tableName()}.${dimension}_max IS NULL OR ${tableName()}.${dimension}_max >= ?)",
                listOf(value.toString(), value.toString())
            )
        ))
    }

    /**
     * Wraps the escaped text in % wildcards so it matches anywhere in the column, for example
     * "oak" becomes "%oak%".
     */
    private fun like(text: String) = "%" + SQLBuilder.escapeStringForLike(text) + "%"

    /**
     * Decimal, float and double columns become REAL, the integer kinds including BOOLEAN become
     * INTEGER, and anything else becomes TEXT.
     */
    private fun sqlType(type: DataType) = when (type) {
        DataType.LONG, DataType.INT, DataType.BOOLEAN -> "INTEGER"
        DataType.BIG_DECIMAL, DataType.FLOAT, DataType.DOUBLE -> "REAL"
        else -> "TEXT"
    }

    companion object {
        private const val CATEGORY_LINKS = "furniture_category_links"
        private const val ACCESSORY_LINKS = "furniture_accessory_links"

        /**
         * These names are spliced into COLUMNS in this order, so moving one shifts every later
         * column, including ecolix_sellable at 60.
         */
        private val DIMENSIONS = listOf(
            "x", "y", "z", "x_overall", "y_overall", "z_overall", "left_excess", "front_excess",
            "up_excess", "diameter", "volume", "weight", "max_load"
        )
        private val PARAMETRICS = listOf(
            "depth_default", "depth_max", "depth_min", "height_default", "height_max", "height_min",
            "width_default", "width_max", "width_min", "door_maximum_size", "door_minimum_size"
        )

        /** Columns 0 to 64, in the order FurnitureData reads them. */
        private val COLUMNS: List<kotlin.Pair<String, DataType>> = listOf(
            "_id" to DataType.LONG,
            "reference" to DataType.STRING,
            "internal_reference" to DataType.STRING,
            "name" to DataType.STRING,
            "short_description" to DataType.STRING,
            "description" to DataType.STRING,
            "url" to DataType.STRING,
            "comments_number" to DataType.INT,
            "popularity" to DataType.FLOAT,
            "search_text" to DataType.STRING,
            "dressing_id" to DataType.LONG,
            "default_theme_id" to DataType.LONG,
            "assembly_id" to DataType.LONG,
            "collection_id" to DataType.LONG,
            "price" to DataType.BIG_DECIMAL,
            "ecotax" to DataType.BIG_DECIMAL,
            "symbols" to DataType.STRING,
        ) + DIMENSIONS.map { it to DataType.BIG_DECIMAL } + listOf(
            "size", "materials", "color", "provider_name", "family", "subfamily"
        ).map { it to DataType.STRING } + listOf(
            "parcel_count" to DataType.INT
        ) + PARAMETRICS.map { it to DataType.BIG_DECIMAL } + listOf(
            "workspace_x", "workspace_y", "workspace_z", "workspace_offset_x", "workspace_offset_y", "workspace_offset_z"
        ).map { it to DataType.FLOAT } + listOf(
            "position" to DataType.LONG,
            "collision_status" to DataType.STRING,
            "default_product_range_id" to DataType.LONG,
            "catalog_id" to DataType.LONG,
            "override_location_renaming" to DataType.BOOLEAN,
            "override_zone_renaming" to DataType.BOOLEAN,
            "ecolix_sellable" to DataType.BOOLEAN,
            "structure_id" to DataType.LONG,
            "is_room" to DataType.BOOLEAN,
            "predefined_project_id" to DataType.LONG,
            "display_price" to DataType.BOOLEAN,
        )
    }
}
