/*
 * Stores shades in a local SQL cache and answers shade searches against it. `create` builds the
 * `shades` table and a scratch table, `TempShadeTagLinks`. `add` turns each incoming API record
 * into a shades insert through `ShadeMapper`. `databaseResultFor` builds one SQL query from an
 * optional id, the part instance's compatibility, a `ShadeSearchOutput`, a request type and a sort
 * order. The scratch table is shared state: it is cleared and refilled at the start of every tag
 * search, then read by that same query. `deleteUnusedShades` prunes dressing links with no
 * furniture, then any shade left without a link.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.database.utils.SQLBuilder.JoinCondition
import com.talrerel.osmose.core.database.utils.SQLBuilder.Operator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider.ShadeRequestType
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider.ShadeRequestType.CLASSIC
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider.ShadeRequestType.FOR_COUNT
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider.ShadeRequestType.IDS_ONLY
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.enums.SortingOrder.FAMILY_ASC
import com.talrerel.osmose.core.model.enums.SortingOrder.FAMILY_DSC
import com.talrerel.osmose.core.model.enums.SortingOrder.NAME_ASC
import com.talrerel.osmose.core.model.enums.SortingOrder.NAME_DSC
import com.talrerel.osmose.core.model.enums.SortingOrder.POSITION
import com.talrerel.osmose.core.model.enums.SortingOrder.PRICE_ASC
import com.talrerel.osmose.core.model.enums.SortingOrder.PRICE_DSC
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable

class ShadeCache(cacheManager: CacheManager, dataLayer: DataLayer.DataLayerType?) :
  _BaseCache(cacheManager, dataLayer), ShadeProvider {

  /**
   * The twelve columns, in this order, line up one-to-one with the `DataType` array decoded for
   * CLASSIC results, so adding or reordering a column means updating that array too.
   */
  override fun create() {
    cacheManager.database()
      .execSQL(
        "CREATE TABLE shades (" +
          "_id INTEGER PRIMARY KEY," +
          "name VARCHAR," +
          "price REAL," +
          "catalog_id INTEGER," +
          "reference VARCHAR," +
          "internal_reference VARCHAR," +
          "surface REAL," +
          "unit VARCHAR," +
          "description VARCHAR," +
          "categories VARCHAR," +
          "position INTEGER," +
          "family TEXT " +
          ")"
      )
    cacheManager.database().execSQL("CREATE INDEX shades_catalog_id_idx ON shades(catalog_id ASC)")
    // Scratch table holding one row per (shade, tag group) matched by the current tag search;
    // `category` stores the group index.
    cacheManager.database().execSQL(
      "CREATE TABLE TempShadeTagLinks (" +
        "_id INTEGER PRIMARY KEY," +
        "shade_id INTEGER," +
        "category INTEGER " +
        ")"
    )
    // Serves the per-shade EXISTS subquery below, which filters and groups on `shade_id`.
    cacheManager.database().execSQL("CREATE INDEX TempShadeTagLinks_shade_id_idx ON TempShadeTagLinks(shade_id ASC)")
  }

  /**
   * Both the shades table and the scratch table are cleared, with `deleteTable` passed through
   * unchanged to each.
   */
  override fun emptyInternal(deleteTable: Boolean) {
    DBUtils.emptyTable(cacheManager.database(), tableName(), deleteTable)
    DBUtils.emptyTable(cacheManager.database(), "TempShadeTagLinks", deleteTable)
  }

  /**
   * The mapping is lazy: no record is converted until the returned `Flowable` is subscribed, and
   * each `APIContent` yields one `DBInsertList`.
   */
  override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
    return content.map(ShadeMapper)
  }

  /**
   * Shades declare no linked tables here; a new empty mutable list is returned on each call.
   */
  override fun linkedTables(): MutableList<Pair<String, String>> {
    return Lists.newArrayList()
  }

  override fun databaseResultFor(
    shadeId: Optional<Long>,
    target: Configuration,
    instance: PartInstance,
    shadeSearch: ShadeSearch.ShadeSearchOutput,
    requestType: ShadeRequestType,
    sorting: SortingOrder
  ): DataResult {
    // Tags come as groups, and a shade passes when it carries at least one tag from every group.
    // For example, groups [[1,2],[5]] keep shades tagged 1 or 2 that are also tagged 5.
    if (shadeSearch.hasTags()) {
      // One category per tag group: each matching shade gets a row per group it satisfies
      cacheManager.database().delete("TempShadeTagLinks", null)
      var subRequest: SQLBuilder? = null
      for (i in 0 until shadeSearch.tags().size) {
        val tags: List<Long> = shadeSearch.tags()[i]
        // Group i selects the distinct shade ids linked to any of its tags, and `withIndex(i)`
        // supplies the second value, which fills the `category` column.
        val tagsSearchRequest = SQLBuilder
          .create(60)
          .select("tag_links", true, "taggable_id")
          .withIndex(i)
          .from("tag_links")
          .whereString("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
          .whereIn("tag_links", "tag_id", tags)
        // The first group seeds the builder and later groups are unioned onto it, so a single
        // INSERT … SELECT fills the scratch table.
        if (subRequest == null) {
          subRequest = tagsSearchRequest
        } else {
          subRequest.union(tagsSearchRequest)
        }
      }
      // `subRequest` stays null only when `tags()` is empty, in which case nothing is inserted.
      if (subRequest != null) {
        cacheManager.database().execSQL(
          SQLBuilder.create(1000)
            .insert("TempShadeTagLinks", subRequest, "shade_id", "category")
        )
      }
    }
    val request = SQLBuilder.create(5000)
    // The select list must agree with the `columns` array chosen at the end: a distinct `_id`
    // count yields one LONG, all columns yield twelve, and ids-only yields one.
    if (requestType == FOR_COUNT) {
      request.selectCount(tableName(), "_id", true)
    } else if (requestType == CLASSIC) {
      request.select(tableName(), true)
    } else if (requestType == IDS_ONLY) {
      request.select(tableName(), true, "_id")
    } else {
      throw IllegalArgumentException("Unsupported request type : $requestType")
    }
    // Only shades linked to this instance's compatibility target (`zone_id`) and container
    // (`dressing_id`) can match.
    request.from(tableName())
      .innerJoin(
        JoinCondition("dressing_shade_link", "shade_id", tableName(), "_id")
          .whereLong("dressing_shade_link", "zone_id", instance.compatibility().targetId)
          .whereLong("dressing_shade_link", "dressing_id", instance.compatibility().containerId)
      )

    // Asking for items without categories takes precedence over any category list. NOT EXISTS
    // keeps shades that have no `shade_category_links` row at all.
    if (shadeSearch.onlyItemsWithoutCategories()) {
      request.whereNotExists(
        SQLBuilder.create(60)
          .select("shade_category_links", false, "shade_category_id")
          .from("shade_category_links")
          .whereColumnEquals("shade_category_links", "shade_id", tableName(), "_id")
      )
    } else if (shadeSearch.hasCategories(true)) {
      // Keeps shades linked to at least one of the requested category ids.
      request.innerJoin(
        JoinCondition("shade_category_links", "shade_id", tableName(), "_id")
          .whereIn("shade_category_links", "shade_category_id", shadeSearch.categoryIds(true))
      )
    }

    // Reads the rows written above. For example, with two groups, a shade with rows for categories
    // 0 and 1 reaches the required count of 2 and passes, while a shade matching only group 0
    // fails.
    if (shadeSearch.hasTags()) {
      request.whereExists(
        SQLBuilder.create(80)
          .select("TempShadeTagLinks", true, "category")
          .from("TempShadeTagLinks")
          .whereColumnEquals("TempShadeTagLinks", "shade_id", tableName(), "_id")
          .groupBy("TempShadeTagLinks", "shade_id")
          .havingCount(Operator.MORE_OR_EQUAL, shadeSearch.tags().size)
      )
    }

    // The text filter is appended as raw SQL, so `hasWhere` picks AND or WHERE. Setting it
    // afterwards makes the later id filter join with AND.
    if (shadeSearch.hasText()) {
      request
        .append(if (request.hasWhere) " AND" else " WHERE")
        .append("(")

      // The builder only collects two OR'd conditions, name matches the split text or reference
      // does; only those conditions are copied into the main request.
      val subRequest = SQLBuilder.create(100)
      subRequest
        .whereOr(
          SQLBuilder.WhereCondition.whereAnd()
            .whereLikeWithSplit(tableName(), "name", shadeSearch.text())
        )

      subRequest
        .whereOr(
          SQLBuilder.WhereCondition.whereAnd()
            .whereLikeWithSplit(tableName(), "reference", shadeSearch.text())
        )
      request
        .appendConditionsOf(subRequest)
        .append(")")

      request.hasWhere = true
    }

    // An id present narrows the result to that single shade, on top of every other filter.
    if (shadeId.isPresent) {
      request.whereLong(tableName(), "_id", shadeId.get())
    }

    // A count needs no ordering. Any sort order without a case here falls back to name ascending.
    if (requestType != FOR_COUNT) {
      when (sorting) {
        NAME_ASC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.ASC)
        NAME_DSC -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.DESC)
        FAMILY_DSC -> request.orderBy(tableName(), "family", SQLBuilder.OrderBy.DESC)
        FAMILY_ASC -> request.orderBy(tableName(), "family", SQLBuilder.OrderBy.ASC)
        POSITION -> request.orderBy(tableName(), "position", SQLBuilder.OrderBy.ASC)
        PRICE_DSC -> request.orderBy(tableName(), "price", SQLBuilder.OrderBy.DESC)
        PRICE_ASC -> request.orderBy(tableName(), "price", SQLBuilder.OrderBy.ASC)
        else -> request.orderBy(tableName(), "name", SQLBuilder.OrderBy.ASC)
      }
    }
    // Columns are decoded by position, so this array must follow the select list built above.
    val columns: Array<DataType> =
      if (requestType == CLASSIC) {
        arrayOf(
          DataType.LONG,
          DataType.STRING,
          DataType.BIG_DECIMAL,
          DataType.INT,
          DataType.STRING,
          DataType.STRING,
          DataType.BIG_DECIMAL,
          DataType.STRING,
          DataType.STRING,
          DataType.STRING,
          DataType.LONG,
          DataType.STRING
        )
      } else if (requestType == FOR_COUNT || requestType == IDS_ONLY) {
        arrayOf(DataType.LONG)
      } else {
        throw IllegalArgumentException("Unsupported request type : $requestType")
      }
    return cacheManager.database().query(request, *columns)
  }

  override fun tableName(): String = "shades"

  /**
   * Link rows are pruned before shades, so a shade that loses its last link in this call is also
   * deleted by the final step.
   */
  override fun deleteUnusedShades() {
    // The LEFT OUTER JOIN with a null furniture id finds link rows whose `dressing_id` has no
    // furniture.
    var unlinkedCandidates = SQLBuilder.create(200)
      .select("dressing_shade_link", true, "_id")
      .from("dressing_shade_link").leftOuterJoin(
        JoinCondition("furnitures", "dressing_id", "dressing_shade_link", "dressing_id")
      )
      .whereLong("furnitures", "_id", null)
    DBUtils.deleteFromRequest(cacheManager.database(), "dressing_shade_link", unlinkedCandidates)
    // Configurations tied to a dressing with no furniture are pruned the same way.
    unlinkedCandidates = SQLBuilder.create(200)
      .select("dressing_configuration", true, "_id")
      .from("dressing_configuration").leftOuterJoin(
        JoinCondition("furnitures", "dressing_id", "dressing_configuration", "dressing_id")
      )
      .whereLong("furnitures", "_id", null)
    DBUtils.deleteFromRequest(cacheManager.database(), "dressing_configuration", unlinkedCandidates)

    // Shades with no remaining `dressing_shade_link` row are deleted.
    unlinkedCandidates = SQLBuilder.create(200)
      .select("shades", true, "_id")
      .from("shades").leftOuterJoin(
        JoinCondition("dressing_shade_link", "shade_id", "shades", "_id")
      )
      .whereLong("dressing_shade_link", "_id", null)
    DBUtils.deleteFromRequest(cacheManager.database(), "shades", unlinkedCandidates)
  }

  /** The server tags linked to the given shade, with their catalog. */
  fun tagsOf(shadeId: Long): List<ServerTag> {
    // The EXISTS subquery returns each tag at most once, even if it is linked to the shade several
    // times.
    val request = SQLBuilder.create(300)
      .select("tags", false, "_id", "name", "catalog_id", "position")
      .from("tags")
      .whereExists(
        SQLBuilder.create(150)
          .select("tag_links", false, "_id")
          .from("tag_links")
          .whereColumnEquals("tag_links", "tag_id", "tags", "_id")
          .whereString("tag_links", "taggable_type", Taggable.TaggableType.SHADES.dbValue)
          .whereLong("tag_links", "taggable_id", shadeId)
      )
    val tags = Lists.newArrayList<ServerTag>()
    // `use` closes the result after reading. Missing values become 0 or an empty string. Each
    // row's catalog is resolved at once through `DataLayer.catalogs()` by its id.
    cacheManager.database().query(request, DataType.LONG, DataType.STRING, DataType.LONG, DataType.INT).use {
      while (it.moveToNext()) {
        tags.add(ServerTag(it.asLongOrZero(0), it.asStringOrEmpty(1), DataLayer.catalogs().getCatalogNow(it.asLongOrZero(2)), it.asIntOrZero(3)))
      }
    }
    return tags
  }
}
