/*
 * Hosts the 3D visualization screen. onCreate sets immersive mode before the base setup runs. On
 * phones it clears the toolbar containers' backgrounds and padding, and it adds the main fragment
 * only on a first creation. startedControllers extends the base class's view keys with the screens
 * this activity drives, and configuration flags gate some of them. The companion's
 * initializeBackTo3dButton shows or hides a back button and moves a sibling view either above that
 * button or to the parent's bottom edge.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.talrerel.osmose.android.activities.visualization.VisualizationMainFragment
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationShades
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationThemes
import com.talrerel.osmose.android.interfaces.controllers.AppConfiguratorController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.controller.configurator.ConfiguratorUI
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * Activity hosting the [VisualizationMainFragment].
 */
class VisualizationActivity : BaseActivity(), AndroidFragmentApplication.Callbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs before super.onCreate, so the decor view already carries the immersive flags
        // when the base setup runs.
        useImmersiveMode()
        super.onCreate(savedInstanceState)
        // The property is copied into a local so that the null check can smart-cast it inside the
        // block below.
        val toolbarManager = toolbarManager
        if (!isTablet && toolbarManager != null) {
            toolbarManager.view.mainContainer.background = null
            toolbarManager.view.mainContainer.setPadding(0, 0, 0, 0)
            toolbarManager.view.secondaryContainer.background = null
            toolbarManager.view.secondaryContainer.setPadding(0, 0, 0, 0)
        }
        // After a recreation the fragment manager restores the existing fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            super.setFragment(VisualizationMainFragment(), "MainVisualizationFragmentTag")
        }

        // Keeps the display from sleeping while screenshot generation runs.
        if (ModelConfiguration.isScreenshotGenerator) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun useImmersiveMode() {
        ViewUtils.setImmersiveMode(window.decorView)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Set the immersive mode again once the focus is regained (example: recent apps)
            useImmersiveMode()
        }
    }

    override fun startedControllers(): MutableList<ViewKey> {
        // The list starts from the base class's keys and is appended to in order. For example,
        // with bookmarks and datasheet enabled and album disabled, five keys come between the base
        // keys and CATALOG_REPLACEMENT_IN_VISUALIZATION.
        val keys: MutableList<ViewKey> = super.startedControllers()
        DataLayer.configuration()
        if (ModelConfiguration.enableConfiguratorBookmarks) {
            keys.add(ViewKey.BOOKMARKS_IN_VISUALIZATION)
        }
        keys.add(ViewKey.CATALOG_IN_VISUALIZATION)
        keys.add(ViewKey.COLLECTION_IN_VISUALIZATION)
        DataLayer.configuration()
        if (ModelConfiguration.enableConfiguratorDatasheet) {
            keys.add(ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION)
            keys.add(ViewKey.DATASHEET_IN_VISUALIZATION)
        }
        if (ModelConfiguration.enableConfiguratorAlbum) {
            keys.add(ViewKey.ALBUM)
        }
        keys.add(ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION)
        keys.add(ViewKey.DATASHEET_IN_ACTIVITY)
        keys.add(ViewKey.MULTI_CATALOG_IN_VISUALIZATION)
        keys.add(ViewKey.PROJECTS_IN_ACTIVITY)
        // The three chooser keys are read from their navigation classes rather than from fixed
        // ViewKey constants.
        keys.add(ChooserNavigationAccessories.navigationType)
        keys.add(ChooserNavigationShades.navigationType)
        keys.add(ChooserNavigationThemes.navigationType)
        keys.add(ViewKey.RECAP_CART)
        keys.add(ViewKey.RECAP_ONLY)
        keys.add(ViewKey.RECAP_PROJECT)
        keys.add(ViewKey.RECAP_SEND)
        keys.add(ViewKey.SENDER_IN_ACTIVITY)
        keys.add(ViewKey.SETTINGS_IN_VISUALIZATION)
        keys.add(ViewKey.VISUALIZATION)
        return keys
    }

    /**
     * Only the help entry is handled here, and every other item falls through to the base
     * activity.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_open_help -> {
                openHelp("CONFIGURATOR_SCREEN_ID")
                return true
            }
            else -> super.onMenuItemClick(item)
        }
    }

    /**
     * Exit is delegated to the controller registered under VISUALIZATION. The cast throws
     * ClassCastException if that controller is not an AppConfiguratorController.
     */
    override fun exit() {
        (controllerFor(ViewKey.VISUALIZATION) as AppConfiguratorController).exit()
    }

    override fun hideNavigationDrawer(): Boolean {
        return true
    }

    override fun unsubscribeOnDestroy(): Boolean {
        return true
    }

    companion object {

        /**
         * Returns the back button while it is shown and null while it is hidden, so callers can
         * tell whether it is on screen.
         */
        fun initializeBackTo3dButton(parentView: View, anchorView: View, shouldDisplayButton: Boolean): View? {
            val backButton = parentView.findViewById<View>(R.id.fragment_visualization_toolbox_back_to_3d)
            backButton.visibility = if (shouldDisplayButton) View.VISIBLE else View.GONE

            // anchorView must sit in a RelativeLayout, otherwise this cast throws.
            val params = anchorView.layoutParams as RelativeLayout.LayoutParams
            if (shouldDisplayButton) {
                backButton.setOnClickListener {
                    // Tapping the button clears the toolbox by showing NO_TOOLBOX through the
                    // configurator UI.
                    ServiceLocator.configurator().ui().show(ConfiguratorUI.Toolbox.NO_TOOLBOX)
                }

                // A subject of 0 removes the rule
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0)

                // With bottom alignment cleared, the anchor is placed directly above the visible
                // button.
                params.addRule(RelativeLayout.ABOVE, backButton.id)
            } else {
                // For a hidden button the anchor goes back to the parent's bottom edge, and its
                // ABOVE rule is cleared with a 0 subject, the reverse of the other branch.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                params.addRule(RelativeLayout.ABOVE, 0)
            }
            return if (shouldDisplayButton) backButton else null
        }
    }
}
