/*
 * Decides what the app shows when a launch or link activity starts: it waits for several readiness
 * signals, works out a deep link, and then opens a catalog category, a furniture datasheet, a
 * furniture in 3D, the home screen or the configurator. attach resets all state, reads a link
 * saved in preferences, starts the ARCore check and asks Branch (or the intent itself) for a link.
 * Each readiness callback funnels into handleCurrentState, which acts only once every flag is set.
 * Links are parsed by plain key=value lookups in the companion, and furniture is loaded through
 * DataLayer on an IO thread. Errors are reported, shown in a toast and end the activity.
 */
package com.talrerel.osmose.android.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.google.common.base.Optional
import com.google.common.base.Optional.absent
import com.google.common.base.Optional.of
import com.google.common.collect.Lists
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.HomeActivity
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.exception.InvalidDeepLinkException
import com.talrerel.osmose.android.exception.NotFoundException
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.app.modules.AnalyticsApp
import com.talrerel.osmose.core.controller.application.AnalyticsSender
import com.talrerel.osmose.core.controller.analytics.AnalyticsSession
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.exceptions.FurnitureNotFoundException
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.isInitialized
import io.branch.referral.util.LinkProperties
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Observes the attached activity's lifecycle only to re-check ARCore installation on resume; one
 * instance can be attached again, since attach resets every flag.
 */
class AppOpeningManager : GenericLifecycleObserver {

    /**
     * Tells handleCurrentState what to do when no deep link is found: APP_START opens the app
     * normally, DEEP_LINK treats the absence as an error.
     */
    enum class Origin {
        APP_START,
        DEEP_LINK
    }

    /**
     * Set to null by detach; methods that reach the UI read it first and skip the UI work when it
     * is null.
     */
    var activity: FragmentActivity? = null

    /**
     * Built with the no-argument constructor, so it binds to the looper of the constructing
     * thread; detach clears every message posted to it.
     */
    val handler = Handler()
    private val deepLinkManager = DeepLinkManager()

    /**
     * These four flags, together with arCoreInstaller.isReady, gate handleCurrentState;
     * isDeepLinkReady is only set from inside handleCurrentState once the start mode check passes.
     */
    private var isAppUpdateReady = false
    private var isCacheReady = false
    private var isPermissionReady = false
    private var isDeepLinkReady = false

    private val subscriptions = SubscriptionHelper()

    private val arCoreInstaller = ARCoreInstaller(this)

    private var origin = Origin.APP_START
    /**
     * Link to open, absent when none; a newly reported link replaces it, but an absent report
     * keeps the one read from preferences.
     */
    private var deepLink = absent<String>()
    /**
     * Consulted only when no link is present and the origin is DEEP_LINK.
     */
    private var deepLinkError = absent<Throwable>()

    /**
     * Order matters: flags are cleared before retrieveStoredDeepLink, which can set isCacheReady
     * back to true from preferences. The activity is stored before retrieveDeepLink, which calls
     * onDeepLinkReady and so handleCurrentState synchronously when Branch is disabled or no
     * activity is set.
     */
    fun attach(activity: FragmentActivity, origin: Origin) {
        this.activity = activity
        activity.lifecycle.addObserver(this)
        this.origin = origin
        isAppUpdateReady = false
        isCacheReady = false
        isPermissionReady = false
        isDeepLinkReady = false
        arCoreInstaller.reset()
        deepLink = absent()
        retrieveStoredDeepLink(activity)
        arCoreInstaller.startChecking()
        deepLinkManager.retrieveDeepLink()
    }

    /**
     * Each resume while ARCore compatibility is known but ARCore is not ready re-queries the
     * install state, so a change made while the activity was in the background is picked up.
     */
    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        if (event == Lifecycle.Event.ON_RESUME) {
            if (arCoreInstaller.isARCoreCompatibilityReady && !arCoreInstaller.isReady)
                arCoreInstaller.checkInstallState()
        }
    }

    /**
     * Pending handler messages are cleared before the activity is dropped; flags and the saved
     * link stay as they are until the next attach.
     */
    fun detach() {
        activity?.lifecycle?.removeObserver(this)
        handler.removeCallbacksAndMessages(null)
        activity = null
    }

    /**
     * Called from outside when the app update step is done; like onPermissionReady it may arrive
     * in any order relative to the other readiness signals.
     */
    fun onAppUpdateReady() {
        isAppUpdateReady = true
        handleCurrentState()
    }

    fun onPermissionReady() {
        isPermissionReady = true
        handleCurrentState()
    }

    /**
     * Goes further only when update, cache, permission and ARCore are all ready. It works in two
     * passes: the first, with isDeepLinkReady false, resolves the start mode and may wait on an AR
     * support check; onReadyRunnable then sets the flag and re-enters, and the second pass opens
     * the link, the app or the error.
     */
    private fun handleCurrentState() {
        val activity = activity ?: return
        if (isAppUpdateReady && isCacheReady && isPermissionReady && arCoreInstaller.isReady) {
            if (isDeepLinkReady) {
                // When the build requires AR, a device without AR among its visualization modes
                // gets a toast and the activity ends before any link is consumed.
                if (activity.resources.getBoolean(R.bool.ar_required_for_app_start)) {
                    val availableVisualizationModes =
                        TalrerelPreferences.getAvailableVisualizationModes(
                            activity
                        )
                    if (!availableVisualizationModes.contains(Mode3d.AR)) {
                        Toast.makeText(activity, R.string.ar_required_cannot_start, Toast.LENGTH_LONG)
                            .show()
                        activity.finish()
                        return
                    }
                }
                // The saved link is cleared before it is opened, so a later attach does not replay
                // it.
                resetStoredDeepLink(activity)
                if (deepLink.isPresent) {
                    openDeepLink()
                } else
                    when (origin) {
                        Origin.APP_START -> openAppFromSplashscreen()
                        Origin.DEEP_LINK -> handleDeepLinkError()
                    }
            } else {
                // Marks the deep link step as done, then evaluates the state again
                val onReadyRunnable = {
                    isDeepLinkReady = true
                    handleCurrentState()
                }
                // The configurator and furniture links need AR support: isArSupported receives the
                // runnable, and only a true return advances the state here. For example,
                // deepLinkType=furniture_opening resolves to DEEP_LINK_WITH_PERMISSION and goes
                // through this check, while a category link does not.
                resolveStartMode(activity, deepLink).let { startMode ->
                    when (startMode) {
                        StartMode.CONFIGURATOR,
                        StartMode.DEEP_LINK_WITH_PERMISSION ->
                            if (ArSupportChecker.isArSupported(activity, onReadyRunnable)) {
                                onReadyRunnable()
                            }
                        StartMode.HOME,
                        StartMode.DEEP_LINK_NO_PERMISSION ->
                            onReadyRunnable()
                    }
                }
            }
        }
    }

    /**
     * An empty stored string counts as no link. isCacheReady comes from the saved received flag,
     * so a link stored by an earlier onDeepLinkReady can let the gate pass before the new Branch
     * result arrives.
     */
    private fun retrieveStoredDeepLink(context: Context) {
        deepLink = TalrerelPreferences.getStringAppParameter(context, DEEP_LINK_URI)
            .let { if (it.isNullOrEmpty()) null else it }
            .let { Optional.fromNullable(it) }
        isCacheReady = TalrerelPreferences.getBooleanAppParameter(context, DEEP_LINK_RECEIVED)
    }

    /**
     * Writes an empty string and false rather than removing the keys; retrieveStoredDeepLink reads
     * both as no stored link.
     */
    private fun resetStoredDeepLink(context: Context) {
        TalrerelPreferences.setStringAppParameter(context, DEEP_LINK_URI, "")
        TalrerelPreferences.setBooleanAppParameter(context, DEEP_LINK_RECEIVED, false)
    }

    private fun openDeepLink() {
        deepLinkManager.handleDeepLink(deepLink.get())
    }

    /**
     * A logged-in user only gets the failed document report generated, and the method returns
     * without opening a screen. Otherwise the start is tracked, openApp picks the screen, and the
     * activity finishes unless the user is authenticated.
     */
    private fun openAppFromSplashscreen() {
        val activity = activity ?: return
        if (TalrerelApplication.isLoggedIn()) {
            DocumentReportHelper.generateFailedDocumentReport(
                subscriptions,
                { obj: ErrorBuilder.TalrerelError -> obj.send() },
                activity
            )
            return
        }
        AnalyticsSender.track(AnalyticsApp.Event.START)
        openApp(activity)
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        if (!TalrerelApplication.isAuthenticated()) {
            activity.finish()
        }
    }

    /**
     * Falls back to a NullPointerException with a fixed message when no error was recorded, so the
     * user still sees a toast and the activity ends.
     */
    private fun handleDeepLinkError() {
        handleError(if (deepLinkError.isPresent) deepLinkError.get() else NullPointerException("No deep link to open ! "))
    }

    /**
     * Reports the error, shows its message on the UI thread and finishes the activity; without an
     * activity only the report is sent.
     */
    private fun handleError(throwable: Throwable) {
        ErrorBuilder.of(throwable).error.send()
        activity?.let {
            it.runOnUiThread { Toast.makeText(it, throwable.message, Toast.LENGTH_LONG).show() }
            it.finish()
        }
    }

    /**
     * Builds, without subscribing, a Single that loads the catalog on the IO scheduler, then the
     * furniture by id or by reference, and delivers the first match on the main thread. An empty
     * catalog result becomes NotFoundException and an empty furniture result
     * FurnitureNotFoundException, both carrying the wrong link message. Throws at call time when
     * both id and reference are absent.
     */
    private fun furnitureExtractor(
        catalogId: Long,
        furnitureId: Optional<Long>,
        furnitureRef: Optional<String>
    ): Single<Furniture> {
        if (!furnitureId.isPresent && !furnitureRef.isPresent) {
            throw IllegalArgumentException("Cannot get furniture without info")
        }
        // Falls back to fixed English text when no activity is attached.
        val catalogError = activity?.getString(R.string.error_wrong_link) ?: "Wrong link"
        return DataLayer.catalogs().get(catalogId)
            .subscribeOn(Schedulers.io())
            .switchIfEmpty(Publisher<Catalog> { subscriber -> subscriber.onError(NotFoundException(catalogError)) })
            .flatMap {
                // The id wins when both are given; the else branch repeats the check made at the
                // top.
                when {
                    furnitureId.isPresent -> DataLayer.furnitures().getFurnitures(Lists.newArrayList(furnitureId.get()))
                    furnitureRef.isPresent -> DataLayer.furnitures().getFurnituresByRef(Lists.newArrayList(furnitureRef.get()))
                    else -> throw IllegalArgumentException("Cannot get furniture without info")
                }
            }
            .switchIfEmpty(Publisher<Furniture> { subscriber -> subscriber.onError(FurnitureNotFoundException(catalogError)) })
            .firstOrError()
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Registered under the shared opener key like every other display method here; on success it
     * opens the catalog screen on that furniture with a back label, and any failure goes to
     * handleError.
     */
    private fun displayDatasheet(furnitureSingle: Single<Furniture>) {
        subscriptions.set(CONFIGURATOR_OPENER_KEY) {
            furnitureSingle.subscribe({
                activity?.let { mainActivity ->
                    CatalogActivity.start(
                        mainActivity,
                        CatalogItem(
                            it.catalog(),
                            BookmarkService.getCompany(it.catalog()),
                            it.id(),
                            Optional.of(mainActivity.getString(R.string.back))
                        )
                    )
                }
            }, this::handleError)
        }
    }

    /**
     * If the furniture was displayed in 3D, the activity finishes only when the current analytics
     * session is ready; if it was not displayed, it finishes right away. Loading and opening
     * errors both go to handleError.
     */
    private fun displayIn3D(furnitureSingle: Single<Furniture>) {
        subscriptions.set(CONFIGURATOR_OPENER_KEY) {
            furnitureSingle.subscribe({ furniture ->
                activity?.let {
                    ConfigurationHelper.openFurnitureIn3D(
                        it,
                        subscriptions,
                        furniture.id(),
                        { isDisplayed: Boolean ->
                            if (isDisplayed) {
                                if (AnalyticsSession.current().isReady) {
                                    it.finish()
                                }
                            } else {
                                it.finish()
                            }
                        },
                        this::handleError
                    )
                }
            }, this::handleError)
        }
    }

    /**
     * Inner class so it can read the outer activity and report through onDeepLinkReady and
     * handleError.
     */
    private inner class DeepLinkManager {

        /**
         * Picks the link source; each path ends by reporting through onDeepLinkReady, either
         * directly or from the Branch callback.
         */
        fun retrieveDeepLink() {
            val activity = activity
            if (activity == null) {
                onDeepLinkReady(absent(), of(NullPointerException("No linked activity in deep link manager.")))
                return
            }
            if (activity.resources.getBoolean(R.bool.is_branch_enabled)) {
                var intentDataString: String? = null
                // Exact class match, so subclasses of LinkActivity skip this step. A data string
                // containing the link path key yields the URL-decoded value after that key; if
                // decoding fails, the error is sent and the raw string is used.
                if (activity.javaClass == LinkActivity::class.java) {
                    intentDataString = activity.intent.dataString?.let { uri ->
                        if (uri.contains(KEY_DEEP_LINK_PATH)) {
                            try {
                                URLDecoder
                                    .decode(getStringFromUri(uri, KEY_DEEP_LINK_PATH), "UTF-8")
                            } catch (e: UnsupportedEncodingException) {
                                ErrorBuilder.of(e).error.send()
                                uri
                            }
                        } else uri
                    }
                }
                // Otherwise the raw data string is kept only when it starts with the configured QR
                // code protocol.
                if (intentDataString == null)
                    intentDataString = activity.intent.dataString?.let { dataString ->
                        activity.getString(R.string.qr_code_protocol)
                            .let { customProtocol ->
                                if (dataString.startsWith(customProtocol)) {
                                    dataString
                                } else null
                            }
                    }

                // The session is reset only when Branch is already initialized, before a new
                // session is started with this intent's data.
                Branch.getInstance()
                    .also { branch ->
                        if (branch.isInitialized)
                            branch.resetUserSession()
                    }
                    .initSession({ branchUniversalObject: BranchUniversalObject?, _: LinkProperties?, error: BranchError? ->
                        if (error == null && branchUniversalObject != null &&
                            branchUniversalObject
                                .contentMetadata
                                .customMetadata
                                .containsKey(KEY_DEEP_LINK_PATH)
                        ) {
                            // Priority in the callback: a Branch link path first, then the intent
                            // string, then a Branch error wrapped in InvalidDeepLinkException,
                            // else no link and no error.
                            val metadata = branchUniversalObject.contentMetadata.customMetadata
                            val deepLinkPath = metadata[KEY_DEEP_LINK_PATH]
                            onDeepLinkReceived(deepLinkPath)
                        } else if (intentDataString != null) {
                            onDeepLinkReceived(intentDataString)
                        } else if (error != null) {
                            onDeepLinkReady(
                                absent(),
                                IllegalArgumentException(" ${error.errorCode} ${error.message}")
                                    .let { InvalidDeepLinkException(activity.getString(R.string.error_wrong_link), it) }
                                    .let { of<Throwable>(it) }
                            )
                        } else {
                            onDeepLinkReady(absent(), absent())
                        }
                    }, activity.intent.data, activity)
            } else {
                onDeepLinkReady(absent(), absent())
            }
        }

        /**
         * Dispatches on the deepLinkType value; a missing or non-numeric required parameter ends
         * in handleError with the wrong link message. Example:
         * deepLinkType=datasheet_opening&catalogId=7&furnitureRef=AB12 has no furnitureId, so it
         * opens the datasheet for reference AB12 in catalog 7.
         */
        fun handleDeepLink(uri: String) {
            val activity = activity ?: return
            when (deepLinkTypeOf(uri)) {
                DeepLinkType.CATEGORY_OPENING ->
                    getLongFromUri(uri, KEY_DEEP_LINK_CATEGORY_ID)
                        ?.let {
                            displayCategory(it)
                        } ?: handleError(InvalidDeepLinkException(activity.getString(R.string.error_wrong_link)))
                DeepLinkType.DATASHEET_OPENING -> {
                    val catalogId = getLongFromUri(uri, KEY_DEEP_LINK_CATALOG_ID)
                    val furnitureId = getLongFromUri(uri, KEY_DEEP_LINK_FURNITURE_ID)
                    val furnitureRef = getStringFromUri(uri, KEY_DEEP_LINK_FURNITURE_REF)
                    if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                        handleError(InvalidDeepLinkException(activity.getString(R.string.error_wrong_link)))
                    } else {
                        furnitureId?.let {
                            displayDatasheetById(catalogId, it)
                        } ?: displayDatasheetByRef(catalogId, furnitureRef!!)
                    }
                }
                DeepLinkType.FURNITURE_OPENING -> {
                    val catalogId = getLongFromUri(uri, KEY_DEEP_LINK_CATALOG_ID)
                    val furnitureId = getLongFromUri(uri, KEY_DEEP_LINK_FURNITURE_ID)
                    val furnitureRef = getStringFromUri(uri, KEY_DEEP_LINK_FURNITURE_REF)
                    if (catalogId == null || (furnitureId == null && furnitureRef == null)) {
                        handleError(InvalidDeepLinkException(activity.getString(R.string.error_wrong_link)))
                    } else {
                        // A missing token is stored as an empty string, so a token from an earlier
                        // link is overwritten before the 3D view opens.
                        val externalTokenId = getStringFromUri(uri, KEY_DEEP_LINK_EXTERNAL_TOKEN_ID)
                            .let { Optional.fromNullable(it) }.or("")
                        TalrerelPreferences.setStringAppParameter(activity, EXTERNAL_TOKEN_ID, externalTokenId)
                        furnitureId?.let {
                            displayIn3DById(catalogId, it)
                        } ?: displayIn3DByRef(catalogId, furnitureRef!!)
                    }
                }
                DeepLinkType.HOME_OPENING -> {
                    // Builds without app navigation reject home links.
                    if (activity.resources.getBoolean(R.bool.no_app_navigation)) {
                        handleError(InvalidDeepLinkException(activity.getString(R.string.error_wrong_link)))
                    } else {
                        displayHomeScreen()
                    }
                }
                DeepLinkType.NOT_RECOGNIZED -> {
                    handleError(InvalidDeepLinkException(activity.getString(R.string.error_wrong_link)))
                }
            }
        }

        /**
         * A null link is treated like no link.
         */
        fun onDeepLinkReceived(deepLink: String?) {
            onDeepLinkReady(Optional.fromNullable(deepLink), absent())
        }
    }

    /**
     * Marks the cache step ready and saves the reported link and received flag to preferences
     * before evaluating the state again. An absent link keeps the current one in memory but stores
     * an empty string.
     */
    private fun onDeepLinkReady(optionalDeepLink: Optional<String>, optionalError: Optional<Throwable>) {
        isCacheReady = true
        deepLink = if (optionalDeepLink.isPresent) optionalDeepLink else deepLink
        deepLinkError = optionalError
        activity?.let {
            TalrerelPreferences.setStringAppParameter(it, DEEP_LINK_URI, optionalDeepLink.or(""))
            TalrerelPreferences.setBooleanAppParameter(it, DEEP_LINK_RECEIVED, isCacheReady)
        }
        handleCurrentState()
    }

    /**
     * Loads the catalog item for the category and opens it in the catalog screen, under the same
     * subscription key as the furniture openers.
     */
    private fun displayCategory(categoryId: Long) {
        subscriptions.set(CONFIGURATOR_OPENER_KEY) {
            CatalogItem.loadFromCategoryId(activity, categoryId).subscribe({ catalogItem ->
                activity?.let { CatalogActivity.start(it, catalogItem) }
            },
                this::handleError)
        }
    }

    /**
     * These four helpers each pair one lookup (id or reference) with one screen (datasheet or 3D).
     */
    private fun displayDatasheetById(catalogId: Long, furnitureId: Long) =
        displayDatasheet(furnitureExtractor(catalogId, of(furnitureId), absent()))

    private fun displayDatasheetByRef(catalogId: Long, furnitureRef: String) =
        displayDatasheet(furnitureExtractor(catalogId, absent(), of(furnitureRef)))

    private fun displayIn3DById(catalogId: Long, furnitureId: Long) =
        displayIn3D(furnitureExtractor(catalogId, of(furnitureId), absent()))

    private fun displayIn3DByRef(catalogId: Long, furnitureRef: String) =
        displayIn3D(furnitureExtractor(catalogId, absent(), of(furnitureRef)))

    private fun displayHomeScreen() {
        activity?.let { openApp(it) }
    }

    /**
     * uriValue is the text expected after deepLinkType= in a link.
     */
    private enum class DeepLinkType(private val uriValue: String) {
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"),
        FURNITURE_OPENING("furniture_opening"),
        HOME_OPENING("home_opening");

        companion object {

            /**
             * Linear match on uriValue; null, empty or unknown text gives NOT_RECOGNIZED, as does
             * the literal default.
             */
            fun fromUriValue(deepLinkValue: String?): DeepLinkType {
                if (deepLinkValue != null && deepLinkValue.isNotEmpty()) {
                    DeepLinkType.values().forEach {
                        if (it.uriValue == deepLinkValue) {
                            return it
                        }
                    }
                }
                return NOT_RECOGNIZED
            }
        }
    }

    /**
     * handleCurrentState runs the AR support check only for CONFIGURATOR and
     * DEEP_LINK_WITH_PERMISSION.
     */
    enum class StartMode {
        CONFIGURATOR, DEEP_LINK_NO_PERMISSION, DEEP_LINK_WITH_PERMISSION, HOME
    }

    companion object {

        /**
         * Also used by openAppFromSplashscreen and displayHomeScreen. For users not authenticated
         * it resolves the start mode without a link, so only CONFIGURATOR or HOME can come out:
         * the first hands off to ConfiguratorOpener, the second starts HomeActivity with
         * FLAG_ACTIVITY_CLEAR_TOP after passing the intent to LinkActivity.processOpeningIntent.
         */
        fun openApp(activity: Activity) {
            if (TalrerelApplication.isAuthenticated()) {
                TalrerelApplication.currentUser()!!
            } else {
                resolveStartMode(activity, absent<String>())
                    .let { startMode ->
                        when (startMode) {
                            StartMode.CONFIGURATOR -> ConfiguratorOpener.displayConfigurator()
                            StartMode.HOME,
                            StartMode.DEEP_LINK_WITH_PERMISSION,
                            StartMode.DEEP_LINK_NO_PERMISSION ->
                                HomeActivity.newIntent(activity)
                                    .apply {
                                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        LinkActivity.processOpeningIntent(activity, this)
                                    }
                                    .let { activity.startActivity(it) }
                            else -> throw IllegalArgumentException("Unsupported start mode : $startMode")
                        }
                    }
            }
        }

        /**
         * With a link, only furniture_opening needs permission; any other type, even an
         * unrecognized one, gives DEEP_LINK_NO_PERMISSION. Without a link, the no_app_navigation
         * flag picks CONFIGURATOR over HOME, and the context must then be non-null.
         */
        private fun resolveStartMode(context: Context?, associatedDeepLink: Optional<String>): StartMode =
            if (associatedDeepLink.isPresent) {
                deepLinkTypeOf(associatedDeepLink.get())
                    .let { deepLinkTypeRequiringPermission ->
                        when (deepLinkTypeRequiringPermission) {
                            DeepLinkType.FURNITURE_OPENING ->
                                StartMode.DEEP_LINK_WITH_PERMISSION
                            else -> StartMode.DEEP_LINK_NO_PERMISSION
                        }
                    }
            } else {
                if (context!!.resources.getBoolean(R.bool.no_app_navigation)) {
                    StartMode.CONFIGURATOR
                } else {
                    StartMode.HOME
                }
            }

        /**
         * A link without a deepLinkType value gives NOT_RECOGNIZED.
         */
        private fun deepLinkTypeOf(deepLink: String): DeepLinkType =
            getStringFromUri(deepLink, KEY_DEEP_LINK_TYPE)
                .let { DeepLinkType.fromUriValue(it) }

        /**
         * Null when the key is absent or the value is not a whole number in Long range; for
         * example 12 gives 12, while 12a or an empty value gives null.
         */
        private fun getLongFromUri(uri: String, key: String): Long? {
            val targetValue = getStringFromUri(uri, key) ?: return null
            return try {
                java.lang.Long.parseLong(targetValue)
            } catch (exception: NumberFormatException) {
                null
            }
        }

        // Value following "key=" up to the next '&'
        private fun getStringFromUri(uri: String, key: String): String? {
            // Matches the first occurrence of the key anywhere in the string, not only as a
            // parameter name. Example: for furnitureId in ?catalogId=7&furnitureId=34&x=1 the
            // remainder is 34&x=1, and splitting on & gives 34. Dropping trailing empty pieces
            // makes an empty remainder return null rather than an empty string.
            val keyFound = uri.indexOf(key)
            if (keyFound == -1) {
                return null
            }
            return uri.substring(keyFound + key.length + PATTERN_LENGTH)
                .split("&".toRegex())
                .dropLastWhile { it.isEmpty() }
                .firstOrNull()
        }
    }
}

/**
 * Length of the = between a key and its value, which getStringFromUri skips.
 */
const val PATTERN_LENGTH = 1
const val KEY_DEEP_LINK_TYPE = "deepLinkType"
/**
 * Preference keys for the link saved by onDeepLinkReady and read back by retrieveStoredDeepLink on
 * the next attach.
 */
private const val DEEP_LINK_RECEIVED = "DEEP_LINK_RECEIVED"
private const val DEEP_LINK_URI = "DEEP_LINK_URI"
private const val EXTERNAL_TOKEN_ID = "EXTERNAL_TOKEN_ID"
/**
 * Single subscription key shared by every screen-opening request in this class.
 */
private const val CONFIGURATOR_OPENER_KEY = "AndroidConfiguratorOpener"
/**
 * The dollar sign is escaped so Kotlin does not read it as a template; this key is looked up both
 * in Branch metadata and in raw intent data.
 */
private const val KEY_DEEP_LINK_PATH = "\$deeplink_path"
private const val KEY_DEEP_LINK_CATALOG_ID = "catalogId"
private const val KEY_DEEP_LINK_CATEGORY_ID = "categoryId"
private const val KEY_DEEP_LINK_EXTERNAL_TOKEN_ID = "external_token_id"
private const val KEY_DEEP_LINK_FURNITURE_ID = "furnitureId"
private const val KEY_DEEP_LINK_FURNITURE_REF = "furnitureRef"
