/*
 * Home screen activity that adds the home fragment once and builds the toolbar menus from resource
 * flags. On start it marks HOME in the navigation drawer. Each resume tracks the page and
 * generates a report of failed documents. Once the activity is ready, the home controller is reset
 * to its main page. Menu clicks map to help screen ids or launch barcode scanning.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.talrerel.osmose.android.activities.fragments.home.HomeFragment
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem
import com.talrerel.osmose.android.util.DocumentReportHelper
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer

class HomeActivity : BaseActivity() {
    companion object {
        /**
         * Carries no extras; home needs no input item.
         */
        fun newIntent(parent: Activity): Intent {
            return Intent(parent, HomeActivity::class.java)
        }
    }

    /**
     * The HOME controller registered here is the one looked up in onActivityReady.
     */
    override fun startedControllers(): MutableList<ViewKey> {
        val keys = super.startedControllers()
        keys.add(ViewKey.HOME)
        keys.add(ViewKey.CATALOG_IN_HOME_PRIMARY)
        keys.add(ViewKey.CATALOG_IN_HOME_SECONDARY)
        return keys
    }

    /**
     * Initiate views and controllers.
     *
     * @param savedInstanceState saved instance state
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        // Skipped when toolbarManager is null.
        toolbarManager?.setOpenedDrawerTitle(getString(R.string.back))
        // The fragment is only added when none exists under the tag, so a fragment restored after
        // recreation is not duplicated.
        if (supportFragmentManager.findFragmentByTag("HomeFragmentTag") == null) {
            super.setFragment(HomeFragment(), "HomeFragmentTag")
        }
        if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
            addMenu(R.menu.home_help)
        }
        // The video entry needs both the resource flag and a video path that VideoPlayer can find.
        if (resources.getBoolean(R.bool.video_link_in_toolbar) &&
            VideoPlayer.getVideoPath(this) != null
        ) {
            addMenu(R.menu.home_video)
        }
        // The barcode entry is added in every configuration.
        addMenu(R.menu.home_barcode)
    }

    override fun onStart() {
        // The drawer is marked before the base onStart runs, in the same order as the catalog
        // screen.
        showActivity(Destination.of(NavigationDrawerItem.HOME))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.track(Analytics.AnalyticsPage.HOME)
        // This runs on every resume. It uses the activity's subscriptions and routes errors to
        // onError.
        DocumentReportHelper.generateFailedDocumentReport(
            subscriptions, this::onError,
            this,
        )
    }

    override fun onActivityReady() {
        super.onActivityReady()
        val homeController: HomeController =
            controllerFor(ViewKey.HOME) as HomeController
        // After the activity is ready, the home view always returns to its main page.
        homeController.resetToMainPage()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_open_help -> {
                openHelp("HOME_SCREEN_CATALOG_ID")
                return true
            }

            R.id.menu_open_video -> {
                openHelp("HOME_SCREEN_VIDEO_ID")
                return true
            }

            R.id.menu_open_barcode -> {
                // Builds the launch action for this activity and runs it at once.
                BarcodeActivity.StartBarcodeActivityAction(this).invoke()
                return true
            }

            else -> return super.onMenuItemClick(item)
        }
    }
}
