package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.callbacks.TrackingStates
import com.talrerel.osmose.core.geometry.CameraSetup
import com.talrerel.osmose.core.geometry.FieldOfView
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import java.io.File
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.controllers.BaseController
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.controller.configurator.captures.ConfiguratorCaptures
import com.talrerel.osmose.core.controller.listeners.ConfiguratorARListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorSettingsListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme

/**
 * Interface of the configurator controller.
 */

interface ConfiguratorController :
    BaseController,
    ConfiguratorInputsListener,
    ConfiguratorSettingsListener,
    ConfiguratorARListener {

    /**
     * The three states keep the offline button hidden, shown and usable, or shown but unusable.
     */
    enum class OfflineButtonState {
        HIDDEN,
        ENABLED,
        DISABLED,
    }

    // Keys under which the configurator state is saved
    enum class SavedStateKeys {
        DIALOG_CLOSE_ON_RESTART,
        DIALOG_OPENED,
        EXPOSURE_TEMP_FILE,
        EXPOSURE_RESET_CAPTURE,
        EXPOSURE_CAPTURE,
        ERASER_TEMP_FILE,
        ERASER_RESET_CAPTURE,
        ERASER_CAPTURE,
        LAST_PROJECT_ID,
        OPENING_MODE,
        SCREENSHOT_FILE,
        UI_MULTISELECTION_ENABLED,
        UI_POIC_ENABLED,
        UI_POII_ENABLED,
        UI_TOOLBOX,
    }

    /** True while a configurator screen is attached to it. */
    val isReady: Boolean

    fun setState(state: ProjectState)

    /**
     * The mode defaults to null, so callers may pass only the state by name.
     */
    fun setPendingState(mode3d: Mode3d? = null, state: ProjectState)

    fun setProject(project: Project)

    /**
     * Selects the given accessory.
     *
     * @param selectedAccessory the [Accessory] to be managed.
     */
    fun selectAccessory(
        selectedAccessory: Accessory,
        alreadySelected: Boolean,
        alwaysOpenShades: Boolean
    )

    override fun attach(listener: Any)
    fun set3DMode(mode3d: Mode3d): Boolean

    /** The configurator's dialogs, which the 3D view closes when its AR engine fails. */
    val dialogManager: Dialogs

    /** Lets the user move the 3D camera, or not (the 3D view sets it once its engine runs). */
    fun setCameraEnabled(enabled: Boolean)

    /** The AR engine's tracking phase, as the 3D view observes it. */
    fun setTrackingState(phase: TrackingStates.TrackingPhase)
    override fun detach(listener: Any)
    fun helper(): ConfiguratorHelper

    /** Maps the view finder, AR and tutorial inputs onto the state's user context. */
    val userContext: UserContext
        get() = UserContext
    fun captures(): ConfiguratorCaptures

    /**
     * The white page photo the camera took, with the camera's largest resolution, focal length and
     * sensor size: it becomes the project's white page draft, which the white page editor opens
     * (the white page button's input, now that there is a page), and the dialog the user waited on
     * while it was saved closes.
     */
    fun registerPicture(photo: File, maxCameraResolution: CameraSetup, focalLength: FieldOfView, sensorSize: FieldOfView) {
        val draft = WhitePageCapture(-1, Optional.absent())
        draft.setPhoto(Optional.of(photo.absolutePath))
        draft.setCameraInfo(
            CameraSetup(maxCameraResolution.x, maxCameraResolution.y),
            FieldOfView(focalLength.x, focalLength.y),
            FieldOfView(sensorSize.x, sensorSize.y)
        )
        data().project.environment().whitePageDraft().set(draft)
        data().project.environment().setType(EnvironmentType.WHITEPAGE_DRAFT)
        onInput(ConfiguratorInputsListener.Inputs.WHITEPAGE_BEGIN)
        dialogManager.closeDialog(Dialogs.DialogType.WHITE_PAGE_PHOTO)
    }
    fun lifecycle(): ConfiguratorControllerLifecycle
    fun ui(): ConfiguratorUI
    fun offlineButtonState(): OfflineButtonState
    /** True between the screen's start and its pause: the renderer takes settings changes at once. */
    fun isStarted(): Boolean
    fun canCloseConfigurator(): Boolean
    fun screenshots(): ConfiguratorScreenshot
    fun data(): ConfiguratorState
    /**
     * Returns a Boolean so a caller can tell whether the back action was handled here.
     */
    fun goBack(): Boolean
    fun addConfigurations(configurations: List<Configuration>)
    fun removeConfigurations(configurationIds: List<Long>)
    fun loadAssemblyTheme(targetConfigId: Long, theme: AssemblyTheme)
    fun loadItem(
        configInstanceId: Long,
        item: PartChooserItem,
        selfExceptions: List<Long>,
        associatedTargets: List<PartInstance>
    )
    /**
     * The flag lets the caller remove a part without raising its exceptions.
     */
    fun removePart(configInstanceId: Long, part: FurniturePart, silenceExceptions: Boolean)
    fun cameraSensibilityUpdated()
    fun contrastUpdated()
    fun luminosityUpdated()
    fun postRendererSettingsUpdated()
    fun rendererQualityUpdated()
    fun saturationUpdated()
}
