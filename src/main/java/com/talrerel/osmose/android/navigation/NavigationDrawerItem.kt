package com.talrerel.osmose.android.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.talrerel.osmose.android.mensodemo.R

/**
 * One entry of the navigation drawer: its label (resolved per flavor) and the drawable shown
 * beside it (0 for none).
 */
enum class NavigationDrawerItem(@StringRes val stringId: Int, @DrawableRes val sideDrawables: Int) {
    HOME(R.string.home, 0),
    CATALOG(R.string.catalog, 0),
    SEARCH(R.string.search, R.drawable.ic_action_search),
    BOOKMARKS(R.string.bookmarks, 0),
    CART(R.string.cart, 0),
    PROJECTS(R.string.projects, 0),
    WEB_LINK(R.string.website_in_menu, 0),
    PROJECT_IMPORT(R.string.project_import, 0),
    SETTINGS(R.string.settings, 0),
    STORE_SHARE(R.string.store_share, 0)
}
