package com.talrerel.osmose.android.activities.settings

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.configurator.loading.UserContext
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI.Toolbox
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.configurator.managers.Dialogs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.controller.listeners.ConfiguratorPoiListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener.RecapStyle
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.visualization.gdxengine.command.EngineCommands
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import java.io.File

/**
 * The configurator screen as the configurator drives it: the one toolbox open over the 3D view,
 * the point picked in it, the screen's inputs that open a toolbox, and back. It opens and closes
 * the panels of the screens attached to the configurator (their [ConfiguratorUIListener]); the
 * dialogs go through the screen's controller.
 */
class ConfiguratorNavigation(private val screenController: AppConfiguratorControllerImpl) :
    ConfiguratorUI, ConfiguratorInputsListener {
    private var toolbox = Toolbox.NO_TOOLBOX
    private var configPoint: PoiEventHandler.PoiDescriptor? = null
    private var categoryChooser: ConfigurationViewCategoryChooser? = null
    private var recapStyle = RecapStyle.NONE

    private val configurator: ConfiguratorControllerImpl
        get() = ServiceLocator.configurator() as ConfiguratorControllerImpl

    private fun screens(action: ConfiguratorUIListener.() -> Unit) {
        for (screen in configurator.listeners.uiListeners) screen.action()
    }

    override fun currentToolbox(): Toolbox = toolbox

    override fun currentState(): Toolbox = toolbox

    /** The toolbox shown again over the screen's views: the shown one is hidden first, so one stays. */
    override fun restoreState(state: Toolbox) {
        show(Toolbox.NO_TOOLBOX)
        show(state)
    }

    override fun isVisible(): Boolean = toolbox != Toolbox.NO_TOOLBOX

    /** Closes the open toolbox, then opens the given one (the configuration one again on each point). */
    override fun show(toolbox: Toolbox) {
        if (toolbox == this.toolbox && toolbox != Toolbox.CONFIGURATION) return
        val configuration = configurator.data().currentConfiguration()
        val previous = this.toolbox
        this.toolbox = toolbox
        // The point's chooser closed: the scene lets the point go (the engine's point unfocus).
        if (previous == Toolbox.CONFIGURATION && toolbox != Toolbox.CONFIGURATION && EngineCommands.isReady()) EngineCommands.addRefresh()
        screens {
            when (previous) {
                Toolbox.NO_TOOLBOX -> {}
                Toolbox.CONFIGURATION -> hideConfiguration()
                Toolbox.CATALOG_REPLACE -> hideReplacementCatalog()
                Toolbox.CATALOG -> hideCatalog()
                Toolbox.DATASHEET -> hideDatasheet()
                Toolbox.RECAP -> hideRecap(recapStyle)
                Toolbox.PROJECT_MENU -> hideProjectMenu()
                Toolbox.SETTINGS -> hideSettings()
                Toolbox.THEMES -> hideThemeChooser()
                Toolbox.SHADE_CATEGORY_CHOOSER -> hideShadeCategoryChooser()
                Toolbox.SCREENSHOTATOR_TOOLS -> hideScreenshotatorTools()
            }
            when (toolbox) {
                Toolbox.NO_TOOLBOX -> {}
                Toolbox.CONFIGURATION -> showConfiguration(configurator.data().project.getConfiguration(configPoint!!.rootId, false).get(), configPoint!!)
                Toolbox.CATALOG_REPLACE -> showReplacementCatalog(configuration.get())
                Toolbox.CATALOG -> showCatalog(Optional.absent(), Optional.absent())
                Toolbox.DATASHEET -> showDatasheet(configuration.get())
                Toolbox.RECAP -> showRecap(recapStyle)
                Toolbox.PROJECT_MENU -> showProjectMenu()
                Toolbox.SETTINGS -> showSettings()
                Toolbox.THEMES -> showThemeChooser()
                Toolbox.SHADE_CATEGORY_CHOOSER -> showShadeCategoryChooser(categoryChooser!!)
                Toolbox.SCREENSHOTATOR_TOOLS -> showScreenshotatorTools()
            }
        }
    }

    /**
     * The screen's buttons that open a toolbox; the same button again closes it (the screenshot
     * generator's tools also close from their panel). An editor of the photo, opened from the
     * project menu, closes the menu, which would lie over the photo it edits.
     */
    override fun onInput(input: Inputs) {
        val asked = when (input) {
            Inputs.ADD_FURNITURE -> Toolbox.CATALOG
            Inputs.REPLACE_FURNITURE -> Toolbox.CATALOG_REPLACE
            Inputs.DATASHEET -> Toolbox.DATASHEET
            Inputs.CART, Inputs.PROJECT_TOP_PRICE -> Toolbox.RECAP
            Inputs.PROJECT_CREATE, Inputs.PROJECT_EDIT, Inputs.PROJECT_TOP_LABEL -> Toolbox.PROJECT_MENU
            Inputs.SETTINGS -> Toolbox.SETTINGS
            Inputs.THEMES -> Toolbox.THEMES
            Inputs.SCREENSHOTATOR_TOOLS_OPENING -> Toolbox.SCREENSHOTATOR_TOOLS
            Inputs.WHITEPAGE_BEGIN, Inputs.DRAWING_BEGIN, Inputs.LINE_EDITOR_BEGIN, Inputs.ERASER_FIX_BEGIN, Inputs.EXPOSURE_FIX_BEGIN -> Toolbox.NO_TOOLBOX
            Inputs.PRICE_TOGGLE -> return togglePrices()
            else -> return
        }
        if (asked == Toolbox.RECAP) recapStyle = if (input == Inputs.CART) RecapStyle.CART else RecapStyle.NONE
        show(if (asked == toolbox) Toolbox.NO_TOOLBOX else asked)
    }

    /** The price button: the prices of the scene's catalogs hide, or show again; the button follows. */
    private fun togglePrices() {
        configurator.data().project.basicConfigurations().filter { it.hasFurniture() }
            .map { it.furniture().catalog() }.distinctBy { it.id }.forEach(Model::togglePriceDisplay)
        for (listener in configurator.data().buttonsListeners) listener.updatePriceToggle()
    }

    /** Closes the toolbox unless kept, what is over the 3D view and the submenus; the buttons hide or show. */
    override fun closeConfiguratorTopView(projectEmpty: Boolean, hideButtons: Boolean, vararg keep: Toolbox) {
        if (toolbox !in keep) show(Toolbox.NO_TOOLBOX)
        screens {
            closeConfiguratorTopView()
            closeConfiguratorSubmenus()
        }
        for (listener in configurator.data().buttonsListeners) {
            if (hideButtons) listener.hideButtons() else listener.displayButtons(false)
        }
    }

    override fun setPOICStatusFrom3D(shown: Boolean, animate: Boolean) {
        screens { if (this is ConfiguratorPoiListener) onPointOfConfigurationEnabled(shown) }
    }

    override fun setMultiselection(enabled: Boolean, animate: Boolean) {
        for (listener in configurator.data().buttonsListeners) listener.updateMultiselectionStatus()
    }

    override fun showConfigPoint(configPoint: PoiEventHandler.PoiDescriptor) {
        this.configPoint = configPoint
        show(Toolbox.CONFIGURATION)
    }

    override fun showPointOfInformation(pointOfInformation: Optional<PointOfInformation>) {
        screens { if (pointOfInformation.isPresent) showPoii(pointOfInformation.get()) else hidePoii() }
    }

    override fun selectPoi(pointOfInformation: Optional<PointOfInformation>) = showPointOfInformation(pointOfInformation)

    override fun showCaptureFile(file: Optional<File>) {
        screens { if (file.isPresent) showEffectResult(file.get()) else hideEffectResult() }
    }

    /** Back closes what is over the 3D view, else the open toolbox, else leaves a 3D mode of its own. */
    override fun onBackPressed(): Boolean {
        var closed = false
        screens { closed = closeConfiguratorTopView() || closed }
        if (closed) return true
        if (isVisible()) {
            show(Toolbox.NO_TOOLBOX)
            return true
        }
        return configurator.goBack()
    }

    override fun stepByStepHelpFinished() {
        UserContext.changeUserTutorial(UserContext.UserTutorialState.IDLE, false)
    }

    /** The part's configuration becomes the selected one. */
    override fun selectPart(part: ConfigurationViewPart) {
        configurator.data().select(listOf(part.part.configuration().instanceId()), true)
    }

    override fun selectChooser(chooser: ConfigurationViewCategoryChooser) {
        categoryChooser = chooser
        show(Toolbox.SHADE_CATEGORY_CHOOSER)
    }

    /** The chooser shown takes the category as its selected one, and closes. */
    override fun selectCategory(category: ShadeCategory) {
        categoryChooser?.selectedCategory = category
        show(Toolbox.NO_TOOLBOX)
    }

    override fun showDialog(type: Dialogs.DialogType, onClose: Optional<Action0>) = screenController.displayDialog(type, onClose)

    override fun hideDialog(type: Dialogs.DialogType) = screenController.hideDialog(type)

    override fun isArHelpClosable(): Boolean = screenController.shouldCloseARLoadingOnFinish()
}
