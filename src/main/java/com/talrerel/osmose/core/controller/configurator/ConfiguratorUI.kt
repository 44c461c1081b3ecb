package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import java.io.File

/**
 * The configurator's screen as the controller drives it: its toolboxes, the points picked in the
 * 3D view, the photo of the capture being edited.
 */
interface ConfiguratorUI {

    enum class Toolbox {
        NO_TOOLBOX,
        CONFIGURATION,
        CATALOG_REPLACE,
        CATALOG,
        DATASHEET,
        RECAP,
        PROJECT_MENU,
        SETTINGS,
        THEMES,
        SHADE_CATEGORY_CHOOSER,
        SCREENSHOTATOR_TOOLS,
    }

    fun isVisible(): Boolean
    fun show(toolbox: Toolbox)

    /** The toolbox open over the 3D view (NO_TOOLBOX when none is). */
    fun currentToolbox(): Toolbox

    /** What the screen shows, to show again on a new view ([restoreState]). */
    fun currentState(): Toolbox

    /** Shows again on the screen's new view what [currentState] gave. */
    fun restoreState(state: Toolbox)

    /** The step-by-step help was gone through: the tutorial is over. */
    fun stepByStepHelpFinished()

    /** Handles the back key; false when nothing was closed. */
    fun onBackPressed(): Boolean

    /** The point of information picked (absent: the one shown is closed). */
    fun selectPoi(pointOfInformation: Optional<PointOfInformation>)

    /** A part of the top banner's recap, tapped: its configuration's part chooser opens on it. */
    fun selectPart(part: ConfigurationViewPart)

    /** The shade category choice of the top banner's recap, tapped: its chooser opens. */
    fun selectChooser(chooser: ConfigurationViewCategoryChooser)

    /** A category picked in the shade category chooser. */
    fun selectCategory(category: ShadeCategory)

    /** Closes the views over the 3D view but the given toolboxes. */
    fun closeConfiguratorTopView(projectEmpty: Boolean, hideButtons: Boolean, vararg keep: Toolbox)

    /**
     * Whether the configuration toolbox stays open on a new selection: while a configuration is
     * selected, unless the settings close it on configuration events.
     */
    fun keepConfigurationToolbox(configuration: Optional<Configuration>): Boolean =
        configuration.isPresent &&
            !ServiceLocator.controllerApp().isFeatureEnabled(ControllerApp.FeatureFlag.CLOSE_TOOLBOX_ON_CONFIGURATION_EVENT)

    /** The 3D view showed (true) or hid the points of interest of the selected furniture. */
    fun setPOICStatusFrom3D(shown: Boolean, animate: Boolean)
    fun setMultiselection(enabled: Boolean, animate: Boolean)
    fun showConfigPoint(configPoint: PoiEventHandler.PoiDescriptor)
    fun showPointOfInformation(pointOfInformation: Optional<PointOfInformation>)
    fun showCaptureFile(file: Optional<File>)

    /** Shows the dialog; onClose runs when the user closes it. */
    fun showDialog(type: Dialogs.DialogType, onClose: Optional<Action0>)

    fun hideDialog(type: Dialogs.DialogType)

    /** Whether the AR help shown while loading may close with the loading. */
    fun isArHelpClosable(): Boolean

    /** The camera as the screenshot tools place it. */
    fun camera(): ConfiguratorCamera = ConfiguratorCamera
}
