/*
 * Stores the dressing themes sent by the server in the themes table and answers the theme queries
 * made for one dressing. add maps each server item to one row. fetch builds a single SELECT on one
 * dressing's themes: the mode sets its shape (full rows, a count or bare ids), and optional
 * filters then narrow it by theme id, default flag, search text, shade categories and tags. The
 * category and tag filters reach the shades through theme_links rows, using EXISTS subqueries that
 * start from linkedShades. emptyThemes and fetchShadeInfo are smaller reads over the same table.
 */
package com.talrerel.osmose.core.database.cache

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
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeProvider
import com.talrerel.osmose.core.datalayer.providers.cache.DressingThemeProvider.Mode
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.google.common.base.Optional

/**
 * Cache for the themes of dressings: a theme is a named set of shades (its theme_links) offered
 * for the furnitures of one dressing.
 */
class ThemeCache(cacheManager: CacheManager) : _BaseCache(cacheManager, DataLayer.DataLayerType.DRESSING_THEMES), DressingThemeProvider {

    override fun tableName() = "themes"

    override fun create() {
        cacheManager.database().execSQL(
            "CREATE TABLE ${tableName()} (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE, name TEXT, reference TEXT, price REAL, " +
                "is_default INTEGER, dressing_id INTEGER, position INTEGER, catalog_id INTEGER)"
        )
        // fetch and fetchShadeInfo both filter on dressing_id, so this index serves every query of
        // this class except emptyThemes.
        cacheManager.database().execSQL("CREATE INDEX ${tableName()}_dressing_id_idx ON ${tableName()}(dressing_id ASC)")
    }

    override fun emptyInternal(deleteTable: Boolean) = DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> = content.map { theme ->
        val insert = DBInsert()
        insert.put("_id", theme.asLongOrNull("id"))
        // name and reference fall back to empty strings, so they are never null from this path.
        // price stays null when absent, and a missing position becomes 0.
        insert.put("name", theme.asStringOrEmpty("name"))
        insert.put("reference", theme.asStringOrEmpty("reference"))
        insert.put("price", theme.asDoubleOrNull("price"))
        insert.put("is_default", theme.asBoolOrFalse("is_default"))
        insert.put("dressing_id", theme.asLongOrNull("dressing_id"))
        insert.put("position", theme.asLongOrZero("position"))
        insert.put("catalog_id", theme.asLongOrNull("catalog_id"))
        DBInsertList(tableName(), Lists.newArrayList(insert))
    }

    override fun linkedTables(): List<Pair<String, String>> = Lists.newArrayList()

    /**
     * Each returned row is the id, name and dressing of a theme with no theme_links row at all,
     * that is, a theme linked to no shade.
     */
    override fun emptyThemes(): DataResult = cacheManager.database().query(
        SQLBuilder.create(300).select(tableName(), false, "_id", "name", "dressing_id").from(tableName())
            .whereNotExists(
                SQLBuilder.create(100).selectNumber(1, false).from("theme_links")
                    .whereColumnEquals("theme_links", "theme_id", tableName(), "_id")
            ),
        DataType.LONG, DataType.STRING, DataType.LONG
    )

    override fun fetch(
        themeId: Optional<Long>,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        onlyDefault: Boolean,
        mode: Mode,
        sorting: SortingOrder
    ): DataResult {
        val table = tableName()
        val request = SQLBuilder.create(1000)
        // The mode only changes the select list, and every filter below is applied in all three
        // modes. FOR_COUNT therefore counts the same themes that CLASSIC would list, and IDS_ONLY
        // returns their ids.
        when (mode) {
            Mode.CLASSIC -> request.select(table, false, "_id", "name", "reference", "price", "is_default", "dressing_id", "position")
            Mode.FOR_COUNT -> request.selectCount(table, "_id", true)
            Mode.IDS_ONLY -> request.select(table, false, "_id")
        }
        // Every query is limited to one dressing. The later where calls add further conditions to
        // this one.
        request.from(table).whereLong(table, "dressing_id", dressingId)
        // With an absent themeId the query covers all themes of the dressing. A present one
        // narrows it to that theme, which must still belong to dressingId or nothing comes back.
        if (themeId.isPresent) request.whereLong(table, "_id", themeId.get())
        if (onlyDefault) request.whereBoolean(table, "is_default", true)
        // The search is on the theme's name and reference, and on the categories and tags of the
        // shades it links.
        if (search.hasText()) {
            // The text matches a theme when either its name or its reference matches. Each column
            // gets the whole search text through whereLikeWithSplit.
            val text = SQLBuilder.create(100)
                .whereOr(SQLBuilder.WhereCondition.whereAnd().whereLikeWithSplit(table, "name", search.text()))
                .whereOr(SQLBuilder.WhereCondition.whereAnd().whereLikeWithSplit(table, "reference", search.text()))
            // The text conditions are built on a separate builder and copied in inside parentheses
            // so that their OR stays grouped. Without the parentheses, "dressing AND name OR
            // reference" would let a reference match pass for any dressing.
            request.append(" AND (").appendConditionsOf(text).append(")")
        }
        // The without-categories option takes precedence over a category list, which is then
        // ignored. A theme passes if at least one of its linked shades has no shade_category_links
        // row.
        if (search.onlyItemsWithoutCategories()) {
            request.whereExists(linkedShades().whereNotExists(
                SQLBuilder.create(100).selectNumber(1, false).from("shade_category_links")
                    .whereColumnEquals("shade_category_links", "shade_id", "theme_links", "shade_id")
            ))
        } else if (search.hasCategories(true)) {
            // Otherwise a theme passes when at least one linked shade belongs to one of
            // search.categoryIds(true). The join's IN accepts any of the ids.
            request.whereExists(linkedShades().innerJoin(
                SQLBuilder.JoinCondition("shade_category_links", "shade_id", "theme_links", "shade_id")
                    .whereIn("shade_category_links", "shade_category_id", search.categoryIds(true))
            ))
        }
        if (search.hasTags()) {
            // Each tag group adds its own EXISTS, so groups combine with AND while the tags inside
            // a group combine with OR. Example: for groups [1, 2] and [3], a theme passes if some
            // shade carries tag 1 or 2 and some shade, possibly a different one, carries tag 3.
            for (tags in search.tags()) {
                request.whereExists(linkedShades().innerJoin(
                    SQLBuilder.JoinCondition("tag_links", "taggable_id", "theme_links", "shade_id")
                        .whereEquals("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
                        .whereIn("tag_links", "tag_id", tags)
                ))
            }
        }
        // A count query gets no ORDER BY, since the order of its single row does not matter.
        if (mode != Mode.FOR_COUNT) {
            // NAME_ASC and every order not listed here fall into the else branch, which sorts by
            // name ascending.
            when (sorting) {
                SortingOrder.NAME_DSC -> request.orderBy(table, "name", SQLBuilder.OrderBy.DESC)
                SortingOrder.POSITION -> request.orderBy(table, "position", SQLBuilder.OrderBy.ASC)
                SortingOrder.PRICE_ASC -> request.orderBy(table, "price", SQLBuilder.OrderBy.ASC)
                SortingOrder.PRICE_DSC -> request.orderBy(table, "price", SQLBuilder.OrderBy.DESC)
                else -> request.orderBy(table, "name", SQLBuilder.OrderBy.ASC)
            }
        }
        // Only CLASSIC reads seven typed columns, matching the CLASSIC select list above. The
        // count and id modes both read a single LONG column.
        return if (mode == Mode.CLASSIC) {
            cacheManager.database().query(request, DataType.LONG, DataType.STRING, DataType.STRING, DataType.BIG_DECIMAL,
                DataType.BOOLEAN, DataType.LONG, DataType.LONG)
        } else {
            cacheManager.database().query(request, DataType.LONG)
        }
    }

    /** The links of the theme row being filtered, for an EXISTS on its shades. */
    private fun linkedShades(): SQLBuilder = SQLBuilder.create(300).selectNumber(1, false).from("theme_links")
        .whereColumnEquals("theme_links", "theme_id", tableName(), "_id")

    /**
     * Always returns one row: the number of themes the dressing has, and the highest theme price
     * among them. For a dressing with no theme, SQL gives a count of 0 and a NULL maximum.
     */
    override fun fetchShadeInfo(dressingId: Long): DataResult = cacheManager.database().query(
        SQLBuilder.create(200).append("SELECT COUNT(${tableName()}._id), MAX(${tableName()}.price)").from(tableName())
            .whereLong(tableName(), "dressing_id", dressingId),
        DataType.LONG, DataType.INT
    )
}
