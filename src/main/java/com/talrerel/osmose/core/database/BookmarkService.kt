package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.cache.factory.CacheExternalInterface
import com.talrerel.osmose.core.database.cache.ShadeCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.storage.BookmarkStorage
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Company
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.enums.documents.FileableType
import com.talrerel.osmose.core.cache.DataLayer

/**
 * What the download and the screens reach of the databases through one name.
 */
object BookmarkService {
    /** The catalog cache, as the download fills and empties it. */
    @JvmStatic
    val cacheExternalInterface: CacheExternalInterface
        get() = Database.cache()

    @JvmStatic
    fun getInstance(): BookmarkService = this

    /** The furniture ids the user bookmarked, in the local database. */
    @JvmStatic
    fun bookmarkStorage(): BookmarkStorage = Database.storage().bookmarks()

    /** The shades' cache, which reads the server tags of a shade. */
    @JvmStatic
    fun serverTagService(): ShadeCache = Database.cache().getCache(CacheManager.Cache.SHADES) as ShadeCache

    /** The company of the catalog, null without catalog or when the company is not downloaded. */
    fun getCompany(catalog: Catalog?): Company? {
        if (catalog == null) return null
        val request = SQLBuilder.create(60).select("companies", false, "_id", "name").from("companies")
            .whereLong("companies", "_id", catalog.companyId().toLong())
        return Database.cache().database().query(request, DBResult.DataType.LONG, DBResult.DataType.STRING).use {
            if (it.moveToNext()) Company(it.asLongOrZero(0), it.asStringOrEmpty(1)) else null
        }
    }

    fun getCompany(category: Category): Company? = getCompany(category.catalog())

    /** The photos of a trend, from its documents, in their order. */
    fun photosOf(trendId: Long): List<Photo> =
        DataLayer.documentData().getDocuments(setOf("photo"), setOf(trendId), FileableType.FILEABLE_TYPE_TREND)
            .filter { it.url().isPresent }.map { Photo(it) }.sorted()
}
