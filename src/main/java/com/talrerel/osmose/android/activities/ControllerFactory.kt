/*
 * Turns a view key into a new controller: create asks the key for its kind through key(), looks
 * the kind up in a fixed map of constructors and calls the one found with the view key itself.
 * BaseActivity.onCreate calls create once for each key its screen lists in startedControllers(),
 * then attaches, restores and creates the controller. Nothing is cached, so each call builds a
 * separate instance.
 */
package com.talrerel.osmose.android.activities

import com.talrerel.osmose.android.activities.controllers.SettingsControllerImpl
import com.talrerel.osmose.android.activities.settings.AppConfiguratorControllerImpl
import com.talrerel.osmose.android.activities.settings.AppProjectControllerImpl
import com.talrerel.osmose.android.activities.settings.BarcodesControllerImpl
import com.talrerel.osmose.android.activities.settings.BookmarksControllerImpl
import com.talrerel.osmose.android.activities.settings.CartControllerImpl
import com.talrerel.osmose.android.activities.settings.CatalogControllerImpl
import com.talrerel.osmose.android.activities.settings.ChooserControllerImpl
import com.talrerel.osmose.android.activities.settings.DatasheetControllerImpl
import com.talrerel.osmose.android.activities.settings.HomeControllerImpl
import com.talrerel.osmose.android.activities.settings.MultiCatalogControllerImpl
import com.talrerel.osmose.android.activities.settings.RecapControllerImpl
import com.talrerel.osmose.android.activities.settings.SenderControllerImpl
import com.talrerel.osmose.android.activities.settings.ToolAlbumControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.BaseView

/**
 * Builds the controller a screen starts for a view key, from the class of the kind of controller
 * the key names. A kind gets its entry once its controller class is in the build; starting a key
 * of a kind without one fails.
 */
internal object ControllerFactory {
    /**
     * Entries take the view key, not the kind, so one class can serve several kinds: the three
     * chooser kinds all build a ChooserControllerImpl, each given the view key it was started for.
     */
    private val builders: Map<BaseView.ControllerKey, (BaseView.ViewKey) -> BaseView> = mapOf(
        BaseView.ControllerKey.CART to ::CartControllerImpl,
        BaseView.ControllerKey.BOOKMARKS to ::BookmarksControllerImpl,
        BaseView.ControllerKey.HOME to { key -> HomeControllerImpl(key) },
        BaseView.ControllerKey.ALBUM to ::ToolAlbumControllerImpl,
        BaseView.ControllerKey.SETTINGS to ::SettingsControllerImpl,
        BaseView.ControllerKey.SENDER to ::SenderControllerImpl,
        BaseView.ControllerKey.CATALOG to ::CatalogControllerImpl,
        BaseView.ControllerKey.PROJECTS to ::AppProjectControllerImpl,
        BaseView.ControllerKey.BARCODES to ::BarcodesControllerImpl,
        BaseView.ControllerKey.DATASHEET to ::DatasheetControllerImpl,
        BaseView.ControllerKey.VISUALIZATION to ::AppConfiguratorControllerImpl,
        BaseView.ControllerKey.RECAP to ::RecapControllerImpl,
        BaseView.ControllerKey.MULTI_CATALOG to ::MultiCatalogControllerImpl,
        BaseView.ControllerKey.CHOOSER_ACCESSORIES to ::ChooserControllerImpl,
        BaseView.ControllerKey.CHOOSER_SHADES to ::ChooserControllerImpl,
        BaseView.ControllerKey.CHOOSER_THEMES to ::ChooserControllerImpl,
    )

    /**
     * For a key whose key() is CHOOSER_SHADES this returns ChooserControllerImpl(key). A kind with
     * no entry throws IllegalArgumentException naming the view key, which BaseActivity.onCreate
     * does not catch.
     */
    fun create(key: BaseView.ViewKey): BaseView =
        builders[key.key()]?.invoke(key) ?: throw IllegalArgumentException("No controller class for ${key.name}")
}
