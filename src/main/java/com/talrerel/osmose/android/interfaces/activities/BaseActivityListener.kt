package com.talrerel.osmose.android.interfaces.activities

import com.talrerel.osmose.core.app.modules.ControllerApp

/**
 * A part of a screen that the screen's activity keeps among its items (BaseActivity.setItem): it
 * is ordered by priority, refreshed with the screen, asked first on back and before the activity
 * closes, and may open the help of its own key.
 */
interface BaseActivityListener : Comparable<BaseActivityListener> {
    fun refreshContent(vararg refreshables: ControllerApp.Refreshable)

    /** Opens the help of the given key; false when this part has none. */
    fun openHelp(key: Any): Boolean

    fun setPriority(priority: Int)

    fun priority(): Int

    fun isInDrawer(): Boolean

    /** True when the back press was handled. */
    fun onBackPressed(): Boolean

    fun onBackPressedInDrawer(): Boolean

    /** False keeps the activity open. */
    fun authorizeActivityClosing(): Boolean
}
