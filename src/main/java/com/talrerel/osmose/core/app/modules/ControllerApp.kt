package com.talrerel.osmose.core.app.modules

import com.talrerel.osmose.sensors.SensorDataListener
import com.talrerel.osmose.sensors.SensorProvider
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.math.Vector3
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.utils.CaptureHelper
import com.talrerel.osmose.core.controller.utils.RetryObservable
import io.reactivex.Scheduler
import java.io.File
import java.math.BigDecimal

/**
 * What the core's controllers ask of the platform: its feature flags and settings, its main
 * thread, and the screens to refresh.
 */
interface ControllerApp {
    /** Scheduler of the thread that updates the screens. */
    val mainScheduler: Scheduler

    /** Whether the configurator is up (its screen built), so a new state is shown in place. */
    val isReady: Boolean

    /** Whether the configurator's screen is the one in front. */
    fun isConfiguratorShown(): Boolean

    /** Brings the configurator's screen to the front. */
    fun showConfigurator()

    /** The configurator's session: what it keeps of the states it showed. */
    fun session(): ConfiguratorState

    /** The app's settings the configurator follows. */
    fun settings(): Settings

    /** Shows the state in the configurator, which is up. */
    fun display(state: ProjectState)

    /** Has the configurator, once its screen starts, show the state in the 3D mode. */
    fun open(mode3d: Mode3d, state: ProjectState)

    fun isFeatureEnabled(featureFlag: FeatureFlag): Boolean

    fun isArAvailable(): Boolean

    fun numericSetting(numericSetting: NumericSetting): BigDecimal

    /** How the configurator shows its points of interest. */
    fun configuratorSettings(): PoiController.DisplayMode

    /** The texts the screenshots carry over the scene. */
    fun overlay(): CaptureHelper.ScreenshotOverlay

    /** What a quote request sends of each configuration. */
    fun configurationKind(): QuoteController.ConfigurationKind

    /** Whether the configurator shows furniture the user has not saved in a project yet. */
    fun hasDirtyState(): Boolean

    /** The input through which the user left the configurator with furniture not saved (CART: to the cart). */
    var origin: ConfiguratorInputsListener.Inputs?

    /** Brings the screen showing the given content to the front. */
    fun navigate(refreshable: Refreshable)

    /** Tells the user about the error. */
    fun showError(error: ErrorBuilder.TalrerelError)

    /** Tells the user the message on the screen in front. */
    fun showMessage(message: String)

    /** Logs the error without telling the user. */
    fun logError(error: ErrorBuilder.TalrerelError)

    /** Runs the platform's native image processing from the input photo into the output file; false when it fails. */
    fun runProcess(inputFile: String, outputFile: String): Boolean

    /** Where the 3D objects stand on the AR marker: its center, an offset, and the side each axis points to. */
    val markerCenter: Model3D.MarkerCenter
    val positionOffset: Vector3
    val xAxisPosition: Model3D.AxisPosition
    val yAxisPosition: Model3D.AxisPosition
    val zAxisPosition: Model3D.AxisPosition

    /** Reloads what the screens show of the given content. */
    fun refresh(refreshable: Refreshable)

    /** A screen told of the refreshes from its attach to its detach, whichever screen is in front. */
    fun addRefreshable(refreshable: Any)

    fun removeRefreshable(refreshable: Any)

    /** The screen told when furniture are bookmarked or no longer. */
    fun bookmarkListener(): BookmarkListener

    /**
     * Writes the screenshot as an image file named name in the directory (the app's screenshot
     * folder when absent; in the app's own storage when isInternal) and returns the file.
     */
    fun saveScreenshot(pixmap: Pixmap, directory: Optional<String>, name: String, isInternal: Boolean = false): File

    /** [saveScreenshot] in the given directory. */
    fun saveScreenshot(pixmap: Pixmap, directory: File, name: String, isInternal: Boolean): File =
        saveScreenshot(pixmap, Optional.of(directory.path), name, isInternal)

    /** The device's motion sensors of the given types (those it has), reporting to the listener once started. */
    fun createMotionSensors(listener: SensorDataListener, vararg types: SensorDataListener.SensorType): SensorProvider

    /** The platform's exception for the error, as the core's exceptions tell it apart (network, space...). */
    fun mapError(error: Throwable, isFileDownload: Boolean): Throwable

    /** What to do after the failed download or request: retry it, drop it, or report the error. */
    fun getRetryAction(error: Throwable, isFileDownload: Boolean, lastRetry: Boolean): RetryObservable.RetryActions

    /** The app's settings: [configuration] is the 3D mode chosen for the configurator. */
    class Settings(val configuration: Mode3d)

    /** Told when furniture are bookmarked or no longer. */
    interface BookmarkListener {
        fun onBookmarksChanged(furnitureIds: List<Long>)
    }

    /** The app's settings flags (the settings' switch table, android/database/ConfigSwitchMap, names them all). */
    enum class FeatureFlag {
        CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT,
        DISABLE_CART,
        DISABLE_I3DB_VERSION,
        DISABLE_POI_MOBILITY,
        DISPLAY_ACCESSORIES_IN_RECAP,
        DISPLAY_CONFIGURATOR_CATALOG_IN_FULLSCREEN,
        DISPLAY_CONFIGURATOR_CHOOSERS_IN_FULLSCREEN,
        DISPLAY_SHADE_CATEGORIES_IN_CHOOSERS,
        DISPLAY_SHADE_REF_IN_CHOOSERS,
        ENABLE_ADVANCED_SELECTION_EFFECT,
        ENABLE_ALIGNMENT_FROM_BEHIND,
        ENABLE_ANTIALIAS,
        ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING,
        ENABLE_CAMERA_COLLISION,
        ENABLE_CATALOG_OPENING_HINT,
        ENABLE_CONFIGURATOR_ALBUM,
        ENABLE_CONFIGURATOR_BANNER_RECAP,
        ENABLE_CONFIGURATOR_BOOKMARKS,
        ENABLE_CONFIGURATOR_BOTTOM_UI,
        ENABLE_CONFIGURATOR_DATASHEET,
        ENABLE_CONFIGURATOR_NAVIGATION,
        ENABLE_CONFIGURATOR_PRICE_DETAILS_POPUP,
        ENABLE_DIRECT_SEND,
        ENABLE_ECOLIX_APIS,
        ENABLE_FURNITURE_ADJUSTMENT,
        ENABLE_INTERNAL_SCREENSHOTS,
        ENABLE_INTRODUCTIVE_VIDEO,
        ENABLE_LAST_FURNITURE_DELETION,
        ENABLE_MAGNETISM,
        ENABLE_MULTI_SELECTION,
        ENABLE_POIC_AT_STARTUP,
        ENABLE_PROJECT_SAVING_AUTOMATIC,
        ENABLE_PROJECT_SAVING_PROMPT_SINGLE_PRODUCT,
        ENABLE_SCENE_SCALE,
        ENABLE_SELECTION_GRID,
        ENABLE_SHADE_SPRINGBOARD,
        ENABLE_STORE_MODE,
        ENABLE_THEME_BUTTON,
        ENABLE_THEME_SEARCH,
        HIDE_ACCESSORY_SECTIONS,
        HIDE_DATASHEET_WEB_LINKS,
        HIDE_PARTS_TARGETS,
        HIDE_PRICES,
        HIDE_PRICE_DETAILS,
        HIDE_THEME_WITHOUT_PRICE,
        IS_A_SMARTPHONE,
        LINK_SHADE_PRICE_TO_FURNITURE_OPTION,
        NEEDS_3D_TUTORIAL,
        NEEDS_VUFORIA_DATA,
        SCREENSHOT_GENERATOR_ENABLED,
        SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS,
    }

    /** The app's numeric settings. */
    enum class NumericSetting {
        CAMERA_FLOOR_HEIGHT,
        CAMERA_INITIAL_POSITION_FACTOR,
        CAMERA_INITIAL_VIEW_ANGLE_HORIZONTAL,
        CAMERA_INITIAL_VIEW_ANGLE_VERTICAL,
        CONFIGURATOR_TOOLBOX_ANIM_DURATION,
        DEMO_ROTATION_DELAY,
        SCREENSHOTATOR_SIZE_HEIGHT,
        SCREENSHOTATOR_SIZE_WIDTH,
        SCREENSHOTATOR_VIEW_ANGLE_HORIZONTAL,
        SCREENSHOTATOR_VIEW_ANGLE_VERTICAL,
    }

    /** The contents a screen shows and refreshes when they change. */
    enum class Refreshable { BOOKMARKS, CART, PART_CHOOSER_SELECTION, PRICE_CONFIGURABLE, PROJECTS }
}
