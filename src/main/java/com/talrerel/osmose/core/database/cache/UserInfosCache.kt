/*
 * Keeps one row of facts about the current user in the user_infos table and hands it back through
 * result(). Before an update, beforeAdd clears the stored database state and prepares every cache
 * for the update in one transaction. add maps each API element to an insert with the fixed key 1,
 * using the API id plus values read from local app state. afterAdd then runs UserIdChangeAction,
 * which passes the data layer's noCache value to setUserInfo.
 */
package com.talrerel.osmose.core.database.cache

import com.google.common.collect.Lists
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.cache.factory.DBStateManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.cached.UserInfosData
import com.talrerel.osmose.core.datalayer.providers.cache.UserInfoProvider
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.functions.Action
import io.reactivex.functions.Function

/**
 * Fetcher and provider of user informations.
 */
class UserInfosCache(
    cacheManager: CacheManager,
    dataLayer: DataLayer.DataLayerType?
) : _BaseCache(cacheManager, dataLayer), UserInfoProvider {

    override fun versionAcceptingCleanUpgrade(): Int = 112

    /**
     * Paired with versionAcceptingCleanUpgrade above, this names user_infos as the table the base
     * class keeps on a clean upgrade.
     */
    override fun tableToKeepOnCleanUpgrade(): String? = "user_infos"

    override fun create() {
        // The mapper always writes _id 1, so every insert targets the same primary key.
        cacheManager.database().execSQL(
            "CREATE TABLE user_infos ("
                + "_id INTEGER PRIMARY KEY,"
                + "server_id INTEGER,"
                + "autolog_email TEXT,"
                + "language TEXT,"
                + "is_preview_mode BOOLEAN "
                + ")"
        )
    }

    override fun emptyInternal(deleteTable: Boolean) {
        DBUtils.emptyTable(cacheManager.database(), "user_infos", deleteTable)
    }

    override fun beforeAdd(
        apiMode: ApiMode,
        isRetryOrResume: Boolean,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable {
        return Completable.fromAction {
            // The transaction groups the state clear and the preparation of all caches, so they
            // commit or fail together.
            executeInTransaction {
                DBStateManager.clear(cacheManager.database())
                // The loop covers every Cache value, this one included. The !! throws if
                // serverDiffConfiguration has no entry for a cache, and the Completable then fails
                // with that error.
                CacheManager.Cache.values().forEach { cache ->
                    cacheManager
                        .getCache(cache)
                        .prepareForUpdate(
                            isRetryOrResume,
                            serverDiffConfiguration[cache]!!
                        )
                }
            }
        }
    }

    /**
     * Each element is mapped on its own and yields a one-row DBInsertList.
     */
    override fun add(
        call: ApiCall,
        content: Flowable<APIContent>
    ): Flowable<DBInsertList> = content.map(UserInfoMapper)

    override fun afterAdd(
        apiMode: ApiMode,
        serverDiffConfiguration: Map<CacheManager.Cache, Boolean>
    ): Completable {
        // This runs only after the inserts have completed, so the data layer can read the row just
        // written.
        return Completable.fromAction(UserIdChangeAction)
    }

    override fun linkedTables(): MutableList<Pair<String, String>> = Lists.newArrayList()

    override fun result(): DataResult {
        // The column order here must match the DataType order in the query below: server_id LONG,
        // autolog_email STRING, language STRING, is_preview_mode BOOLEAN.
        val request: SQLBuilder = SQLBuilder.create(40)
            .select(
                "user_infos",
                false,
                "server_id",
                "autolog_email",
                "language",
                "is_preview_mode"
            )
            .from("user_infos")
        return cacheManager.database()
            .query(
                request,
                DBResult.DataType.LONG,
                DBResult.DataType.STRING,
                DBResult.DataType.STRING,
                DBResult.DataType.BOOLEAN
            )
    }

    override fun tableName(): String = "user_infos"


    /**
     * Turns a user informations [APIContent] into a [DBInsertList].
     */
    private object UserInfoMapper : Function<APIContent, DBInsertList> {
        override fun apply(userInfoParam: APIContent): DBInsertList {
            val contentValues: DBInsert = DBInsert()
            // The user fields are nested under the "user" key, so that map is wrapped before any
            // field is read.
            val userInfo = APIContent(userInfoParam.asMap("user"), false)
            contentValues.put("_id", 1L)
            // A missing id gives null here rather than an error.
            contentValues.put("server_id", userInfo.asLongOrNull("id"))
            // The next three columns come from local app state, not from the API response.
            contentValues.put("autolog_email", UserInfosData.rawAppAutolog)
            contentValues.put("language", Model.instance().text(Strings.LANGUAGE_CODE))
            contentValues.put(
                "is_preview_mode",
                Model.controller().isPreviewModeEnabled
            )
            return DBInsertList(
                "user_infos",
                Lists.newArrayList(contentValues)
            )
        }
    }


    /**
     * afterAdd runs this as the Action of its Completable.
     */
    private object UserIdChangeAction : Action {
        override fun run() {
            val userInfosData = DataLayer.getUserInfosData()
            userInfosData.setUserInfo(userInfosData.noCache)
        }
    }
}
