/*
 * Hosts the bookmarks list as a single fragment opened in NORMAL mode and adds the in-activity
 * bookmarks key to the started controllers. On start it hands the bookmarks drawer destination to
 * showActivity before the base start runs, and it logs the favorite page on every resume. The up
 * button is sent through back handling.
 */
package com.talrerel.osmose.android.activities

import android.os.Bundle
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.screenshotator.BookmarksFragment
import com.talrerel.osmose.android.database.Analytics
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem

/**
 * Activity dedicated to bookmarks.
 */
class BookmarksActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // create fragment only if it doesn't already exist
        if (supportFragmentManager.findFragmentByTag(BOOKMARK_FRAGMENT_TAG) == null) {
            setFragment(
                BookmarksFragment.newInstance(BaseFragment.FragmentOpeningMode.NORMAL),
                BOOKMARK_FRAGMENT_TAG
            )
        }
    }

    override fun startedControllers(): MutableList<ViewKey> {
        return super.startedControllers().apply {
            add(ViewKey.BOOKMARKS_IN_ACTIVITY)
        }
    }

    override fun onStart() {
        // The destination is built from the BOOKMARKS drawer item and passed before super.onStart,
        // so it is set ahead of the base start logic.
        showActivity(Destination.of(NavigationDrawerItem.BOOKMARKS))
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackPage(Analytics.AnalyticsPage.FAVORITE)
    }

    override fun onNavigateUp(): Boolean {
        // Up behaves exactly like back here, and returning true tells the framework the navigation
        // was handled.
        onBackPressed()
        return true
    }

    companion object {
        private const val BOOKMARK_FRAGMENT_TAG = "bookmark_fragment_tag"
    }
}
