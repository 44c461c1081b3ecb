package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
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
    }

    fun isVisible(): Boolean
    fun show(toolbox: Toolbox)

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
