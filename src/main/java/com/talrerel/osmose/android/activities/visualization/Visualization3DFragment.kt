/*
 * Hosts the libGDX 3D renderer in a fragment and, when the configurator's mode uses the camera,
 * runs an AR engine (ARCore or Vuforia) beside it. onCreate builds the renderer from resources and
 * preferences and may create the AR engine and hand it to the renderer; onCreateView then builds
 * the GL surface from that renderer. Lifecycle callbacks forward to the engine's stability object,
 * and on3DmodeChanged creates or tears down the engine when the render mode changes. While
 * started, AR state streams are written into the shared configurator data, and failures are
 * reported through the base activity's onError.
 */
package com.talrerel.osmose.android.activities.visualization

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity as BaseActivityInterface
import com.talrerel.osmose.android.interfaces.activities.BaseActivityListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.vuforia.VuforiaHelper
import com.talrerel.osmose.android.vuforia.VuforiaStateListener
import com.talrerel.osmose.ar.ArCoreEngine
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs as DialogManager
import com.talrerel.osmose.core.controller.listeners.ConfiguratorARListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorGlobalListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorSettingsListener
import com.talrerel.osmose.core.controller.utils.RxUtils
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.controller.utils.toRenderMode
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.callbacks.ArSession as ARInterface
import com.talrerel.osmose.visualization.gdxengine.basics3d.ViewFinder
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener as Launcher3D
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode
import com.talrerel.osmose.visualization.gdxengine.overlay.ImagePreview
import com.talrerel.osmose.vuforia.session.ARStateListener
import com.talrerel.osmose.vuforia.session.VuforiaSession
import java.io.File

/**
 * Fragment for 3D viewer or AR.
 */
class Visualization3DFragment :
    AndroidFragmentApplication(),
    BaseActivityListener,
    ConfiguratorSettingsListener,
    ConfiguratorARListener,
    ConfiguratorGlobalListener,
    VuforiaStateListener {
    /**
     * Built in onCreate and needed by onCreateView's initializeForView, so onCreate must run
     * first; later code dereferences it with !!.
     */
    private var renderer: Launcher3D? = null
    /**
     * Set in onAttach and cleared in onDetach; every error path dereferences it with !!, so those
     * paths expect the fragment to be attached.
     */
    private var baseController: BaseActivityInterface? = null
    /**
     * Looked up on the activity rather than on this fragment's view, so it belongs to the activity
     * layout; it is cleared in onDestroyView.
     */
    private var arLoadingView: View? = null
    private var arLoadingText: TalrerelTextView? = null
    /**
     * Read once in onCreate; it chooses ARCore or Vuforia in onCreateAR and decides whether
     * distance and orientation subscriptions are made.
     */
    private var isArCore = false

    /**
     * Current [Mode3d].
     */
    private var currentMode: Mode3d = Mode3d.VIEWER

    /**
     * @return true when fragment was started. false when stopped.
     */
    var isStarted = false
        private set
    /**
     * True between onResume and onPause, so onPauseAR runs only once even if onPause is called
     * again, as the post in onResume can do.
     */
    private var isResumedInternal = false
    /**
     * Holds subscriptions keyed by Visualization3DSubscriptions; onStopAR cancels each key and
     * onStop unsubscribes the whole helper.
     */
    private val subscriptions = SubscriptionHelper()
    /**
     * Absent outside camera modes, after a failed creation and after leaving a camera mode; each
     * AR helper checks isPresent before using it.
     */
    private var arEngine: Optional<ARInterface> = Optional.absent()

    /**
     * Helper for Vuforia initialization.
     */
    private val vuforiaCreator = VuforiaHelper(this)

    // region Lifecycle

    /**
     * Registers this fragment to the base activity and the controller.
     *
     * @param context context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement the interface fails the cast; the catch rethrows the
            // exception with the host class name in its message.
            baseController = context as BaseActivityInterface?
            baseController!!.setItem(this)
        } catch (e: ClassCastException) {
            val s = "${activity!!.localClassName} must implement BaseActivityInterface"
            throw ClassCastException(s)
        }
        // Registers for configurator callbacks such as on3DmodeChanged and
        // arFilterSettingsUpdated; onDetach undoes this.
        ServiceLocator.configurator().attach(this)
    }

    /**
     * Retrieves AR type.
     * Initializes listeners.
     *
     * @param savedInstanceState don't care
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isArCore = TalrerelPreferences.getBooleanAppParameter(
            context!!,
            "IS_AR_CORE_AVAILABLE",
        )

        // Snapshot of the mode the renderer starts in; on3DmodeChanged compares new modes against
        // it.
        currentMode = ServiceLocator
            .configurator()
            .data()
            .mode
        // The watermark asset is copied to a file only when the resource flag is set, because
        // ImagePreview takes a file path; otherwise no preview is passed.
        val imageFile: File? = if (
            resources.getBoolean(R.bool.display_watermark)
        ) {
            ResourcesUtils.copyAssetToFile(
                context!!,
                "watermark.png",
            )
        } else {
            null
        }
        val imageInfo: ImagePreview.ImageInfo? =
            imageFile?.let {
                // The preview height is the watermark dimension minus 5 pixels, so a 60 px
                // dimension gives 55.
                ImagePreview.ImageInfo(
                    imageFile.absolutePath,
                    resources.getDimensionPixelOffset(
                        R.dimen.visualization_watermark_height,
                    ) - 5,
                )
            }
        // ARCore devices always get the moving pointer; otherwise the string resource is
        // upper-cased, so "square" gives the square finder and any other value gives the clock.
        val viewFinderType: ViewFinder.ViewFinderType =
            if (TalrerelPreferences.getBooleanAppParameter(
                    context!!,
                    "IS_AR_CORE_AVAILABLE",
                )
            ) {
                ViewFinder.ViewFinderType.VIEW_FINDER_MOVING_POINTER
            } else {
                when (getString(R.string.view_finder_representation).toUpperCase()) {
                    "SQUARE" -> ViewFinder.ViewFinderType.VIEW_FINDER_SQUARE
                    "CLOCK" -> ViewFinder.ViewFinderType.VIEW_FINDER_CLOCK
                    else -> ViewFinder.ViewFinderType.VIEW_FINDER_CLOCK
                }
            }
        val engineMode = currentMode.toRenderMode()
        // Render flags given to the engine
        var renderFlags = when (engineMode) {
            RenderMode.RENDER_MODE_AR, RenderMode.RENDER_MODE_FREEZE -> 0
            else -> 1
        }
        if (ModelConfiguration.isScreenshotGenerator) {
            renderFlags = renderFlags or 0x20
        }
        if (context!!.resources.getBoolean(
                R.bool.enable_stat_notifier,
            )
        ) {
            renderFlags = renderFlags or 2
        }
        renderer = Launcher3D(
            engineMode,
            renderFlags,
            imageInfo,
            ViewFinder.ViewFinderConfig(viewFinderType),
            DataLayer.instance().settingsData().settings().enableMultimeuble,
            ServiceLocator.controllerApp().isFeatureEnabled(
                ControllerApp.FeatureFlag.IS_A_SMARTPHONE,
            ),
        )
        // If onCreateAR fails, the error is already reported and the renderer still runs, just
        // without a tracking engine.
        if (currentMode.useCamera()) {
            // Start the AR engine only when the mode uses the camera.
            onCreateAR()
        }
        // Queued on the renderer so the camera is enabled through the configurator when the engine
        // runs its pending actions.
        renderer!!.addPendingAction(firstLoad)
    }

    /**
     * Creates View from LibGdx utils.
     *
     * @param inflater LayoutInflater
     * @param container Parent container
     * @param savedInstanceState don't care
     * @return view
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        arLoadingView = activity!!.findViewById(R.id.fragment_visualization_ar_camera_loading)
        arLoadingText = activity!!.findViewById(R.id.fragment_visualization_ar_camera_loading_text)

        // RGB is 8 bits each, and the alpha channel is 8 bits only for the transparent screenshot
        // generator, so normal use has an opaque surface.
        val config = AndroidApplicationConfiguration()
        config.r = 8
        config.g = 8
        config.b = 8
        config.a = if (ModelConfiguration.isScreenshotGeneratorTransparent) 8 else 0
        // A 24-bit depth buffer is requested only on GLES 3 devices; others fall back to 16 bits.
        config.depth = if (isOpenGL3Available(context!!)) 24 else 16
        config.numSamples = 2
        config.stencil = 8
        // GL30 is enabled only for the screenshot generator, and only when the device reports GLES
        // 3.
        if (ModelConfiguration.isScreenshotGenerator) {
            if (isOpenGL3Available(context!!)) {
                config.useGL30 = true
            }
        }
        // Needs the renderer from onCreate; a null renderer here would mean onCreate was skipped.
        val view: View = initializeForView(renderer, config)
        view.setBackgroundColor(Color.TRANSPARENT)
        // Posted so it runs after the view is laid out; isResumed is checked again because the
        // fragment may have left the resumed state by then. Clearing the container background lets
        // the transparent GL view show through.
        view.post {
            if (isResumed) {
                activity!!
                    .findViewById<View>(
                        R.id.fragment_visualization_3d,
                    ).background = null
            }
        }

        return view
    }

    /**
     * Cleans View components.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        arLoadingView = null
        arLoadingText = null
    }

    /**
     * Starts tracking.
     */
    override fun onStart() {
        super.onStart()
        // The AR engine is started before isStarted is set, so anything reading isStarted during
        // onStartAR still sees false.
        onStartAR()
        isStarted = true
    }

    /**
     * Resume tracking.
     */
    override fun onResume() {
        super.onResume()
        isResumedInternal = true
        onResumeAR()
        // When the maximum-config dialog is showing on a non-ARCore device, a pause is posted
        // after the resume; isResumedInternal keeps the later real onPause from pausing the AR
        // engine twice.
        if (ServiceLocator.configurator().dialogManager.dialogs.contains(DialogManager.DialogType.MAXIMUM_CONFIG_REACHED)) {
            if (!TalrerelPreferences.getBooleanAppParameter(context!!, "IS_AR_CORE_AVAILABLE")) {
                view!!.post { this.onPause() }
            }
        }
    }

    /**
     * Monitor orientation change.
     *
     * @param config new configuration.
     */
    override fun onConfigurationChanged(config: Configuration) {
        super.onConfigurationChanged(config)
        // AR stability resources are released on every configuration change, such as rotation.
        if (arEngine.isPresent) {
            arEngine.get().stability.disposeResources()
        }
    }

    /**
     * Pause tracking.
     */
    override fun onPause() {
        // Pausing the AR engine is skipped if it was already paused since the last resume.
        if (isResumedInternal) {
            onPauseAR()
        }
        super.onPause()
        isResumedInternal = false
    }

    /**
     * Stops tracking.
     * Removes state subscriptions.
     */
    override fun onStop() {
        // Cleared first so observers see the fragment as stopped before the AR engine ends its
        // frame and subscriptions are dropped.
        isStarted = false
        onStopAR()
        subscriptions.unsubscribe()
        super.onStop()
    }

    override fun onDestroy() {
        // Releases AR resources before the libGDX fragment tears down its own state.
        if (arEngine.isPresent) {
            arEngine.get().stability.disposeResources()
        }
        super.onDestroy()
    }

    /**
     * Removes callback.
     */
    override fun onDetach() {
        // Mirrors onAttach: deregisters from the host and the configurator, then drops the host
        // reference.
        baseController!!.removeItem(this)
        baseController = null
        ServiceLocator.configurator().detach(this)
        super.onDetach()
    }

    // endregion
    // region Vuforia
    /**
     * Initializes the AR engine (ARCore or Vuforia).
     * @return true when failed.
     */
    private fun onCreateAR(): Boolean {
        try {
            // ARCore needs no marker; Vuforia needs the marker file path from the configurator
            // data.
            arEngine = if (isArCore) {
                Optional.of(ArCoreEngine())
            } else {
                val marker = ServiceLocator
                    .configurator()
                    .data()
                    .marker
                if (marker.isPresent) {
                    Optional.fromNullable(
                        VuforiaSession(
                            vuforiaCreator as ARStateListener,
                            marker.get().absolutePath,

                            // Vuforia license key
                            "YOUR_VUFORIA_LICENSE_KEY",
                        ),
                    )
                } else {
                    // Thrown on purpose so a missing marker goes through the same catch as every
                    // other creation failure.
                    val message = "VisualizationCameraFragment : no marker found to init Vuforia"
                    throw NullPointerException(message)
                }
            }
            // The engine listener is given the camera quality preference, the activity and the
            // renderer before the renderer is told to use this engine.
            arEngine.get().listener.setCounter(TalrerelPreferences.getIntAppParameter(context!!, "CAMERA_QUALITY"))
            arEngine.get().listener.setActivity(activity)
            arEngine.get().listener.setPhase(renderer)
            renderer!!.setTrackingEngine(arEngine.get())
            // Session creation comes last, so an exception in any earlier step also prevents the
            // session from starting.
            arEngine.get().stability.createSession()
            return false
        } catch (e: Exception) {
            // ARCore device incompatibility gets its own message; every other failure is shown as
            // a missing camera.
            baseController!!.onError(
                ErrorBuilder
                    .fromException(e)
                    .withMessage(
                        getString(
                            if (e is UnavailableDeviceNotCompatibleException) {
                                R.string.arcore_unsupported
                            } else {
                                R.string.error_no_camera
                            },
                        ),
                    ).error,
            )
            // Reset so later lifecycle calls skip AR work, and both loading dialogs are closed so
            // the user is not left waiting.
            arEngine = Optional.absent()
            ServiceLocator.configurator().dialogManager.closeDialog(
                DialogManager.DialogType.LOADING,
            )
            ServiceLocator.configurator().dialogManager.closeDialog(
                DialogManager.DialogType.LOADING_WITH_AR_HELP,
            )
            return true
        }
    }

    /**
     * Starts AR engine.
     * Applies filter settings and subscribes to AR states.
     */
    private fun onStartAR() {
        // Filter settings and state subscriptions are applied only when an engine exists; without
        // one, start is a no-op.
        if (arEngine.isPresent) {
            arEngine.get().stability.onFrameStart()
            arFilterSettingsUpdated()
            subscribeToARStates()
        }
    }

    /**
     * Resumes AR engine.
     */
    private fun onResumeAR() {
        if (arEngine.isPresent) {
            arEngine.get().stability.resumeSession()
        }
    }

    /**
     * Pauses AR engine.
     */
    private fun onPauseAR() {
        if (arEngine.isPresent) {
            arEngine.get().stability.pauseSession()
        }
    }

    /**
     * Stops AR engine.
     * Removes AR state subscriptions.
     */
    private fun onStopAR() {
        if (arEngine.isPresent) {
            // The subscriptions are cancelled even when no engine exists, which is harmless if the
            // keys were never set.
            arEngine.get().stability.onFrameEnd()
        }

        /* Subscriptions */
        subscriptions.cancelSimple(Visualization3DSubscriptions.DISTANCE_STATE)
        subscriptions.cancelSimple(Visualization3DSubscriptions.ORIENTATION_STATE)
        subscriptions.cancelSimple(Visualization3DSubscriptions.TRACKING)
    }

    /**
     * Reacts after changing [Mode3d].
     * Switches between [RenderMode].
     * Activates or disables camera if necessary.
     * Pauses or remove tracking if necessary.
     */
    override fun on3DmodeChanged() {
        // Runs on the UI thread because it may create the AR engine and change the render mode.
        runOnUiThread {
            val newMode = ServiceLocator
                .configurator()
                .data()
                .mode
            val currentEngineMode = currentMode.toRenderMode()
            val newEngineMode = newMode.toRenderMode()
            // With a new render mode, entering a camera mode creates the engine, switches, then
            // starts and resumes it only if creation succeeded. Leaving a camera mode, which
            // includes moving between two camera modes whose render modes differ, stops the engine
            // on a computation thread, restores continuous rendering, drops it and then switches.
            // Any other change only switches.
            if (newEngineMode != currentEngineMode) {
                if (newMode.useCamera() && !currentMode.useCamera()) {
                    val failed = onCreateAR()
                    switchTo(newEngineMode)
                    if (!failed) {
                        onStartAR()
                        onResumeAR()
                    }
                } else if (currentMode.useCamera()) {
                    // Stop the AR engine off the UI thread
                    Completable.fromRunnable(
                        Runnable {
                            onPauseAR()
                            onStopAR()
                            Gdx.graphics.isContinuousRendering = true
                            arEngine = Optional.absent()
                            switchTo(newEngineMode)
                        },
                    ).subscribeOn(Schedulers.computation()).subscribe()
                } else {
                    switchTo(newEngineMode)
                }
            } else {
                // An unchanged render mode still runs switchFinished, so the camera is disabled as
                // it would be after a real switch.
                switchFinished()
            }
            // Updated right away, even while the background teardown may still be running.
            currentMode = newMode
        }
    }

    /**
     * Manage loading view.
     */
    override fun on3DmodeDisplayed() {
        // The loading overlay is hidden for any mode other than AR; in AR, the Vuforia callbacks
        // below control it.
        if (ServiceLocator.configurator().data().mode != Mode3d.AR) {
            updateArLoadingView(false, 0)
        }
    }

    /**
     * Resets tracking.
     */
    override fun resetTracking() {
        if (arEngine.isPresent) {
            arEngine.get().listener.isEnabled()
        }
    }

    /**
     * Updates tracking with new settings.
     */
    override fun arFilterSettingsUpdated() {
        // Pushes the filter order and, for rotation and for translation, the min cutoff, beta and
        // derivative cutoff values from preferences. It is called from onStartAR and again
        // whenever filter settings change.
        if (arEngine.isPresent) {
            val trackerSink = arEngine.get().listener
            trackerSink.setStatus(TalrerelPreferences.filterOrder)
            trackerSink.setMetric(
                "rotation",
                TalrerelPreferences.getFilterSettings("ROTATION_FILTER_MINCUTOFF"),
            )
            trackerSink.setGauge(
                "rotation",
                TalrerelPreferences.getFilterSettings("ROTATION_FILTER_BETA"),
            )
            trackerSink.setTiming(
                "rotation",
                TalrerelPreferences.getFilterSettings("ROTATION_FILTER_DCUTOFF"),
            )
            trackerSink.setMetric(
                "translation",
                TalrerelPreferences.getFilterSettings("TRANSLATION_FILTER_MINCUTOFF"),
            )
            trackerSink.setGauge(
                "translation",
                TalrerelPreferences.getFilterSettings("TRANSLATION_FILTER_BETA"),
            )
            trackerSink.setTiming(
                "translation",
                TalrerelPreferences.getFilterSettings("TRANSLATION_FILTER_DCUTOFF"),
            )
        }
    }

    /**
     * Subscribes gdx observer to distance and orientation state.
     * Subscribes tracking state.
     */
    private fun subscribeToARStates() {
        if (arEngine.isPresent) {
            val arStatesInterface = arEngine
                .get()
                .state

            // Distance and orientation are observed only for Vuforia; the tracking phase is
            // observed for both engines.
            if (!isArCore) {
                subscriptions.set(Visualization3DSubscriptions.DISTANCE_STATE) {
                    RxUtils.toRxObservable(
                        arStatesInterface
                            .observeDistance(),
                    ).subscribe(
                        {
                            // Writes each value into the shared configurator data before
                            // notifying, so listeners read the new state.
                            ServiceLocator
                                .configurator()
                                .data()
                                .run {
                                    this.distanceState = it
                                    stateNotifier.notifyDistanceChanged()
                                }
                        },
                        {
                            // Stream errors are sent to the host's error handler instead of being
                            // dropped.
                            throwable ->
                            baseController!!.onError(
                                ErrorBuilder
                                    .fromThrowable(
                                        throwable,
                                    ).error,
                            )
                        },
                    )
                }

                subscriptions.set(Visualization3DSubscriptions.ORIENTATION_STATE) {
                    RxUtils.toRxObservable(
                        arStatesInterface
                            .observeOrientation(),
                    ).subscribe(
                        {
                            ServiceLocator
                                .configurator()
                                .data()
                                .run {
                                    this.orientationState = it
                                    stateNotifier.notifyOrientationChanged()
                                }
                        },
                        {
                            throwable ->
                            baseController!!.onError(
                                ErrorBuilder
                                    .fromThrowable(
                                        throwable,
                                    ).error,
                            )
                        },
                    )
                }
            }

            subscriptions.set(Visualization3DSubscriptions.TRACKING) {
                RxUtils.toRxObservable(
                    arStatesInterface
                        .observePhase(),
                ).subscribe(
                    {
                        // Each tracking phase update goes straight into the configurator's
                        // tracking state.
                        ServiceLocator
                            .configurator()
                            .setTrackingState(it)
                    },
                    {
                        throwable ->
                        baseController!!.onError(
                            ErrorBuilder
                                .fromThrowable(
                                    throwable,
                                ).error,
                        )
                    },
                )
            }
        }
    }

    /**
     * Vuforia hides the overlay once started; a pause shows it with a loading text, and a resume
     * shows it with no text, because 0 means none.
     */
    override fun vuforiaStarted() {
        updateArLoadingView(false, 0)
    }

    override fun vuforiaWillPause() {
        updateArLoadingView(true, R.string.loading)
    }

    override fun vuforiaWillResume() {
        updateArLoadingView(true, 0)
    }

    // endregion
    // region AR Loading View
    private fun updateArLoadingView(
        isVisible: Boolean,
        @StringRes text: Int,
    ) {
        // Checked before and again inside the post, since the fragment can stop being resumed
        // before the posted work runs.
        if (isResumed) {
            view!!.post {
                if (isResumed) {
                    if (isVisible) {
                        // Text is set only when showing; a resource id of 0 clears it rather than
                        // calling getString.
                        arLoadingText!!.text = if (text != 0) getString(text) else null
                    }
                    // Fades the overlay in or out instead of toggling its visibility directly.
                    val type =
                        if (isVisible) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT
                    ViewUtils.AnimationBuilder
                        .forView(
                            arLoadingView,
                            type,
                        ).setInterpolator(
                            FastOutSlowInInterpolator(),
                        ).start()
                }
            }
        }
    }
    // endregion
    // region Commands
    private val firstLoad: (() -> Unit) = {
        ServiceLocator
            .configurator()
            .setCameraEnabled(true)
    }

    /**
     * The success callback does nothing; switchFinished is passed as the completion action, and
     * failures show a generic error. The teardown branch also calls this from a computation
     * thread.
     */
    private fun switchTo(engineMode: RenderMode) {
        EngineCommands.setRenderMode(
            { },
            { e ->
                baseController!!.onError(
                    ErrorBuilder.fromException(e).withMessage(
                        this.getString(R.string.error_generic),
                    ).error,
                )
            },
            engineMode,
            switchFinished,
        )
    }

    /**
     * Disables the camera once a switch completes; firstLoad enables it at startup.
     */
    private val switchFinished: (() -> Unit) = {
        ServiceLocator
            .configurator()
            .setCameraEnabled(false)
    }
    // endregion
    // region Empty stubs
    /*
     * Listener methods that have no use in this fragment.
     */

    override fun compareTo(other: BaseActivityListener): Int = 1

    /**
     * Unused callbacks from the listener interfaces, kept as no-ops with fixed answers.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {}

    override fun openHelp(key: Any): Boolean = false

    override fun setPriority(priority: Int) {}

    override fun priority(): Int = 0

    override fun isInDrawer(): Boolean = false

    override fun onBackPressed(): Boolean = false

    override fun onBackPressedInDrawer(): Boolean = false

    override fun authorizeActivityClosing(): Boolean = true
    // endregion

    private enum class Visualization3DSubscriptions {
        /**
         * Keys for the subscription helper, so each stream can be replaced or cancelled on its
         * own.
         */
        DISTANCE_STATE,
        ORIENTATION_STATE,
        TRACKING,
    }

    companion object {
        /**
         * Checks if the device has OpenGL ES 3.x support.
         * @param context context.
         * @return true when supported.
         */
        private fun isOpenGL3Available(context: Context): Boolean {
            // Scans the system feature list; a null or empty list counts as no GLES 3.
            val deviceFeatures = context.packageManager.systemAvailableFeatures
            if (deviceFeatures != null && deviceFeatures.isNotEmpty()) {
                for (deviceFeature in deviceFeatures) {
                    // The feature entry with a null name carries the GL ES version instead of a
                    // named feature.
                    if (deviceFeature.name == null) {
                        // The major version sits in the upper 16 bits, so 0x30002 gives 3 and
                        // passes, while 0x20000 gives 2 and fails; a version of 0 counts as
                        // unknown and fails.
                        return deviceFeature.reqGlEsVersion != 0 &&
                            (deviceFeature.reqGlEsVersion and 0xffff.inv()) shr 16 >= 3
                    }
                }
            }
            return false
        }
    }
}
