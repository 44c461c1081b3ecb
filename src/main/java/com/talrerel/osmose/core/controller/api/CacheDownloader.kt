package com.talrerel.osmose.core.controller.api

import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.core.api.fetch.ApiInfo
import com.talrerel.osmose.core.api.fetch.DownloadState
import com.talrerel.osmose.core.api.fetch.DownloadState.DownloadStep
import com.talrerel.osmose.core.api.fetch.FileDownloadListener
import com.talrerel.osmose.core.app.config.ApiConfiguration
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.cache._BaseCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.database.utils.APIContent
import com.talrerel.osmose.core.database.utils.DateToDb
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.cache.CacheDownloaderInterface
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.api.ApiCallMode
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.api.ApiType
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.interfaces.Action1
import com.talrerel.osmose.core.util.Pair2
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

/**
 * Use this to download data from the web API.
 */
class CacheDownloader private constructor() : CacheDownloaderInterface {
    private var apiMode: ApiMode = ApiMode.TALREREL
    private val apiInfos: MutableMap<APIEndpoint, ApiInfo> = mutableMapOf()
    val initializationApis: MutableList<APIEndpoint> = mutableListOf()
    private val serverDiffConfiguration = mutableMapOf<CacheManager.Cache, Boolean>()

    /**
     * Adds a special call to the given api.
     */
    override fun addSpecialPostCall(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean) {
        infoOf(apiEndpoint).addCall(call, isLast)
    }

    /**
     * Collects, for each endpoint listed in the jsons, the file urls and their size (at least 10240).
     */
    private fun convertJsons(
        list: List<APIContent>,
        infos: MutableMap<APIEndpoint, MutableList<Pair<String, Long>>>,
    ) {
        for (content in list) {
            val s = content.asStringOrNull("endpoint")
            // asStringOrNull may return null, and the !! then throws, so every json entry must
            // carry an endpoint; unknown endpoint names are skipped.
            val endpoint: APIEndpoint? = APIEndpoint.from(s!!)
            if (endpoint != null) {
                val list1 = infos.getOrPut(endpoint) { mutableListOf() }
                // file_url is mandatory and throws when absent; the size is floored at 10240, so a
                // missing size (read as zero) or a size of 500 counts as 10240 while 20000 stays
                // 20000.
                list1.add(
                    Pair(
                        content.asStringOrNull("file_url") ?: throw IllegalArgumentException(
                            "Cannot find file_url " + "in json api",
                        ),
                        maxOf(content.asLongOrZero("file_size"), 10240L),
                    ),
                )
            }
        }
    }

    /**
     * Initializes the information of each server API and the list of apis downloaded at initialization.
     */
    private fun initializeApiDataInternal() {
        // Rebuilding from scratch keeps a repeated initialization from accumulating calls, types
        // or endpoints from a previous api mode.
        apiInfos
            .clear()
        initializationApis
            .clear()
        serverDiffConfiguration.clear()
        apiMode = ApiConfiguration.apiMode(ApiConfiguration.instance())
        val useServer = Database
            .infoProvider()
            .useServerDiff()
        for (apiEndpoint in APIEndpoint.values()) {
            val apiInfo = ApiInfo(apiEndpoint, useServer)
            when (apiMode) {
                ApiMode.TALREREL ->
                    apiInfo
                        .apiTypes
                        .add(ApiType.TALREREL)
                ApiMode.HOME_BY_ME ->
                    when (apiEndpoint) {
                        APIEndpoint.CATEGORIES -> {
                            apiInfo.apiTypes.add(ApiType.HBM_CATEGORIES)
                            // The categories type is removed from the special data before the call
                            // is added, so the categories end up with only the call registered
                            // here.
                            apiInfo.specialTypesData.remove(ApiType.HBM_CATEGORIES)
                            apiInfo.addCall(
                                ApiCall(
                                    ApiType.HBM_CATEGORIES,
                                    ApiCallMode.GET,
                                    "https://byme.s3-eu-west-1.amazonaws.com/data/appConfig/40/prod/furniture.json",
                                    null,
                                    null,
                                    null,
                                ),
                                true,
                            )
                            apiInfo.apiTypes.add(ApiType.HBM_CATEGORIES_TRANSLATIONS)
                            apiInfo.addCall(
                                ApiCall(
                                    ApiType.HBM_CATEGORIES_TRANSLATIONS,
                                    ApiCallMode.GET,
                                    "https://platform.by.me/assets/locales/fr/translation.json",
                                    null,
                                    null,
                                    null,
                                ),
                                true,
                            )
                        }
                        // The FAKE call carries no url; it only gives the furnitures endpoint a
                        // final end type.
                        APIEndpoint.FURNITURES -> {
                            apiInfo.apiTypes.add(ApiType.HBM_FURNITURES)
                            apiInfo.apiTypes.add(ApiType.HBM_FURNITURES_END)
                            apiInfo.addCall(
                                ApiCall(
                                    ApiType.HBM_FURNITURES_END,
                                    ApiCallMode.FAKE,
                                    null,
                                    null,
                                    null,
                                    null,
                                ),
                                true,
                            )
                        }
                        else -> apiInfo.apiTypes.add(ApiType.TALREREL)
                    }
                else -> throw IllegalArgumentException(
                    "Unsupported api mode : " + apiMode,
                )
            }
            apiInfos[apiEndpoint] = apiInfo
        }
        // The jsons list is downloaded first, ahead of every other endpoint, and only when the
        // server diff is used.
        if (useServer) {
            initializationApis
                .add(APIEndpoint.JSONS)
        }
        // Download user infos
        initializationApis
            .add(APIEndpoint.USER_INFOS)
        // Download the version
        initializationApis
            .add(APIEndpoint.VERSION)
        if (DownloadState.enablePreviewMode) {
            initializationApis
                .add(APIEndpoint.CATALOGS)
            initializationApis
                .add(APIEndpoint.COMPANIES)
            initializationApis
                .add(APIEndpoint.DOCUMENTS)
            initializationApis
                .add(APIEndpoint.FURNITURES)
            initializationApis
                .add(APIEndpoint.STRUCTURES)
            initializationApis
                .add(APIEndpoint.ACCESSORIES)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_CONFIGURATIONS)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_LINKS)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_LOCATIONS)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_LOCATION_LINKS)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_THEMES)
            initializationApis
                .add(APIEndpoint.ASSEMBLY_THEME_LINKS)
            initializationApis
                .add(APIEndpoint.DRESSING_CONFIGURATION)
            initializationApis
                .add(APIEndpoint.DRESSING_SHADE_LINKS)
            initializationApis
                .add(APIEndpoint.SHADES)
            initializationApis
                .add(APIEndpoint.THEMES)
            initializationApis
                .add(APIEndpoint.THEME_LINKS)
            initializationApis
                .add(APIEndpoint.ZONES)
            initializationApis
                .add(APIEndpoint.ZONE_LINKS)
        } else {
            initializationApis
                .add(APIEndpoint.LANGS)
            // the relationship between catalogs and langs
            initializationApis
                .add(APIEndpoint.CATALOG_LANG_LINKS)
            initializationApis
                .add(APIEndpoint.CATALOGS)
            when (apiMode) {
                ApiMode.HOME_BY_ME -> {
                    initializationApis
                        .add(APIEndpoint.CATEGORIES)
                    initializationApis
                        .add(APIEndpoint.FURNITURES)
                    initializationApis
                        .add(APIEndpoint.DOCUMENTS)
                    initializationApis
                        .add(APIEndpoint.COMPANIES)
                }
                // Adds every required endpoint not yet listed, in enum order, after the langs,
                // links and catalogs added above; contains keeps each endpoint listed once.
                ApiMode.TALREREL ->
                    for (apiEndpoint in APIEndpoint.values()) {
                        if (apiEndpoint.isRequired &&
                            !initializationApis
                                .contains(apiEndpoint)
                        ) {
                            initializationApis
                                .add(apiEndpoint)
                        }
                    }
                else -> throw IllegalArgumentException(
                    "Unsupported api mode : " +
                        apiMode,
                )
            }
        }
        // Removed after the list is built so that these endpoints are excluded whatever the mode
        // added them.
        if (!ModelConfiguration.enableEcolixApis) {
            initializationApis
                .remove(APIEndpoint.ECOLIX_CONFIGURATION_MATCHING)
            initializationApis
                .remove(APIEndpoint.ECOLIX_OPTIONS)
        }
        // Filled after every ApiInfo exists, because infoOf fails with a NullPointerException on
        // an endpoint missing from apiInfos.
        for (apiEndpoint in APIEndpoint.values()) {
            val cache = CACHE_BY_ENDPOINT[apiEndpoint]
            if (cache != null) {
                serverDiffConfiguration[cache] =
                    infoOf(apiEndpoint).useServerDiff()
            }
        }
    }

    /**
     * Handles the reception of the jsons api.
     */
    private fun handleJsons(rawData: Flowable<APIContent>): Completable =
        rawData
            .toList()
            .map { jsons ->
                val files = mutableMapOf<APIEndpoint, MutableList<Pair<String, Long>>>()
                convertJsons(jsons, files)
                // Each listed endpoint is then downloaded from its files.
                files.forEach { (endpoint, urls) -> infoOf(endpoint).setTalrerelCachedUrls(urls.map { Pair2(it.first, it.second) }) }
                files
            }
            .ignoreElement()

    /**
     * Handles the reception of the data from the api.
     *
     * @param apiEndpoint   the api
     * @param call          calls sent
     * @param data          raw data
     * @param date          the update date
     * @param isRetry       true if it is a retry or a resume
     * @param isFirstCall   true if it is the first type of the api
     * @param isLastCall    true if it is the last type of the api
     */
    private fun onApiDataReceivedInternal(
        apiEndpoint: APIEndpoint,
        call: ApiCall,
        data: Flowable<APIContent>,
        date: Flowable<Date>,
        isRetry: Boolean,
        isFirstCall: Boolean,
        isLastCall: Boolean,
    ): Completable {
        val cacheManager: CacheManager = Database.cache()
        // Fails with a NullPointerException when the endpoint has no cache in CACHE_BY_ENDPOINT.
        val cache = BookmarkService.cacheExternalInterface.getCache(CACHE_BY_ENDPOINT[apiEndpoint]!!)
        val beforeAdd: Completable =
            if (isFirstCall) {
                cache.beforeAdd(apiMode, isRetry, serverDiffConfiguration)
            } else {
                Completable.complete()
            }
        // The rows are stored by chunks of 1000, one chunk at a time
        var complete: Completable =
            beforeAdd
                .andThen(cache.add(call, data))
                .concatWith(
                    date.compose(
                        DateToDb(cache.tableName()),
                    ),
                )
                .buffer(1000)
                .subscribeOn(Schedulers.computation())
                .flatMapCompletable({ contents -> cacheManager.insert(cache, contents) }, false, 1)
        // afterAdd is chained only once, after the last call, so it sees every chunk of every call
        // of this endpoint.
        if (isLastCall) {
            complete =
                complete.andThen(
                    cache.afterAdd(apiMode, serverDiffConfiguration),
                )
        }
        // Sets the finished flag only when this call ends the last endpoint of the initialization
        // order; indexOf matches the first occurrence, and an endpoint absent from the list gives
        // -1, so it never triggers.
        if (isLastCall &&
            instance().initializationApis.indexOf(apiEndpoint) == instance().initializationApis.size - 1
        ) {
            complete =
                complete.andThen(
                    Completable.fromRunnable { DownloadState.setApiDownloadFinished() },
                )
        }
        return complete
    }

    companion object {
        private var instance: CacheDownloader? = null

        /** [APIEndpoint] to its [CacheManager.Cache] */
        internal val CACHE_BY_ENDPOINT: HashMap<APIEndpoint, CacheManager.Cache> = Maps.newHashMap()

        /**
         * When several caches share an endpoint, the later one in enum order wins the mapping.
         */
        init {
            for (cache in CacheManager.Cache.values()) {
                CACHE_BY_ENDPOINT[cache.endpoint] = cache
            }
        }

        /**
         * Lazily created and not synchronized; concurrent first calls could build separate
         * instances.
         */
        @JvmStatic
        fun instance(): CacheDownloader {
            if (instance == null) {
                instance = CacheDownloader()
            }
            return instance!!
        }

        /**
         * Readies the information of each server API and the list of apis to download, for the
         * current api mode; the app's start calls it before a download.
         */
        @JvmStatic
        fun initializeApiData() = instance().initializeApiDataInternal()

        /**
         * Removes from the cache the rows of the given server ids, with their rows in its linked tables
         * (the server's to_remove answer).
         */
        @JvmStatic
        fun removeOldOSMOSEIds(cache: _BaseCache): io.reactivex.functions.Function<List<Long>, Completable> =
            io.reactivex.functions.Function { ids ->
                Completable.fromAction {
                    if (ids.isNotEmpty()) {
                        val database = Database.cache().database()
                        Database.cache().executeInTransaction {
                            database.delete(cache.tableName(), SQLBuilder.simpleIn(cache.tableName(), cache.serverIdColumn(), ids))
                            for (linked in cache.linkedTables()) {
                                database.delete(linked.first, SQLBuilder.simpleIn(linked.first, linked.second, ids))
                            }
                        }
                        cache.invalidate()
                    }
                }
            }

        /**
         * Return the informations about a particular api (endpoint)
         */
        @JvmStatic
        fun infoOf(endpoint: APIEndpoint): ApiInfo {
            // Throws when the endpoint was never initialized, so initialization must run before
            // any lookup.
            return instance().apiInfos.get(endpoint)!!
        }

        /**
     * Called when we received the data from an api. The data might be stored in a database, further parsing
     * might happen... This is needed to handle the steps of APIs
     *
     * @param endpoint          the api that is downloaded
     * @param call              call sent
     * @param rawData           the downloaded data
     * @param date              the update date
     * @param isRetryOrResume   is it a retry or a resume ?
     * @param isFirst           is it the first type of the api ?
     * @param isLast            is it the last type of the api ?
     * @return a single emitting the current progress once the data has been handled
     */
        @JvmStatic
        fun onApiDataReceived(
            endpoint: APIEndpoint,
            call: ApiCall,
            rawData: Flowable<APIContent>,
            date: Flowable<Date>,
            isRetryOrResume: Boolean,
            isFirst: Boolean,
            isLast: Boolean,
        ): Single<Int> {
            // The jsons endpoint is not stored in a cache; its list only gives the endpoints their
            // files, so it never reaches onApiDataReceivedInternal and its CACHE_BY_ENDPOINT lookup.
            val completable = if (endpoint === APIEndpoint.JSONS) {
                instance().handleJsons(rawData)
            } else {
                instance().onApiDataReceivedInternal(endpoint, call, rawData, date, isRetryOrResume, isFirst, isLast)
            }
            // Progress is computed only after the data has been handled; an error in handling
            // skips the step count and propagates through the Single.
            return completable.toSingle {
                val info = infoOf(endpoint)
                // Each endpoint adds at most apiSteps to the steps done, so a single oversized
                // step cannot push the progress past its total.
                DownloadState.apiStepsDone += minOf(DownloadState.stepsOf(info, call), DownloadState.apiSteps)
                DownloadState.log("Api finished : " + info.apiName)
                DownloadState.currentProgress(false)
            }
        }

        /**
         * Called on error: resets the state of the api to retry and empties its cache.
         */
        @JvmStatic
        fun onApiError(apiForRetry: Optional<APIEndpoint>, onError: Action1<Throwable>) {
            // When the endpoint has no cache, or none was given, the absent Optional is passed to
            // empty and no api state is reset.
            var cache: Optional<CacheManager.Cache> = com.google.common.base.Optional.absent()
            if (apiForRetry.isPresent) {
                if (CACHE_BY_ENDPOINT.containsKey(apiForRetry.get())) {
                    DownloadState.resetApiStateTo(apiForRetry.get()!!)
                    cache =
                        com.google.common.base.Optional.of(
                            CACHE_BY_ENDPOINT[apiForRetry.get()]!!,
                        )
                }
            }
            BookmarkService.cacheExternalInterface.empty(cache, onError)
        }

        @JvmStatic
        fun onPrepareDownload(downloadMode: DownloadMode, isUpdate: Boolean, downloadStep: DownloadStep): Int =
            DownloadState.prepareDownload(downloadMode, isUpdate, downloadStep)

        /**
         * Downloads all the files, keeping the download state and the listener up to date.
         *
         * @return a pair with the real size of the documents and a single that is just needed to know wether the
         * process of adding all stuffs went alright
         */
        @JvmStatic
        fun downloadAllFiles(
            downloadMode: DownloadMode,
            downloadListener: FileDownloadListener,
        ): Pair<Long, Single<Boolean>> {
            val pair = FileDownloader.downloadAllFiles(
                downloadMode,
                object : FileDownloader.DownloadCallback {
                    override fun onFileDownloaded(size: Long) {
                        // Capped at the real total, so repeated or oversized file callbacks never
                        // report more than 100% of the bytes.
                        DownloadState.documentSizeRealDone = minOf(
                            DownloadState.documentSizeRealDone + size,
                            DownloadState.documentSizeReal,
                        )
                        DownloadState.updateDocumentStepsDone()
                        val progress = DownloadState.currentProgress(true)
                        downloadListener.onFileDownloaded(
                            DownloadState.documentSizeRealDone,
                            DownloadState.documentSizeReal,
                            progress,
                        )
                    }
                },
            )
            // The real size is stored only after downloadAllFiles returns; callbacks arriving
            // before that read the previous total.
            DownloadState.setRealDocumentSize(pair.first)
            return pair
        }
    }
}
