package com.talrerel.osmose.core.controller.listeners

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.TopBannerRecap
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.PointOfInformation
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import java.io.File

/**
 * The configurator screen's panels as the controller opens and closes them: catalogs, datasheet,
 * recap, configuration, effect result, point of information, menus and choosers, the top banner,
 * and the 3D view's pause.
 */
interface ConfiguratorUIListener {
    /** What the recap is opened for. */
    enum class RecapStyle {
        CART,
        DIRECT_SEND,
        NONE,
    }

    /** The top banner: hidden, or recapping the selection in one line (collapsed) or as its list (expanded). */
    enum class TopBannerState {
        HIDDEN,
        COLLAPSED,
        EXPANDED,
    }

    /** Whether the screen may close now. */
    fun authorizeActivityClosing(): Boolean

    /** Handles the back key; false when the screen has nothing to close. */
    fun onBackPressed(): Boolean

    fun closeConfiguratorTopView(): Boolean

    fun closeConfiguratorSubmenus(): Boolean

    fun pause3d()

    fun resume3d()

    fun updateTopView(bannerState: TopBannerState, bannerContentChanged: Boolean, bannerData: TopBannerRecap?)

    fun showWhitePageCamera()

    fun hideWhitePageCamera()

    fun showCatalog(configWithCollection: Optional<Configuration>, category: Optional<Category>)

    fun hideCatalog()

    fun showReplacementCatalog(toReplace: Configuration)

    fun hideReplacementCatalog()

    fun showDatasheet(configuration: Configuration)

    fun hideDatasheet()

    fun showRecap(recapStyle: RecapStyle)

    fun hideRecap(recapStyle: RecapStyle)

    fun showConfiguration(configuration: Configuration, configPointData: PoiEventHandler.PoiDescriptor)

    fun hideConfiguration()

    fun showEffectResult(effectResult: File)

    fun hideEffectResult()

    fun showPoii(poii: PointOfInformation)

    fun hidePoii()

    fun showProjectMenu()

    fun hideProjectMenu()

    fun showSettings()

    fun hideSettings()

    fun showScreenshotatorTools()

    fun hideScreenshotatorTools()

    fun showShadeCategoryChooser(categoryChooser: ConfigurationViewCategoryChooser)

    fun hideShadeCategoryChooser()

    fun showThemeChooser()

    fun hideThemeChooser()

    fun updateAlbum()
}
