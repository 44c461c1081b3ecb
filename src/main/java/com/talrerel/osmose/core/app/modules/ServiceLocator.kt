/*
 * Builds one set of controllers (cart, products, quotes, configurator, projects) when initialize
 * runs and keeps that locator in a static field, which the companion's accessors read with a
 * non-null assertion, so initialize must come first. The instance methods answer the model's
 * ControllerInterface queries from DataLayer, ApiConfiguration and the platform's ControllerApp.
 * Three feature flags are read once and then kept in nullable fields. onLanguageChanged and the
 * two apply methods copy localized texts and flags into static fields of Punctuation,
 * DisplayStrings and ModelConfiguration.
 */
package com.talrerel.osmose.core.app.modules

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.config.ApiConfiguration
import com.talrerel.osmose.core.api.fetch.DownloadState
import com.talrerel.osmose.core.cart.CartController
import com.talrerel.osmose.core.cart.CartHelper
import com.talrerel.osmose.core.controller.configurator.ConfiguratorController
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelperImpl
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.configurator.messages.MessageCenter
import com.talrerel.osmose.core.configurator.context.scripts.ConfiguratorScripts
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.controllers.products.ProductController
import com.talrerel.osmose.core.controller.controllers.products.ProductControllerImpl as ProductsImpl
import com.talrerel.osmose.core.controller.projects.ProjectControllerImpl
import com.talrerel.osmose.core.controller.projects.ProjectController
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController
import com.talrerel.osmose.core.controller.controllers.quote.QuoteController.ConfigurationKind as QuoteConfigurationKind
import com.talrerel.osmose.core.quote.QuoteControllerImpl
import com.talrerel.osmose.core.app.modules.ControllerApp.FeatureFlag
import com.talrerel.osmose.core.app.modules.ControllerApp.NumericSetting
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.display.DisplayStrings
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.ApiMode
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.text.Punctuation
import com.talrerel.osmose.visualization.gdxengine.libgdx.ScreenSize
import com.badlogic.gdx.math.Vector2
import java.math.BigDecimal

/**
 * Wraps the platform's ControllerApp; the companion reaches it through the stored instance.
 */
class ServiceLocator(private val appImplementation: ControllerApp) : ControllerInterface {
    private val cart: CartHelper
    private val products: ProductsImpl
    private val quotes: QuoteControllerImpl
    private val configurator: ConfiguratorController
    private val projects: ProjectController
    /**
     * Null means the flag has not been read yet; once set, nothing shown resets these, so a later
     * change in the app's flags is not seen by this locator.
     */
    private var enableApproximativeAccessoryMatchingCache: Boolean? = null
    private var hideDatasheetWebLinksCache: Boolean? = null
    private var hidePartsTargetsCache: Boolean? = null

    init {
        cart = CartHelper()
        products = ProductsImpl()
        quotes = QuoteControllerImpl()
        val configuratorImpl = ConfiguratorControllerImpl()
        configurator = configuratorImpl
        // The same ConfiguratorControllerImpl object backs both the configurator and the projects
        // controller, so project screenshots see the configurator's current state; creating a
        // second instance here would split that state.
        projects = ProjectControllerImpl(configuratorImpl)
        // The choosers' helper works on this configurator's project.
        configuratorImpl.helper = ConfiguratorHelperImpl().also { it.controller = configuratorImpl }
        // The screenshotator's buttons reach their scripts as the configurator's inputs.
        configuratorImpl.attach(ConfiguratorScripts())
    }

    override fun mainCatalog(): Catalog {
        // Throws a NullPointerException if the data layer returns no main catalog.
        return DataLayer.catalogs().mainCatalog(false)!!
    }

    override fun accessoryConfigFor(
        furnitureId: Long,
        assemblyId: Optional<Long>
    ): AccessoryConfig {
        // An assembly id takes precedence: with one present the assembly's own config is returned;
        // with none, a furniture that has several accessories gives MULTIPLE_ACCESSORIES, and any
        // other gives NO_CONFIG.
        return if (assemblyId.isPresent) {
            DataLayer.instance()!!
                .assemblies()
                .accessoryConfigFor(assemblyId.get())
        } else if (DataLayer.furnitures().hasMultipleAccessories(furnitureId)) {
            AccessoryConfig.MULTIPLE_ACCESSORIES
        } else {
            AccessoryConfig.NO_CONFIG
        }
    }

    override fun shadeConfigFor(dressingId: Long): ShadeConfig {
        return DataLayer.dressings()
            .themeConfig(dressingId)
    }

    override fun canDisplayPoicButton(): Boolean {
        // The button is offered only when the settings do not enter the configurator without a
        // button.
        return !controllerApp().configuratorSettings().isEnterConfigWithoutButton
    }

    override fun forceHideDatasheetWebLink(): Boolean {
        // The flag is read through controllerApp(), that is the app of the current static
        // instance, and only on the first call.
        if (hideDatasheetWebLinksCache == null) {
            hideDatasheetWebLinksCache = controllerApp().isFeatureEnabled(FeatureFlag.HIDE_DATASHEET_WEB_LINKS)
        }
        return hideDatasheetWebLinksCache!!
    }

    override fun forceHidePartsTargets(): Boolean {
        if (hidePartsTargetsCache == null) {
            hidePartsTargetsCache = controllerApp().isFeatureEnabled(FeatureFlag.HIDE_PARTS_TARGETS)
        }
        return hidePartsTargetsCache!!
    }

    override fun enableApproximativeAccessoryMatching(): Boolean {
        if (enableApproximativeAccessoryMatchingCache == null) {
            enableApproximativeAccessoryMatchingCache =
                controllerApp().isFeatureEnabled(FeatureFlag.ENABLE_APPROXIMATIVE_ACCESSORY_MATCHING)
        }
        return enableApproximativeAccessoryMatchingCache!!
    }

    override fun shouldHideFurnitureReferences(): Boolean {
        // References are hidden only in HOME_BY_ME mode; every other API mode shows them.
        return ApiConfiguration.apiMode(ApiConfiguration.instance()) == ApiMode.HOME_BY_ME
    }

    override fun onUserIdChanged(newUserId: Optional<String>) {
        UserIdentity.update(newUserId)
    }

    override fun quoteEndpoint(): String {
        // The when has no else branch, so it stays exhaustive over the two kinds; adding a kind
        // stops this from compiling until it gets an endpoint.
        return when (controllerApp().configurationKind()) {
            QuoteConfigurationKind.CONFIGURATION_FULL -> "quote_ref_by_ids"
            QuoteConfigurationKind.CONFIGURATION_REFERENCE -> "quotes"
        }
    }

    override fun isPreviewModeEnabled(): Boolean {
        return DownloadState.enablePreviewMode
    }

    override fun onLanguageChanged() {
        val languageCode = Model.instance().text(Strings.LANGUAGE_CODE)
        // French locales put a space before the colon
        val str = if (listOf("fr-fr", "fr-be", "fr-lu").contains(languageCode)) " " else ""
        Punctuation.colon = "$str${Model.instance().text(Strings.COLON)}"
        // Copied after Punctuation is set, so both hold the same localized colon.
        DisplayStrings.colon = Punctuation.colon
        ModelConfiguration.bannerCategoriesForChooser =
            Model.instance().text(Strings.CONFIGURATOR_BANNER_CATEGORIES_WITH_CHOOSER)
        // The chooser title is trimmed, while the categories text is stored as it comes.
        ModelConfiguration.bannerChooserTitle = Model.instance().text(Strings.CONFIGURATOR_BANNER_CHOOSER_TITLE).trim()
        // Runs last, after the new banner texts are stored.
        ModelConfiguration.clearCache()
    }

    /** The 3D view's window size, as the engine's screen reads it (libGDX's graphics). */
    fun getVirtualWindowSize(): Vector2 = ScreenSize().let { Vector2(it.width, it.height) }

    companion object {
        /**
         * Null until initialize runs; calling initialize again replaces it, and the accessors then
         * return the new locator's controllers.
         */
        private var instance : ServiceLocator? = null

        /**
         * Throws a NullPointerException if called before initialize.
         */
        @JvmStatic
        fun getInstance(): ServiceLocator = instance!!

        /**
         * Builds the controllers on the platform's side of the app; the app's start calls it and
         * hands the locator to the model as its controller.
         */
        @JvmStatic
        fun initialize(appImplementation: ControllerApp): ServiceLocator =
            ServiceLocator(appImplementation).also { instance = it }

        /**
         * Reads the flag from the given locator's app directly rather than through
         * controllerApp().
         */
        private fun isFeatureEnabled(
            service: ServiceLocator,
            featureFlag: FeatureFlag
        ): Boolean {
            return service.appImplementation.isFeatureEnabled(featureFlag)
        }

        @JvmStatic
        fun controllerApp(): ControllerApp {
            // Like the other accessors, this throws if initialize has not run yet.
            return ServiceLocator.instance!!.appImplementation
        }

        fun cart(): CartController {
            return ServiceLocator.instance!!.cart
        }

        @JvmStatic
        fun configurator(): ConfiguratorController {
            return ServiceLocator.instance!!.configurator
        }

        /** Where the configurator's scripts tell how they run. */
        fun logger(): MessageCenter = MessageCenter.instance()

        /** The configurator's screen. */
        fun ui(): ConfiguratorUI = configurator().ui()

        fun projects(): ProjectController {
            return ServiceLocator.instance!!.projects
        }

        fun quotes(): QuoteController {
            return ServiceLocator.instance!!.quotes
        }

        @JvmStatic
        fun products(): ProductController {
            return ServiceLocator.instance!!.products
        }

        /**
         * Delegates to the app, which supplies the value as a BigDecimal.
         */
        fun numericSetting(numericSetting: NumericSetting): BigDecimal {
            return controllerApp().numericSetting(numericSetting)
        }

        fun applyVuforiaSettings() {
            // Unlike the accessors, this returns quietly when nothing is initialized, leaving
            // ModelConfiguration untouched.
            val service = instance?: return
            ModelConfiguration.needsVuforiaData = service.appImplementation.isFeatureEnabled(FeatureFlag.NEEDS_VUFORIA_DATA)
            ModelConfiguration.isARAvailable = service.appImplementation.isArAvailable()
        }

        fun applyScreenshotatorSettings() {
            val service = instance?: return
            ModelConfiguration.isScreenshotGenerator = isFeatureEnabled(
                service,
                FeatureFlag.SCREENSHOT_GENERATOR_ENABLED
            )
            ModelConfiguration.isScreenshotGeneratorTransparent = isFeatureEnabled(
                service,
                FeatureFlag.SCREENSHOT_GENERATOR_TRANSPARENT_SCREENSHOTS
            )
            // The empty-model texts are loaded only when the generator is on; otherwise these
            // fields keep whatever they held before.
            if (ModelConfiguration.isScreenshotGenerator) {
                ModelConfiguration.screenshotatorEmptyG3dj = Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_G3DJ)
                ModelConfiguration.screenshotatorEmptyI3db = Model.instance().text(Strings.SCREENSHOTATOR_EMPTY_I3DB)
            }
        }
    }
}
