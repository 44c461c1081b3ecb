/*
 * Central store for app settings, backed by a SharedPreferences instance that init must create
 * before any other call. The generic typed getters accept only keys listed in the matching
 * assert...Validity function, which also supplies each key's default. They cache the value read so
 * that repeated reads skip the preference store. The typed setters write through an editor and
 * then drop the cached entry, so the next read reloads it. Renderer and filter tuning,
 * credentials, download state and the cache timestamp have dedicated accessors that read and write
 * the preferences directly without caching, while help screens are one boolean per screen key and
 * catalog settings use keys built by appending a catalog id.
 */
package com.talrerel.osmose.android.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.mensodemo.BuildConfig
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.configuration.VersionConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import java.text.ParseException
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutionException

//Values read from the preferences are kept in size-limited caches.
//Setters write the preferences and invalidate the matching cache entry.
@SuppressLint("CommitPrefEdits")
object TalrerelPreferences {
    const val ANALYTICS_STATE = "ANALYTICS_STATE"
    const val ANTIALIAS_ACTIVATION = "ANTIALIAS_ACTIVATION"
    const val CAMERA_QUALITY = "CAMERA_QUALITY"
    private const val CATALOG_DEFAULT_CURRENCY = "CATALOG_DEFAULT_CURRENCY"
    private const val CATALOG_PRICE_COEFFICIENT = "CATALOG_PRICE_COEFFICIENT"
    private const val CATALOG_PRICE_DISPLAY = "CATALOG_PRICE_DISPLAY"
    const val CATALOG_SCREEN_CATEGORY_ID = "CATALOG_SCREEN_CATEGORY_ID"
    const val CATALOG_SCREEN_FURNITURES_ID = "CATALOG_SCREEN_FURNITURES_ID"
    private const val CLOSE_BIG_LOADING = "CLOSE_BIG_LOADING"
    const val CONFIGURATION_MAX_COUNT = "CONFIGURATION_MAX_COUNT"
    const val CONFIGURATOR_INITIAL_ZOOM = "CONFIGURATOR_INITIAL_ZOOM"
    const val CONFIGURATOR_SCREENSHOT_OVERLAY = "CONFIGURATOR_SCREENSHOT_OVERLAY"
    const val CONFIGURATOR_SCREEN_ID = "CONFIGURATOR_SCREEN_ID"
    const val CONFIGURATOR_SCRIPTS_DETAILED_REPORTS = "CONFIGURATOR_SCRIPTS_DETAILED_REPORTS"
    const val CONTRAST_VALUE = "CONTRAST_VALUE"
    const val CRASH_REPORTING_STATE = "CRASH_REPORTING_STATE"
    const val DEEP_LINK_RECEIVED = "DEEP_LINK_RECEIVED"
    const val DEEP_LINK_URI = "DEEP_LINK_URI"
    const val DOWNLOAD_ALL_SWITCH = "DOWNLOAD_ALL_SWITCH"
    private const val DOWNLOAD_MODE_ID = "DOWNLOAD_MODE_ID"
    private const val DOWNLOAD_SIZE_ID = "DOWNLOAD_SIZE_ID"
    const val ECOLIX_LOGIN = "ECOLIX_LOGIN"
    const val ECOLIX_PASSWORD = "ECOLIX_PASSWORD"
    const val ECOLIX_STORE_CODE = "ECOLIX_STORE_CODE"
    const val EXTERNAL_TOKEN_ID = "EXTERNAL_TOKEN_ID"
    private const val FILTER_ORDER = "FILTER_ORDER"
    const val FULL_DOWNLOAD = "FULL_DOWNLOAD"
    const val FURNITURE_SCREEN_VISUALIZE_ID = "FURNITURE_SCREEN_VISUALIZE_ID"
    const val HOME_SCREEN_CATALOG_ID = "HOME_SCREEN_CATALOG_ID"
    const val HOME_SCREEN_VIDEO_ID = "HOME_SCREEN_VIDEO_ID"
    const val IS_AR_CORE_AVAILABLE = "IS_AR_CORE_AVAILABLE"
    const val LAST_ADDRESS_CITY = "LAST_ADDRESS_CITY"
    const val LAST_ADDRESS_STREET = "LAST_ADDRESS_STREET"
    const val LAST_ADDRESS_ZIPCODE = "LAST_ADDRESS_ZIPCODE"
    private const val LAST_CACHE_UPDATE = "LAST_CACHE_UPDATE"
    const val LAST_DRIVE_ACCOUNT = "LAST_DRIVE_ACCOUNT"
    const val LAST_FIRST_NAME = "LAST_FIRST_NAME"
    const val LAST_LAST_NAME = "LAST_LAST_NAME"
    const val LAST_PHONE_NUMBER = "LAST_PHONE_NUMBER"
    const val LAST_SELECTED_STORE = "LAST_SELECTED_STORE"
    private const val LOGIN = "LOGIN"
    const val LUMINOSITY_VALUE = "LUMINOSITY_VALUE"
    private const val PASSWORD = "PASSWORD"
    const val PROJECT_SORTING = "PROJECT_SORTING"
    const val RENDERER_CAMERA_SENSIBILITY = "RENDERER_CAMERA_SENSIBILITY"
    const val RENDERER_QUALITY = "RENDERER_QUALITY"
    const val ROTATION_FILTER_BETA = "ROTATION_FILTER_BETA"
    const val ROTATION_FILTER_DCUTOFF = "ROTATION_FILTER_DCUTOFF"
    const val ROTATION_FILTER_MINCUTOFF = "ROTATION_FILTER_MINCUTOFF"
    const val SATURATION_VALUE = "SATURATION_VALUE"
    const val SCREENSHOTATOR_OUTPUT_HEIGHT = "SCREENSHOTATOR_OUTPUT_HEIGHT"
    const val SCREENSHOTATOR_OUTPUT_TRANSPARENT = "SCREENSHOTATOR_OUTPUT_TRANSPARENT"
    const val SCREENSHOTATOR_OUTPUT_WIDTH = "SCREENSHOTATOR_OUTPUT_WIDTH"
    const val SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL = "SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL"
    const val SCREENSHOTATOR_VIEW_ANGLE_VERTICAL = "SCREENSHOTATOR_VIEW_ANGLE_VERTICAL"
    const val STORE_MODE = "STORE_MODE"
    const val TRANSLATION_FILTER_BETA = "TRANSLATION_FILTER_BETA"
    const val TRANSLATION_FILTER_DCUTOFF = "TRANSLATION_FILTER_DCUTOFF"
    const val TRANSLATION_FILTER_MINCUTOFF = "TRANSLATION_FILTER_MINCUTOFF"
    private const val VISUALIZATION_MODE = "VISUALIZATION_MODE"

    /**
     * Assigned only by init; reading it earlier throws UninitializedPropertyAccessException, so
     * every accessor below depends on init having run first.
     */
    private lateinit var preferences: SharedPreferences
    /**
     * Currency symbol read from resources; like preferences, it is only available after init.
     */
    lateinit var defaultCurrency: String
    /**
     * Returned by assertIntKeyValidity as the default for CONFIGURATION_MAX_COUNT; it stays 0
     * until init loads it from resources.
     */
    private var defaultConfigurationMaxCount: Int = 0

    /**
     * One cache per value type, each holding at most 100 keys; an evicted key is simply read again
     * from the preferences on its next access.
     */
    private val cachedBooleans: Cache<String, Boolean> = CacheBuilder.newBuilder().maximumSize(100).build()
    private val cachedIntegers: Cache<String, Int> = CacheBuilder.newBuilder().maximumSize(100).build()
    private val cachedFloats: Cache<String, Float> = CacheBuilder.newBuilder().maximumSize(100).build()
    private val cachedStrings: Cache<String, String> = CacheBuilder.newBuilder().maximumSize(100).build()
    /**
     * Keeps presence as well as value, so a key missing from the preferences is remembered as
     * absent rather than replaced by its default.
     */
    private val cachedOptFloats: Cache<String, Optional<Float>> = CacheBuilder.newBuilder().maximumSize(100).build()

    fun init(context: Context) {
        // The wrapper receives the application context rather than the caller's context.
        preferences = PreferencesWrapper(context.applicationContext)
        defaultCurrency = context.getString(R.string.money_symbol)
        defaultConfigurationMaxCount = context.resources.getInteger(R.integer.configurator_maximum_configurations)
    }

    /**
     * STORE_MODE goes through the validated boolean setter, so its cache entry is refreshed as
     * well.
     */
    fun setStoreMode(context: Context, activated: Boolean) {
        setBooleanAppParameter(context, STORE_MODE, activated)
        if (activated) {
            // Turns off every help screen first; the following write turns HOME_SCREEN_VIDEO_ID
            // back on, so swapping these steps would leave that screen disabled too.
            isHelpEnabled = false
            val editor = preferences.edit()
            editor.putBoolean(TalrerelPreferences.HOME_SCREEN_VIDEO_ID, true)
            cachedBooleans.invalidate(TalrerelPreferences.HOME_SCREEN_VIDEO_ID)
            editor.apply()
        }
    }

    /**
     * Whether a particular help page is enabled.
     *
     * @param pScreenId Shared preferences entry for this part of the app.
     * @return true if the help menu should be triggered when this [android.app.Activity]
     * or [android.app.Fragment] is opened.
     */
    fun needsHelp(pScreenId: String): Boolean {
        return try {
            // A screen that was never recorded defaults to true, so each help page keeps showing
            // until afterHelpDisplay marks it as seen.
            cachedBooleans.get(pScreenId) { preferences.getBoolean(pScreenId, true) }
        } catch (e: ExecutionException) {
            // Loader failures reported by the cache are rethrown unchecked, so callers need no
            // checked-exception handling.
            throw RuntimeException(e)
        }
    }

    /**
     * Called to disable this helping screen.
     *
     * @param pScreenId Help page that is now disabled
     */
    fun afterHelpDisplay(pScreenId: String) {
        val editor = preferences.edit()
        editor.putBoolean(pScreenId, false)
        editor.apply()
        // Invalidating after the write makes the next needsHelp reload false instead of returning
        // a cached true.
        cachedBooleans.invalidate(pScreenId)
    }

    /**
     * Uncached: reads the Float stored under the key and widens it to Double; saturation,
     * luminosity and contrast default to fraction resources, and any other key defaults to 0.0.
     */
    fun getDoubleRendererSettings(pContext: Context, pSettingKey: String): Double {
        val defaultValue: Double = when (pSettingKey) {
            SATURATION_VALUE -> ResourcesUtils.getFloatResource(pContext, R.fraction.saturation_default_value).toDouble()
            LUMINOSITY_VALUE -> ResourcesUtils.getFloatResource(
                pContext,
                R.fraction.luminosity_default_value
            ).toDouble()
            CONTRAST_VALUE -> ResourcesUtils.getFloatResource(pContext, R.fraction.contrast_default_value).toDouble()
            else -> 0.0
        }
        return preferences.getFloat(pSettingKey, defaultValue.toFloat()).toDouble()
    }

    /**
     * The value is narrowed to Float before storing, so precision beyond Float is lost;
     * getDoubleRendererSettings reads the same key back.
     */
    fun setDoubleRendererSettings(pSettingValue: Double, pSettingKey: String) {
        val editor = preferences.edit()
        editor.putFloat(pSettingKey, pSettingValue.toFloat())
        editor.apply()
    }

    /**
     * Defaults per filter parameter, used only while nothing is stored. Values pass through Float,
     * so 0.005 comes back as the nearest Float widened to Double, not exactly 0.005.
     */
    fun getFilterSettings(pSettingKey: String): Double {
        val defaultValue: Double = when (pSettingKey) {
            TRANSLATION_FILTER_BETA -> 0.005
            ROTATION_FILTER_BETA -> 0.01
            ROTATION_FILTER_MINCUTOFF -> 50.0
            TRANSLATION_FILTER_MINCUTOFF -> 50.0
            ROTATION_FILTER_DCUTOFF -> 1.5
            TRANSLATION_FILTER_DCUTOFF -> 7.0
            else -> 0.0
        }
        return preferences.getFloat(pSettingKey, defaultValue.toFloat()).toDouble()
    }

    /**
     * Writes the key read by getFilterSettings, with the same Float narrowing; no cache is
     * involved.
     */
    fun setFilterSettings(pSettingValue: Double, pSettingKey: String) {
        val editor = preferences.edit()
        editor.putFloat(pSettingKey, pSettingValue.toFloat())
        editor.apply()
    }

    /**
     * Both values are written in a single editor so they are applied together.
     */
    fun setLoginPassword(login: String?, password: String?) {
        val editor = preferences.edit()
        editor.putString(LOGIN, login)
        editor.putString(PASSWORD, password)
        editor.apply()
    }

    /**
     * Removes both keys, after which login and password return absent.
     */
    fun unsetLoginPassword() {
        val editor = preferences.edit()
        editor.remove(LOGIN)
        editor.remove(PASSWORD)
        editor.apply()
    }

    /**
     * A stored empty string is treated like a missing one, so either case gives Optional.absent();
     * password follows the same rule.
     */
    val login: Optional<String>
        get() = Optional.fromNullable(
            preferences.getString(LOGIN, null).takeIf { it?.isNotEmpty() == true }
        )

    val password: Optional<String>
        get() = Optional.fromNullable(
            preferences.getString(PASSWORD, null).takeIf { it?.isNotEmpty() == true }
        )

    /**
     * Byte count, 0 when never stored; read and written without caching.
     */
    var sizeToDownload: Long
        get() = preferences.getLong(DOWNLOAD_SIZE_ID, 0)
        set(pSizeToDownloadBytes) {
            val editor = preferences.edit()
            editor.putLong(DOWNLOAD_SIZE_ID, pSizeToDownloadBytes)
            editor.apply()
        }

    var downloadMode: Optional<SplashscreenDownloadMode>
        get() {
            // The mode is stored by its enum constant name; no entry means absent.
            val stringValue = preferences.getString(DOWNLOAD_MODE_ID, null) ?: return Optional.absent()
            // A stored name that matches no SplashscreenDownloadMode constant makes valueOf throw.
            // The error is reported through the app controller and absent is returned, while the
            // stored string is left in place.
            return try {
                Optional.of(SplashscreenDownloadMode.valueOf(stringValue))
            } catch (e: Exception) {
                ServiceLocator.controllerApp().showError(
                    ErrorBuilder.build(
                        IllegalArgumentException("This should not happen too often (only after app reinstal during paused download)", e)
                    ).error
                )
                Optional.absent()
            }
        }
        set(downloadMode) {
            val editor = preferences.edit()
            // Absent removes the key, so the getter returns absent again instead of a stale mode.
            if (downloadMode.isPresent) {
                editor.putString(DOWNLOAD_MODE_ID, downloadMode.get().name)
            } else {
                editor.remove(DOWNLOAD_MODE_ID)
            }
            editor.apply()
        }

    /**
     * Defaults to 6 when never stored; uncached.
     */
    var filterOrder: Int
        get() = preferences.getInt(FILTER_ORDER, 6)
        set(pOrder) {
            val editor = preferences.edit()
            editor.putInt(FILTER_ORDER, pOrder)
            editor.apply()
        }

    /**
     * VIEWER is always added first, which getVisualizationMode relies on as its fallback. AR and
     * SERVER_DEFAULT are added together, and only when not running as the screenshot generator.
     */
    fun getAvailableVisualizationModes(context: Context): List<Mode3d> {
        val result: MutableList<Mode3d> = ArrayList(2)
        result.add(Mode3d.VIEWER)
        if (!ModelConfiguration.isScreenshotGenerator) {
            // AR counts as supported when the stored flag says so, or when the build enables
            // Vuforia and os.arch does not contain "86". For example, "aarch64" passes and
            // "x86_64" does not.
            val isARSupported = getBooleanAppParameter(context, IS_AR_CORE_AVAILABLE) ||
                    (BuildConfig.IS_VUFORIA_ENABLED && !System.getProperty("os.arch")!!.toLowerCase(Locale.ENGLISH).contains("86"))
            if (isARSupported) {
                result.add(Mode3d.AR)
                result.add(Mode3d.SERVER_DEFAULT)
            }
        }
        return result
    }

    fun setVisualizationMode(mode: Mode3d) {
        val editor = preferences.edit()
        // Stored as the mode's server value, the same form Mode3d.fromValue parses back.
        editor.putString(VISUALIZATION_MODE, mode.serverValue())
        editor.apply()
    }

    fun getVisualizationMode(pContext: Context): Mode3d {
        // When nothing is stored, the default comes from VersionConfiguration.
        var result = Mode3d.fromValue(preferences.getString(VISUALIZATION_MODE, VersionConfiguration.VISUALIZATION_MODE.serverValue()))
        val availableModes = getAvailableVisualizationModes(pContext)
        // A stored or default mode this device cannot use falls back to the first available mode,
        // which is always VIEWER. For example, a stored AR on an x86_64 device without the AR flag
        // yields VIEWER.
        if (availableModes.isNotEmpty() && !availableModes.contains(result)) {
            result = availableModes[0]
        }
        return result
    }

    fun setBooleanAppParameter(context: Context, key: String, value: Boolean) {
        // Rejects keys unknown to assertKeyValidity with IllegalArgumentException before anything
        // is written; the default it returns is ignored here.
        assertKeyValidity(context, key)
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
        // Invalidating after the write means the next read goes to the preferences instead of
        // returning the old cached value.
        cachedBooleans.invalidate(key)
    }

    fun setStringAppParameter(context: Context, key: String, value: String) {
        assertStringKeyValidity(context, key)
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
        // Same write-then-invalidate order as the boolean setter, validated against the string key
        // list.
        cachedStrings.invalidate(key)
    }

    fun setIntAppParameter(context: Context, key: String, value: Int) {
        assertIntKeyValidity(context, key)
        val editor = preferences.edit()
        editor.putInt(key, value)
        editor.apply()
        // Same write-then-invalidate order, validated against the int key list.
        cachedIntegers.invalidate(key)
    }

    fun setFloatAppParameter(context: Context, key: String, value: Float) {
        assertFloatKeyValidity(context, key)
        val editor = preferences.edit()
        editor.putFloat(key, value)
        editor.apply()
        cachedFloats.invalidate(key)
        // Both float caches may hold this key, so both are cleared.
        cachedOptFloats.invalidate(key)
    }

    fun getBooleanAppParameter(context: Context, key: String): Boolean {
        return try {
            // On a cache miss, the loader calls assertKeyValidity, which checks the key and also
            // supplies the default passed to getBoolean; a cache hit skips validation.
            cachedBooleans.get(
                key
            ) { preferences.getBoolean(key, assertKeyValidity(context, key)) }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during boolean retrieving", e)
        }
    }

    fun getStringAppParameter(context: Context, key: String): String {
        return try {
            // Same load pattern as the boolean getter, with defaults and key checks from
            // assertStringKeyValidity.
            cachedStrings.get(
                key
            ) { preferences.getString(key, assertStringKeyValidity(context, key)) }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during string retrieving", e)
        }
    }

    fun getIntAppParameter(context: Context, key: String): Int {
        return try {
            // Defaults come from assertIntKeyValidity on a miss.
            cachedIntegers.get(
                key
            ) { preferences.getInt(key, assertIntKeyValidity(context, key)) }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during integer retrieving", e)
        }
    }

    fun getFloatAppParameter(context: Context, key: String): Float {
        return try {
            // Defaults come from assertFloatKeyValidity on a miss.
            cachedFloats.get(
                key
            ) { preferences.getFloat(key, assertFloatKeyValidity(context, key)) }
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during float retrieving", e)
        }
    }

    /**
     * Returns null rather than a default when the key has never been written; the key check and
     * default lookup run only when the key is present.
     */
    internal fun getOptFloatAppParameter(context: Context, key: String): Float? {
        return try {
            val result = cachedOptFloats.get(key) {
                if (preferences.contains(key)) {
                    Optional.fromNullable(
                        preferences.getFloat(key, assertFloatKeyValidity(context, key))
                    )
                } else {
                    Optional.absent()
                }
            }
            // Absent maps to null for Kotlin callers.
            result.orNull()
        } catch (e: ExecutionException) {
            throw IllegalArgumentException("Error during optional float retrieving", e)
        }
    }

    /**
     * Serves as both the list of allowed boolean keys and their default table: listed keys return
     * their default and unknown keys throw. Catalog keys match by prefix, so
     * CATALOG_PRICE_DISPLAY42 defaults to true and CATALOG_DEFAULT_CURRENCY42 defaults to false.
     */
    private fun assertKeyValidity(context: Context, key: String): Boolean {
        when (key) {
            ANALYTICS_STATE -> return true
            CRASH_REPORTING_STATE -> return true
            DOWNLOAD_ALL_SWITCH -> return context.resources.getBoolean(R.bool.splaschscreen_download_all_default_state)
            FULL_DOWNLOAD -> return false
            IS_AR_CORE_AVAILABLE -> return false
            ANTIALIAS_ACTIVATION -> return false
            STORE_MODE -> return false
            CONFIGURATOR_SCRIPTS_DETAILED_REPORTS -> return false
            SCREENSHOTATOR_OUTPUT_TRANSPARENT -> return false
            DEEP_LINK_RECEIVED -> return false
        }
        if (key.startsWith(CATALOG_DEFAULT_CURRENCY)) return false
        if (key.startsWith(CATALOG_PRICE_DISPLAY)) return true
        throw IllegalArgumentException("Invalid app parameter key")
    }

    /**
     * String keys and their defaults: the overlay default comes from ScreenshotOverlayHelper, and
     * the other listed keys have an empty default.
     */
    private fun assertStringKeyValidity(context: Context, key: String): String {
        when (key) {
            EXTERNAL_TOKEN_ID -> return ""
            DEEP_LINK_URI -> return ""
            CONFIGURATOR_SCREENSHOT_OVERLAY -> return ScreenshotOverlayHelper.getDefaultStringId(context)
            ECOLIX_STORE_CODE -> return ""
            ECOLIX_PASSWORD -> return ""
            ECOLIX_LOGIN -> return ""
            LAST_DRIVE_ACCOUNT -> return ""
            LAST_FIRST_NAME -> return ""
            LAST_LAST_NAME -> return ""
            LAST_PHONE_NUMBER -> return ""
            LAST_ADDRESS_STREET -> return ""
            LAST_ADDRESS_ZIPCODE -> return ""
            LAST_ADDRESS_CITY -> return ""
        }
        throw IllegalArgumentException("Invalid app parameter key")
    }

    private fun assertIntKeyValidity(context: Context, key: String): Int {
        when (key) {
            // Quality and sorting settings are stored as enum ordinals, so reordering those enums
            // changes what already-stored values mean.
            RENDERER_QUALITY -> return RenderQualityConstants.HIGH_RENDER_QUALITY.ordinal
            RENDERER_CAMERA_SENSIBILITY -> return RenderQualityConstants.MEDIUM_TEXTURE_QUALITY.ordinal
            CAMERA_QUALITY -> return context.resources.getInteger(R.integer.default_camera_quality)
            // Depends on init having loaded the resource value.
            CONFIGURATION_MAX_COUNT -> return defaultConfigurationMaxCount
            PROJECT_SORTING -> return ProjectSortingConstants.DEFAULT_SORTING.ordinal
            LAST_SELECTED_STORE -> return 0
            SCREENSHOTATOR_OUTPUT_WIDTH -> return 0
            SCREENSHOTATOR_OUTPUT_HEIGHT -> return 0
            SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL -> return 0
            SCREENSHOTATOR_VIEW_ANGLE_VERTICAL -> return 30
        }
        throw IllegalArgumentException("Invalid app parameter key")
    }

    /**
     * Only the initial zoom and per-catalog price coefficients are float keys; a coefficient such
     * as CATALOG_PRICE_COEFFICIENT42 defaults to 1f.
     */
    private fun assertFloatKeyValidity(context: Context, key: String): Float {
        when (key) {
            CONFIGURATOR_INITIAL_ZOOM -> return ResourcesUtils.getFloatResource(context, R.fraction.configurator_camera_position_factor)
        }
        if (key.startsWith(CATALOG_PRICE_COEFFICIENT)) return 1f
        throw IllegalArgumentException("Invalid app parameter key")
    }

    /**
     * True if at least one help screen is still enabled.
     * Setting it enables or disables all help screens at once.
     */
    var isHelpEnabled: Boolean
        get() {
            // Stops at the first tutorial that still needs help; each check goes through needsHelp
            // and its cache.
            var res = false
            for (tutorialId in allTutorials) {
                if (needsHelp(tutorialId)) {
                    res = true
                    break
                }
            }
            return res
        }
        set(isActivated) {
            // All tutorial flags are written in one editor and one apply, and then their cached
            // entries are dropped together.
            val editor = preferences.edit()
            for (tutorialId in allTutorials) {
                editor.putBoolean(tutorialId, isActivated)
            }
            editor.apply()
            cachedBooleans.invalidateAll(allTutorials)
        }

    /**
     * Uncached flag, false until it is set.
     */
    var closeARBigHelp: Boolean
        get() = preferences.getBoolean(CLOSE_BIG_LOADING, false)
        set(closed) {
            val editor = preferences.edit()
            editor.putBoolean(CLOSE_BIG_LOADING, closed)
            editor.apply()
        }

    fun keyForCatalogPriceDisplay(catalog: Catalog): String {
        return keyForCatalog(catalog, CATALOG_PRICE_DISPLAY)
    }

    fun keyForCatalogPriceCoefficient(catalog: Catalog): String {
        return keyForCatalog(catalog, CATALOG_PRICE_COEFFICIENT)
    }

    fun keyForCatalogDefaultCurrency(catalog: Catalog): String {
        return keyForCatalog(catalog, CATALOG_DEFAULT_CURRENCY)
    }

    /**
     * Appends the catalog id to the base key, or 0 when there is no catalog. Catalog id 42 with
     * CATALOG_PRICE_DISPLAY gives CATALOG_PRICE_DISPLAY42, which the prefix checks in the validity
     * functions accept.
     */
    private fun keyForCatalog(catalog: Catalog?, basicKey: String): String {
        return StringBuilder(basicKey)
            .append(catalog?.id ?: 0)
            .toString()
    }

    var lastCacheUpdate: Date?
        get() {
            var result: Date? = null
            // Stored as text in the DateUtils database date format; no entry gives null.
            val parameterAsString = preferences.getString(LAST_CACHE_UPDATE, null)
            if (parameterAsString != null) {
                try {
                    result = DateUtils.parseDBDate(parameterAsString)
                } catch (e: ParseException) {
                    // An unparsable value is removed through the setter, so later reads return
                    // null without parsing again; this read also returns null.
                    lastCacheUpdate = null
                }
            }
            return result
        }
        set(pDate) {
            val editor = preferences.edit()
            // Null removes the key rather than storing an empty value.
            if (pDate == null) {
                editor.remove(LAST_CACHE_UPDATE)
            } else {
                editor.putString(LAST_CACHE_UPDATE, DateUtils.getDateForDB(pDate))
            }
            editor.apply()
        }

    /** List of all tutorials that are available.  */
    private val allTutorials = listOf(
        CATALOG_SCREEN_CATEGORY_ID,
        CATALOG_SCREEN_FURNITURES_ID, CONFIGURATOR_SCREEN_ID,
        FURNITURE_SCREEN_VISUALIZE_ID,
        HOME_SCREEN_CATALOG_ID,
        HOME_SCREEN_VIDEO_ID
    )
}
