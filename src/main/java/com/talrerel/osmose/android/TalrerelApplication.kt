package com.talrerel.osmose.android

import com.talrerel.osmose.sensors.AndroidSensorProvider
import com.talrerel.osmose.sensors.SensorDataListener
import com.talrerel.osmose.sensors.SensorProvider
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Vector3
import com.google.common.base.Optional
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.mensodemo.BuildConfig
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.database.AndroidFileProvider
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.database.AndroidDatabaseProvider
import com.talrerel.osmose.android.database.AndroidModelProvider
import com.talrerel.osmose.android.database.CatalogCacheDatabase
import com.talrerel.osmose.android.database.LocalDatabase
import com.talrerel.osmose.android.util.PreferencesWrapper
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.resourceId2
import com.talrerel.osmose.android.util.screenshotFolder
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.configuration.VersionConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.api.CacheDownloader
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.controller.application.AnalyticsSender
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.core.controller.exceptions.ConnectionExceptions
import com.talrerel.osmose.core.controller.exceptions.ErrorMapper
import com.talrerel.osmose.core.controller.exceptions.HttpDownloadException
import com.talrerel.osmose.core.controller.exceptions.NetworkException
import com.talrerel.osmose.core.controller.exceptions.ServerFailureException
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.RetryObservable
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import io.branch.referral.Branch
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

/**
 * The application. At its start it configures the HTTP client the downloads go through, the
 * download settings its resources give, and who is signed in. It is the core controllers'
 * platform: its feature flags and settings come from its resources, and the screen in front
 * refreshes contents and shows errors.
 */
class TalrerelApplication : Application(), ControllerApp {

    /** The screen in front, while one is resumed. */
    private var resumed: WeakReference<ActivityPresenter>? = null

    override fun onCreate() {
        super.onCreate()
        configure(this)
        TalrerelPreferences.init(this)
        startData()
        registerActivityLifecycleCallbacks(ResumedScreenTracker())
        // The deep-link service reads the links and scanned codes LinkActivity gets (is_branch_enabled).
        if (resources.getBoolean(R.bool.is_branch_enabled)) Branch.getAutoInstance(this)
    }

    /**
     * The data start: the model over the app's texts and files with the core's controllers, the
     * catalog cache, the local and catalog databases, the data layer over the cache and the
     * download's api data.
     */
    private fun startData() {
        Model.initialize(AndroidModelProvider(this), AndroidFileProvider.create(this), ServiceLocator.initialize(this))
        // The screenshot generator's build (its feature flag) takes its settings: no AR, its tools, its empty model.
        ServiceLocator.applyScreenshotatorSettings()
        Database.initialize(AndroidDatabaseProvider(this))
        AnalyticsSender.analytics = Analytics
        LocalDatabase.initialize(this)
        CatalogCacheDatabase.initialize(this)
        DataLayer.initialize(Database.cache())
        CacheDownloader.initializeApiData()
    }

    override val mainScheduler: Scheduler
        get() = AndroidSchedulers.mainThread()

    /** The configurator's screen is attached to its controller. */
    override val isReady: Boolean
        get() = ServiceLocator.configurator().isReady

    override fun isConfiguratorShown(): Boolean = resumed?.get()?.javaClass?.name == CONFIGURATOR_SCREEN

    /** Starts the configurator's screen (VisualizationActivity) over the current task. */
    override fun showConfigurator() {
        startActivity(Intent().setClassName(this, CONFIGURATOR_SCREEN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun session(): ConfiguratorState = ServiceLocator.configurator().data()

    override fun hasDirtyState(): Boolean =
        session().project.basicConfigurations().isNotEmpty() && !session().project.isSavedForUser

    override var origin: ConfiguratorInputsListener.Inputs? = null

    /** The visualization mode chosen in the settings (VISUALIZATION_MODE), else the version's default. */
    override fun settings(): ControllerApp.Settings = ControllerApp.Settings(
        Mode3d.fromValue(PreferencesWrapper(this).getString(VISUALIZATION_MODE, VersionConfiguration.VISUALIZATION_MODE.serverValue()))
    )

    override fun display(state: ProjectState) = ServiceLocator.configurator().setState(state)

    override fun open(mode3d: Mode3d, state: ProjectState) = ServiceLocator.configurator().setPendingState(mode3d, state)

    override fun isFeatureEnabled(featureFlag: ControllerApp.FeatureFlag): Boolean {
        val setting = when (featureFlag) {
            ControllerApp.FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING -> R.bool.feature_approximative_accessory_matching
            ControllerApp.FeatureFlag.HIDE_DATASHEET_WEB_LINKS -> R.bool.feature_hide_datasheet_web_links
            ControllerApp.FeatureFlag.HIDE_PARTS_TARGETS -> R.bool.feature_hide_parts_targets
            ControllerApp.FeatureFlag.HIDE_THEME_WITHOUT_PRICE -> R.bool.feature_hide_theme_without_price
            ControllerApp.FeatureFlag.NEEDS_3D_TUTORIAL -> R.bool.feature_needs_3d_tutorial
            ControllerApp.FeatureFlag.NEEDS_VUFORIA_DATA -> R.bool.feature_needs_vuforia_data
            ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_ENABLED -> R.bool.feature_screenshot_generator
            ControllerApp.FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS -> R.bool.feature_screenshot_generator_transparent
            ControllerApp.FeatureFlag.IS_A_SMARTPHONE -> return !resources.getBoolean(R.bool.is_tablet)
            // No code of the app asks for the other settings: they are off.
            else -> return false
        }
        return resources.getBoolean(setting)
    }

    /** AR among the device's modes: ARCore found by the start's check, or Vuforia (TalrerelPreferences' rule). */
    override fun isArAvailable(): Boolean = TalrerelPreferences.getAvailableVisualizationModes(this).contains(Mode3d.AR)

    /** The screenshot settings' view angles and the initial zoom, as the settings screen keeps them. */
    override fun numericSetting(numericSetting: ControllerApp.NumericSetting): BigDecimal = when (numericSetting) {
        ControllerApp.NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL ->
            BigDecimal(TalrerelPreferences.getIntAppParameter(this, TalrerelPreferences.SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL))
        ControllerApp.NumericSetting.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL ->
            BigDecimal(TalrerelPreferences.getIntAppParameter(this, TalrerelPreferences.SCREENSHOTATOR_VIEW_ANGLE_VERTICAL))
        ControllerApp.NumericSetting.CAMERA_INITIAL_POSITION_FACTOR ->
            BigDecimal(TalrerelPreferences.getFloatAppParameter(this, TalrerelPreferences.CONFIGURATOR_INITIAL_ZOOM).toDouble())
        else -> throw IllegalArgumentException("Unsupported numeric setting : $numericSetting")
    }

    override fun configuratorSettings(): PoiController.DisplayMode =
        if (resources.getBoolean(R.bool.configurator_accessory_menu)) PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU
        else PoiController.DisplayMode.FULL_POI

    /**
     * The overlay chosen in the settings: CONFIGURATOR_SCREENSHOT_OVERLAY holds its
     * screenshot_overlay_mode_* key; unset, the app's default (screenshot_overlay_mode: none).
     */
    override fun overlay(): CaptureHelper.ScreenshotOverlay {
        val key = PreferencesWrapper(this).getString(SCREENSHOT_OVERLAY, null)
            ?: resources.getResourceEntryName(resourceId2(R.id.screenshot_overlay_mode))
        return CaptureHelper.ScreenshotOverlay.values().first { "screenshot_overlay_mode_" + it.name.lowercase() == key }
    }

    override fun configurationKind(): QuoteController.ConfigurationKind =
        if (resources.getBoolean(R.bool.quote_sends_configuration_reference)) QuoteController.ConfigurationKind.CONFIGURATION_REFERENCE
        else QuoteController.ConfigurationKind.CONFIGURATION_FULL

    /** The screen in front refreshes what shows this content. */
    override fun navigate(refreshable: ControllerApp.Refreshable) {
        resumed?.get()?.applyFilters(refreshable)
    }

    /** The controllers report from any thread (downloads, the 3D engine's): the screen shows it on its own. */
    override fun showError(error: ErrorBuilder.TalrerelError) {
        mainScheduler.scheduleDirect { resumed?.get()?.onError(error) }
    }

    /** The scripts tell from their own thread: the screen shows the message as its own (BaseActivity.showText). */
    override fun showMessage(message: String) {
        mainScheduler.scheduleDirect { resumed?.get()?.showText(message) }
    }

    /** The sensors of the screen in front (its display's rotation turns their axes). */
    override fun createMotionSensors(listener: SensorDataListener, vararg types: SensorDataListener.SensorType): SensorProvider =
        AndroidSensorProvider(resumed?.get() as Activity, listener, *types)

    /**
     * The core's exception for a failure: no connection (unknown host, refused, timed out) is a
     * NetworkException, a full disk (ENOSPC) an ErrorMapper, a download the server answered with
     * 401/403 a refused connection, with 5xx a server failure; any other error stays as it is.
     */
    override fun mapError(error: Throwable, isFileDownload: Boolean): Throwable = when {
        error is UnknownHostException || error is ConnectException || error is SocketTimeoutException ->
            NetworkException(error.toString())
        error is IOException && error !is ErrorMapper && error.message?.contains("ENOSPC") == true -> ErrorMapper(error)
        error is HttpDownloadException && (error.code == 401 || error.code == 403) -> ConnectionExceptions(error.message ?: "")
        error is HttpDownloadException && error.code >= 500 -> ServerFailureException(error.message ?: "")
        else -> error
    }

    /**
     * A network failure is tried again until the last retry; a file the server does not have, a
     * full disk or any other error is reported.
     */
    override fun getRetryAction(error: Throwable, isFileDownload: Boolean, lastRetry: Boolean): RetryObservable.RetryActions =
        if (!lastRetry && error is IOException && error !is HttpDownloadException && !ErrorMapper.isNotEnoughSpace(error)) {
            RetryObservable.RetryActions.RETRY
        } else {
            RetryObservable.RetryActions.ERROR
        }

    override fun logError(error: ErrorBuilder.TalrerelError) {
        Log.e(LOG_TAG, error.message ?: error.throwable.toString(), error.throwable)
    }

    /**
     * The capture effects' native image library is not part of this build, so its processing
     * cannot run: it fails.
     */
    override fun runProcess(inputFile: String, outputFile: String): Boolean = false

    override val markerCenter: Model3D.MarkerCenter
        get() = Model3D.MarkerCenter.valueOf(getString(R.string.marker_center))

    override val positionOffset: Vector3
        get() = Vector3(floatOf(R.dimen.marker_offset_x), floatOf(R.dimen.marker_offset_y), floatOf(R.dimen.marker_offset_z))

    override val xAxisPosition: Model3D.AxisPosition
        get() = Model3D.AxisPosition.valueOf(getString(R.string.marker_axis_x))

    override val yAxisPosition: Model3D.AxisPosition
        get() = Model3D.AxisPosition.valueOf(getString(R.string.marker_axis_y))

    override val zAxisPosition: Model3D.AxisPosition
        get() = Model3D.AxisPosition.valueOf(getString(R.string.marker_axis_z))

    private fun floatOf(id: Int): Float = TypedValue().also { resources.getValue(id, it, true) }.float

    override fun refresh(refreshable: ControllerApp.Refreshable) {
        resumed?.get()?.applyFilters(refreshable)
        for (fragment in ArrayList(refreshables)) if (fragment.activity !== resumed?.get()) fragment.refreshContent(refreshable)
    }

    /** Screens refreshed even when their activity is not the one in front (BaseActivity reaches its own). */
    private val refreshables = LinkedHashSet<BaseFragment>()

    override fun addRefreshable(refreshable: Any) {
        if (refreshable is BaseFragment) refreshables.add(refreshable)
    }

    override fun removeRefreshable(refreshable: Any) {
        refreshables.remove(refreshable)
    }

    /** Bookmark changes refresh what the screen in front shows of the bookmarks. */
    override fun bookmarkListener(): ControllerApp.BookmarkListener =
        object : ControllerApp.BookmarkListener {
            override fun onBookmarksChanged(furnitureIds: List<Long>) = refresh(ControllerApp.Refreshable.BOOKMARKS)
        }

    /**
     * Writes the pixmap as a JPEG file when the name ends in .jpg/.jpeg, else as a PNG, in the
     * directory given, else the app's own screenshots folder (internal) or the captures folder.
     */
    override fun saveScreenshot(pixmap: Pixmap, directory: Optional<String>, name: String, isInternal: Boolean): File {
        val folder = when {
            directory.isPresent -> screenshotFolder(this).resolve(directory.get())
            isInternal -> File(filesDir, "screenshots")
            else -> screenshotFolder(this)
        }
        folder.mkdirs()
        val rgba = if (pixmap.format == Pixmap.Format.RGBA8888) pixmap
        else Pixmap(pixmap.width, pixmap.height, Pixmap.Format.RGBA8888).also { it.drawPixmap(pixmap, 0, 0) }
        val bitmap = Bitmap.createBitmap(pixmap.width, pixmap.height, Bitmap.Config.ARGB_8888)
        rgba.pixels.rewind()
        bitmap.copyPixelsFromBuffer(rgba.pixels)
        if (rgba !== pixmap) rgba.dispose()
        val jpeg = name.endsWith(".jpg", true) || name.endsWith(".jpeg", true)
        val file = File(folder, name)
        FileOutputStream(file).use {
            bitmap.compress(if (jpeg) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, SCREENSHOT_QUALITY, it)
        }
        bitmap.recycle()
        return file
    }

    private inner class ResumedScreenTracker : ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            if (activity is ActivityPresenter) resumed = WeakReference(activity)
        }

        override fun onActivityPaused(activity: Activity) {
            if (resumed?.get() === activity) resumed = null
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Who is signed in: the external user whose token a deep link handed over (kept under
     * EXTERNAL_TOKEN_ID in the app's preferences); refreshed when the user's choices change.
     */
    object AuthState {
        internal var externalToken: String? = null

        @JvmStatic
        fun refresh(context: Context) {
            externalToken = PreferencesWrapper(context).getString(EXTERNAL_TOKEN_ID, null)?.takeIf { it.isNotEmpty() }
        }
    }

    companion object {
        private const val EXTERNAL_TOKEN_ID = "EXTERNAL_TOKEN_ID"
        private const val VISUALIZATION_MODE = "VISUALIZATION_MODE"
        private const val CONFIGURATOR_SCREEN = "com.talrerel.osmose.android.activities.VisualizationActivity"
        private const val SCREENSHOT_OVERLAY = "CONFIGURATOR_SCREENSHOT_OVERLAY"
        private const val SCREENSHOT_QUALITY = 90
        private const val LOG_TAG = "TalrerelApplication"
        private const val CONNECT_TIMEOUT_SECONDS = 30L
        private const val READ_TIMEOUT_SECONDS = 60L

        /** The client every download goes through. */
        @JvmField
        var client: OkHttpClient = OkHttpClient()

        private var headRequestMode = false
        private var notFoundCheck = false
        private var dryRun = false

        private fun configure(context: Context) {
            val resources = context.resources
            headRequestMode = resources.getBoolean(R.bool.download_head_request_mode)
            notFoundCheck = resources.getBoolean(R.bool.download_not_found_check)
            dryRun = resources.getBoolean(R.bool.download_dry_run)
            client = OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build()
            AuthState.refresh(context)
        }

        /** Downloads only ask whether each file is there (HEAD requests). */
        @JvmStatic
        fun isHeadRequestMode(): Boolean = headRequestMode

        /** In head request mode, cache paths count as missing files. */
        @JvmStatic
        fun isNotFoundCheckEnabled(): Boolean = notFoundCheck

        /** Downloads are checked but nothing is written. */
        @JvmStatic
        fun isDryRun(): Boolean = dryRun

        @JvmStatic
        fun isAuthenticated(): Boolean = AuthState.externalToken != null

        @JvmStatic
        fun isLoggedIn(): Boolean = isAuthenticated()

        @JvmStatic
        fun currentUser(): String? = AuthState.externalToken

        /** The app runs inside another application, as a library. */
        @JvmStatic
        fun isSdkMode(context: Context): Boolean = context.packageName != BuildConfig.APPLICATION_ID
    }
}
