/*
 * Base class for database-backed caches. Emptying a cache also invalidates its associated data
 * layer, and the hooks around adding data complete immediately unless a subclass overrides them.
 * The upgrade check decides from the old database version whether a clean upgrade is ruled out.
 * TranslationInfo reads an item's field in the catalog's preferred or fallback language when that
 * language translates the key, and otherwise from the item itself. The companion builds a
 * TranslationInfo from an item's "translations" map.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.database.DatabaseInterface
import com.talrerel.osmose.core.database.cache.manager.CacheInterface
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataLayer.DataLayerType
import com.talrerel.osmose.core.util.FileNameSanitizer
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice
import io.reactivex.Completable
import java.io.File
import java.io.Serializable
import java.util.Locale

abstract class _BaseCache internal constructor(
    protected val cacheManager: CacheManager,
    private val associatedDataLayer: DataLayerType?
) : CacheInterface {

    /** The cache database the rows are written to and read from. */
    protected val database: DatabaseInterface
        get() = cacheManager.database()

    /**
     * Subclasses raise this to require newer databases; noCleanUpgrade never uses a value below
     * 96.
     */
    protected open fun versionAcceptingCleanUpgrade(): Int {
        return 117
    }

    internal fun executeInTransaction(
        action: () -> Unit
    ) {
        cacheManager.executeInTransaction(action)
    }

    fun empty(deleteTable: Boolean) {
        emptyInternal(deleteTable)
        // Runs after the rows are removed, so the associated data layer is invalidated once the
        // cache is already empty.
        invalidate()
    }

    fun emptyForRetry() {
        emptyInternalForRetry()
        invalidate()
    }

    fun noCleanUpgrade(oldDatabaseVersion: Int): Boolean {
        // With the default 117, an old version of 100 gives 117 > 100, which is true, so there is
        // no clean upgrade; an old version of 117 or higher gives false.
        return Math.max(96, versionAcceptingCleanUpgrade()) > oldDatabaseVersion
    }

    final override fun invalidate() {
        // Does nothing when there is no associated layer type or when forType yields null for it.
        associatedDataLayer?.let { DataLayer.forType(it)?.invalidate() }
    }

    override open fun beforeAdd(
        apiMode: ApiMode,
        isRetryOrResume: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable {
        return Completable.complete()
    }

    override open fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable {
        return Completable.complete()
    }

    open fun prepareForUpdate(isRetry: Boolean, isDiff: Boolean) {
        // A full, non-diff update clears the rows but keeps the table; a diff update keeps the
        // existing rows. isRetry is not used here.
        if (!isDiff) empty(false)
    }

    /**
     * By default a retry clears the rows the same way as empty(false).
     */
    protected open fun emptyInternalForRetry() = emptyInternal(false)

    protected abstract fun emptyInternal(deleteTable: Boolean)

    /** The column holding each row's server id, the ids the server's to_remove call is asked about. */
    open fun serverIdColumn(): String = "_id"

    /**
     * By default no files go with the given ids, so the result is a new empty list.
     */
    override open fun filesToDelete(ids: List<Long>): List<File> = Lists.newArrayList<File>()

    /**
     * Null means no table is named to keep on a clean upgrade.
     */
    open fun tableToKeepOnCleanUpgrade(): String? = null

    class TranslationInfo internal constructor(
        private val translationChoice: TranslationChoice,
        private val itemData: APIContent,
        private val translationData: APIContent,
        private val apiContentPerLanguage: Map<String, APIContent>

    ) : Serializable {

        /**
         * Each accessor stores its key here before calling apiContent, because choosenLanguage
         * reads it to test whether a language translates that key.
         */
        private lateinit var keyToSearch: String

        fun asStringOrEmpty(key: String): String {
            keyToSearch = key
            // Falls back to "" both when the chosen language has no content entry and when the
            // field is missing.
            return apiContent()
                ?.asStringOrEmpty(keyToSearch)
                ?: ""
        }

        fun asStringOrNull(key: String): String? {
            keyToSearch = key
            return apiContent()?.asStringOrNull(keyToSearch)
        }

        fun asDoubleOrNull(key: String): Double? {
            keyToSearch = key
            return apiContent()?.asDoubleOrNull(keyToSearch)
        }

        fun asDoubleOrZero(key: String): Double {
            keyToSearch = key
            // Gives 0.0 when there is no content to read from.
            return apiContent()?.asDoubleOrZero(keyToSearch) ?: 0.0
        }

        private fun apiContent(): APIContent? {
            val language = choosenLanguage()
            if (language != null) {
                // If the chosen language has no entry in the map, the result is null and the
                // callers return their empty or null defaults.
                return apiContentPerLanguage[language]
            }
            // If neither language translates the key, the untranslated item data is read.
            return itemData
        }

        // Preferred language first, then fallback, only if it has a translation for the searched key
        private fun choosenLanguage(): String? {
            translationChoice.also { tc ->
                if (tc.hasPreferredLanguage()) {
                    translationData.asMap<Any>(tc.preferredLanguage())
                        .also {
                            if (it.containsKey(keyToSearch))
                                return tc.preferredLanguage()
                        }
                }
                if (tc.hasFallbackLanguage()) {
                    translationData.asMap<Any>(tc.fallbackLanguage())
                        .also {
                            if (it.containsKey(keyToSearch))
                                return tc.fallbackLanguage()
                        }
                }
            }
            return null
        }
    }

    companion object {

        @JvmStatic
        fun toSearchCompatible(input: String?) =
            input?.let { FileNameSanitizer.sanitize(it.toLowerCase(Locale.ENGLISH)) }

        fun APIContent.translations(
            translation: TranslationChoice? = null,
            useMainCatalog: Boolean = false
        ): TranslationInfo {
            // An explicit choice wins. Otherwise the flag picks the main catalog, or the catalog
            // named by the item's catalog_id. A missing catalog_id throws
            // IllegalArgumentException, and a null main catalog fails at the !!.
            val translationChoice = translation
                ?: if (useMainCatalog)
                    DataLayer.catalogs().mainCatalog(false)!!.translationChoice()
                else
                    DataLayer.catalogs()
                        .getCatalogNow(
                            asLongOrNull("catalog_id")
                                ?: throw IllegalArgumentException("Cannot ready catalog id !")
                        ).translationChoice()
            // The item's "translations" map, keyed by language, serves both the per-key lookups
            // and the per-language content.
            return APIContent(asMap("translations"), false)
                .let {
                    TranslationInfo(
                        translationChoice = translationChoice,
                        itemData = this,
                        translationData = it,
                        apiContentPerLanguage = it.readTranslations()
                    )
                }
        }

        private fun APIContent.readTranslations(): Map<String, APIContent> {
            return Maps.newHashMap<String, APIContent>().also {
                val rawData = this
                // Builds one APIContent for each language key found in the translations map.
                for (key: String in rawData.values.keys) {
                    val data = APIContent(rawData.asMap(key), false)
                    it[key] = data
                }
            }
        }
    }
}
