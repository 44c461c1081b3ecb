/*
 * Shows the catalog screen for one navigation item that travels in the launching intent. The
 * companion builds intents carrying the item as a serializable extra. Fragment setup and
 * drawer-section selection both read that extra back from the current intent. onNewIntent stores
 * the new intent before rebuilding the fragment and reselecting the section. The help menu picks
 * its help screen from the item the catalog controller currently shows.
 */
package com.talrerel.osmose.android.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.background.CatalogFragment
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture

class CatalogActivity : BaseActivity() {
    /**
     * Launch helpers that every caller uses, so the item extra is always set under the same key.
     */
    companion object Navigator {
        /**
         * The item is written under this key in newIntent and read under it in
         * refreshCurrentActivity and initMainFragment.
         */
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"

        fun start(
            parent: Activity,
            catalogItem: CatalogItem,
        ) {
            parent.startActivity(newIntent(parent, catalogItem))
        }

        fun openDatasheet(
            parent: Activity,
            furniture: Furniture,
            origin: Optional<String>,
        ) {
            // Wraps the furniture and its origin in an item, then opens it like any other catalog
            // item.
            val catalogItem: CatalogItem =
                CatalogItem.forFurniture(furniture, origin)
            start(parent, catalogItem)
        }

        fun newIntent(
            parent: Activity,
            catalogItem: CatalogItem,
        ): Intent {
            val intent = Intent(parent, CatalogActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(CATALOG_ITEM_KEY, catalogItem)
            intent.putExtras(bundle)
            // This runs after the extra is added, so processOpeningIntent already sees the item on
            // the intent.
            LinkActivity.processOpeningIntent(parent, intent)
            return intent
        }
    }

    /**
     * The CATALOG_IN_ACTIVITY controller registered here is the one onMenuItemClick later casts to
     * CatalogController.
     */
    override fun startedControllers(): MutableList<ViewKey> {
        val keys = super.startedControllers()
        keys.add(ViewKey.CATALOG_IN_ACTIVITY)
        keys.add(ViewKey.DATASHEET_IN_ACTIVITY)
        return keys
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not forced, so after recreation a fragment already restored under the tag is kept.
        initMainFragment(false)
        if (!resources.getBoolean(R.bool.disable_app_navigation_help)) {
            addMenu(R.menu.help)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Must come before initMainFragment(true) and refreshCurrentActivity, because both read
        // getIntent(); without it they would still use the old item.
        setIntent(intent)
        initMainFragment(true)
        refreshCurrentActivity()
    }

    override fun onStart() {
        // The drawer section is chosen before the base onStart runs.
        refreshCurrentActivity()
        super.onStart()
    }

    /**
     * Selects the search or catalog section depending on the displayed item
     */
    private fun refreshCurrentActivity() {
        // A missing extra gives null here, and the catalog section is selected.
        val catalogItem: CatalogItem? =
            intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem?
        if (catalogItem != null && catalogItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS) {
            showActivity(Destination.of(NavigationDrawerItem.SEARCH))
        } else {
            showActivity(Destination.of(NavigationDrawerItem.CATALOG))
        }
    }

    /** Back steps through the catalog's navigation; the screen leaves from its first item. */
    override fun exit() {
        // This tag must match the one initMainFragment uses, or back would always finish the
        // screen.
        val catalog = supportFragmentManager.findFragmentByTag("CatalogFragmentTag") as CatalogFragment?
        if (catalog == null || !catalog.onBackPressed()) finish()
    }

    override fun onResume() {
        super.onResume()
        Analytics.track(Analytics.AnalyticsPage.CATALOG)
    }

    private fun initMainFragment(forced: Boolean) {
        // When forced, the fragment is replaced even if one exists, so a new intent shows its new
        // item.
        if (supportFragmentManager.findFragmentByTag("CatalogFragmentTag") == null || forced) {
            val viewKey: ViewKey = ViewKey.CATALOG_IN_ACTIVITY
            val catalogItem: CatalogItem =
                intent.getSerializableExtra(CATALOG_ITEM_KEY) as CatalogItem
            super.setFragment(
                CatalogFragment.newInstance(0, viewKey, catalogItem),
                "CatalogFragmentTag",
            )
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_open_help -> {
                // Used as is when the navigation has no current item.
                var screenId = "CATALOG_SCREEN_CATEGORY_ID"
                val navigationState =
                    (
                        controllerFor(
                            ViewKey.CATALOG_IN_ACTIVITY,
                        ) as CatalogController
                    ).data()
                val navigation = navigationState.navigation
                val current: CatalogItem? = navigation.getCurrentItem()
                if (current != null) {
                    screenId =
                        when (current.getDisplayMode()) {
                            CatalogItem.DisplayMode.ALL_CHILDREN -> "CATALOG_SCREEN_FURNITURES_ID"
                            else -> {
                                val category: Optional<Category> = current.category
                                if (category.isPresent && category.get().hasChildItems()) {
                                    "CATALOG_SCREEN_FURNITURES_ID"
                                } else {
                                    when (current.getDisplayMode()) {
                                        CatalogItem.DisplayMode.DATASHEET -> "FURNITURE_SCREEN_VISUALIZE_ID"
                                        else -> "CATALOG_SCREEN_CATEGORY_ID"
                                    }
                                }
                            }
                        }
                }
                openHelp(screenId)
                return true
            }

            else -> return super.onMenuItemClick(item)
        }
    }
}
