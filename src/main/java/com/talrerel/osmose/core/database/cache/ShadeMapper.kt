/*
 * Converts one shade record from the API into a one-row insert for the `shades` table. Ids, the
 * internal reference, surface and position are read from the record itself. Name, price,
 * reference, description, unit, categories and family are read from its translations, obtained in
 * the scope of `_BaseCache`. The column names must match the table that `ShadeCache.create`
 * builds.
 */
package com.talrerel.osmose.core.database.cache

import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import io.reactivex.functions.Function

internal object ShadeMapper : Function<APIContent, DBInsertList> {
  @Throws(Exception::class)
  override fun apply(dbShade: APIContent): DBInsertList {
    val shadeInsert = DBInsert()
    val helpers = ArrayList<DBInsert>()
    val translation = with(_BaseCache) { dbShade.translations() }

    shadeInsert.put("_id", dbShade.asLongOrNull("id"))
    shadeInsert.put("name", translation.asStringOrNull("name"))
    // A missing price is stored as 0, while a missing surface stays null; position likewise
    // defaults to 0.
    shadeInsert.put("price", translation.asDoubleOrZero("price"))
    shadeInsert.put("catalog_id", dbShade.asLongOrNull("catalog_id"))
    shadeInsert.put("reference", translation.asStringOrNull("reference"))
    shadeInsert.put("internal_reference", dbShade.asStringOrNull("internal_reference"))
    shadeInsert.put("description", translation.asStringOrNull("description"))
    shadeInsert.put("surface", dbShade.asDoubleOrNull("surface"))
    shadeInsert.put("unit", translation.asStringOrNull("unit"))
    shadeInsert.put("categories", translation.asStringOrNull("categories"))
    shadeInsert.put("position", dbShade.asLongOrZero("position"))
    shadeInsert.put("family", translation.asStringOrNull("family"))

    helpers.add(shadeInsert)
    // The list always holds exactly one insert, aimed at the shades table.
    return DBInsertList("shades", helpers)
  }
}
