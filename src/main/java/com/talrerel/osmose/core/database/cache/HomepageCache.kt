/*
 * Stores homepages and their shortcuts in two SQLite tables and rebuilds HomePage objects from
 * those tables. On the write side, ContentToDbInserts turns each API payload into insert batches
 * for the tables that create() defines. On the read side, getHomepagesFromDbInternal builds each
 * homepage, and fillHomepage and extractShortcut attach its shortcuts; each built object is passed
 * to DataLayer.instance().add. HomepagesOnSubscribe streams the loaded list to an Rx subscriber.
 * emptyInternal clears both tables, and linkedTables ties shortcuts to homepages through
 * homepage_id.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.HomePage
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.enums.PhotoStyle
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Function

internal class HomepageCache(cacheManager: CacheManager) : _BaseCache(cacheManager, null) {

    /**
     * Turns one homepage payload into exactly two DBInsertList batches: one homepages row, plus
     * one homepage_shortcuts row for each entry of the shortcuts list.
     */
    private object ContentToDbInserts : Function<APIContent, Flowable<DBInsertList>> {
        override fun apply(homepage: APIContent): Flowable<DBInsertList> {
            val homepageInserts = ArrayList<DBInsert>()
            val shortcutInserts = ArrayList<DBInsert>()

            val pageInsert = DBInsert()
            pageInsert.put("_id", homepage.asLongOrNull("id"))
            // The position falls back to zero when it is absent, while id and name are stored as
            // null.
            pageInsert.put("position", homepage.asLongOrZero("position"))
            pageInsert.put("name", homepage.asStringOrNull("name"))
            homepageInserts.add(pageInsert)

            for (subMap in homepage.asMapList<Any>("shortcuts")) {
                val insert = DBInsert()
                val content = APIContent(subMap, false)
                // Title and subtitle come from the translated view of the shortcut, while ids and
                // foreign keys are read from the raw map.
                val translationInfo = with(_BaseCache) { content.translations(useMainCatalog = true) }

                insert.put("_id", content.asLongOrNull("id"))
                insert.put("title", translationInfo.asStringOrNull("title"))
                insert.put("subtitle", translationInfo.asStringOrNull("subtitle"))
                // A missing policy falls back to FIT_CENTER's server value, and the string passes
                // through PhotoStyle.safeFromValue before it is stored.
                insert.put("photo_scale_policy",
                    PhotoStyle.safeFromValue(content.asStringWithDefault("photo_scale_policy", PhotoStyle.FIT_CENTER.serverValue())).serverValue()
                )
                insert.put("homepage_id", content.asLongOrNull("homepage_id"))
                insert.put("category_id", content.asLongOrNull("category_id"))

                shortcutInserts.add(insert)
            }

            // The homepages batch is emitted before the shortcuts batch.
            return Flowable.fromArray(
                DBInsertList("homepages", homepageInserts),
                DBInsertList("homepage_shortcuts", shortcutInserts)
            )
        }
    }

    override fun create() {
        // The readers below fetch columns by index, so the column order here must match the
        // DataType lists they pass to query.
        cacheManager.database().execSQL("CREATE TABLE homepages (_id INTEGER PRIMARY KEY,position INTEGER,name VARCHAR )")
        cacheManager.database().execSQL("CREATE TABLE homepage_shortcuts (_id INTEGER PRIMARY KEY,title VARCHAR,subtitle VARCHAR,photo_scale_policy VARCHAR,homepage_id INTEGER,category_id INTEGER )")
        // The homepage_id index serves the per-homepage shortcut lookup in fillHomepage.
        cacheManager.database().execSQL("CREATE INDEX homepage_shortcuts_homepage_id_idx ON homepage_shortcuts(homepage_id ASC)")
        cacheManager.database().execSQL("CREATE INDEX homepage_shortcuts_category_id_idx ON homepage_shortcuts(category_id ASC)")
    }

    override fun tableName() = "homepages"

    override fun emptyInternal(deleteTable: Boolean) {
        DBUtils.emptyTable(cacheManager.database(), "homepages", deleteTable)
        DBUtils.emptyTable(cacheManager.database(), "homepage_shortcuts", deleteTable)
    }

    override fun add(call: ApiCall, content: Flowable<APIContent>): Flowable<DBInsertList> {
        // Each emitted payload expands into its pair of insert batches.
        return content.flatMap(ContentToDbInserts)
    }

    override fun linkedTables(): List<Pair<String, String>> {
        val linked = Lists.newArrayList<Pair<String, String>>()
        // Each pair names a dependent table and the column in it that refers to homepages.
        linked.add(Pair("homepage_shortcuts", "homepage_id"))
        return linked
    }

    /**
     * Registers the homepage and then attaches shortcuts read from the rows whose homepage_id
     * equals its id.
     */
    private fun fillHomepage(homepage: HomePage) {
        DataLayer.instance().add(homepage)
        val id = homepage.id()

        cacheManager.database().query(
            SQLBuilder.create(100)
                .select("homepage_shortcuts", false)
                .from("homepage_shortcuts")
                .whereLong("homepage_shortcuts", "homepage_id", id),
            DBResult.DataType.LONG,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.STRING,
            DBResult.DataType.INT,
            DBResult.DataType.INT
        ).use { d ->
            val tempData = HomePageShortcut.HomepageShortcutTempData()

            // At most three shortcuts are attached to a homepage
            var i = 0
            // The counter caps the loop at three shortcuts even when more rows match.
            while (d.moveToNext() && i < 3) {
                // One temp-data object is refilled for every row and then handed to the
                // HomePageShortcut constructor.
                val shortcut = extractShortcut(d, tempData)
                homepage.addShortcut(shortcut)
                i++
            }
        }
    }

    /**
     * Copies one cursor row into the temp data, derives the shortcut type from a marker in the
     * subtitle, strips that marker, then builds the shortcut and registers it.
     */
    private fun extractShortcut(d: DBResult, data: HomePageShortcut.HomepageShortcutTempData): HomePageShortcut {
        data.id = d.asLongOrZero(0)
        data.title = d.asStringOrEmpty(1)
        data.subtitle = d.asStringOrEmpty(2)
        // An empty stored style falls back to FIT_CENTER; any other value goes through
        // PhotoStyle.fromValue.
        data.photoStyle = d.asStringOrEmpty(3)
            .let { if (it.isEmpty()) PhotoStyle.FIT_CENTER else PhotoStyle.fromValue(it) }
        // Both foreign keys are read as Int and widened to Long, and they stay null when the
        // column is null.
        data.homepageId = d.asIntOrNull(4)?.toLong()
        data.categoryId = d.asIntOrNull(5)?.toLong()
        // The shortcut type is encoded as a marker inside the subtitle
        when {
            data.subtitle.contains("[a4]") -> {
                data.subtitle = data.subtitle.replace("[a4]", "")
                data.shortcutType = HomePageShortcut.ShortcutType.WHITEPAGE
            }
            data.subtitle.contains("[ar]") -> {
                data.subtitle = data.subtitle.replace("[ar]", "")
                data.shortcutType = HomePageShortcut.ShortcutType.AR
            }
            data.subtitle.contains("[ext_category]") -> {
                data.subtitle = data.subtitle.replace("[ext_category]", "")
                // For example, "[ext_category]abc" sets itemRef to "abc" and then clears the
                // subtitle.
                data.itemRef = data.subtitle
                data.shortcutType = HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY
                data.subtitle = ""
            }
            data.subtitle.contains("[furniture]") -> {
                data.subtitle = data.subtitle.replace("[furniture]", "")
                try {
                    // For example, "[furniture]42" gives categoryId 42 and type FURNITURE;
                    // "[furniture]x" fails to parse, so the type becomes CATEGORY and categoryId
                    // keeps its column value. The subtitle is cleared in both cases.
                    data.categoryId = java.lang.Long.parseLong(data.subtitle)
                    data.shortcutType = HomePageShortcut.ShortcutType.FURNITURE
                } catch (e: NumberFormatException) {
                    data.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
                }

                data.subtitle = ""
            }
            data.subtitle.contains("[nextpage]") -> {
                data.subtitle = data.subtitle.replace("[nextpage]", "")
                data.shortcutType = HomePageShortcut.ShortcutType.NEXT_PAGE
            }
            data.subtitle.contains("[qr_codes]") -> {
                data.subtitle = data.subtitle.replace("[qr_codes]", "")
                data.shortcutType = HomePageShortcut.ShortcutType.QR_CODES
            }
            else -> data.shortcutType = HomePageShortcut.ShortcutType.CATEGORY
        }

        val shortcut = HomePageShortcut(data)
        DataLayer.instance().add(shortcut)

        return shortcut
    }

    /**
     * With a null id, every homepage is returned; otherwise only the row whose _id matches is
     * returned, so the list has at most that one entry.
     */
    fun getHomepagesFromDbInternal(homepageId: Long? = null): List<HomePage> {
        val rv = Lists.newArrayList<HomePage>()

        val query = SQLBuilder.create(40)
            .select("homepages", false)
            .from("homepages")

        homepageId?.let { query.whereLong("homepages", "_id", it)}

        cacheManager.database().query(
            query,
            DBResult.DataType.LONG,
            DBResult.DataType.LONG,
            DBResult.DataType.STRING
        ).use { d ->
            while (d.moveToNext()) {
                // The columns are _id, position and name, and null values become 0, 0 and the
                // empty string.
                val homepage = HomePage(d.asLongOrZero(0), d.asLongOrZero(1), d.asStringOrEmpty(2))
                // Shortcuts are attached before the homepage is added to the result.
                fillHomepage(homepage)
                rv.add(homepage)
            }
        }

        return rv
    }

    /**
     * Loads the whole list on subscribe, emits each homepage until the subscriber cancels, and
     * routes any exception from loading or emitting to onError.
     */
    class HomepagesOnSubscribe(private val homepageCache: HomepageCache) : FlowableOnSubscribe<HomePage> {
        override fun subscribe(subscriber: FlowableEmitter<HomePage>) {
            try {
                for (homepage in homepageCache.getHomepagesFromDbInternal()) {
                    if (subscriber.isCancelled) break
                    subscriber.onNext(homepage)
                }

                // Completion is skipped once the subscriber has cancelled.
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }
    }
}
