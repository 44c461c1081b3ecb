package com.talrerel.osmose.android.activities

import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.mensodemo.R

/**
 * A screen's toolbar: its main and secondary containers, and the title it shows while the
 * navigation drawer is opened.
 */
class ToolbarManager(toolbar: View) {
    class ToolbarView(toolbar: View) {
        val mainContainer: ViewGroup = toolbar.findViewById(R.id.toolbar_main_container)
        val secondaryContainer: ViewGroup = toolbar.findViewById(R.id.toolbar_secondary_container)
    }

    val view = ToolbarView(toolbar)

    var openedDrawerTitle: CharSequence? = null
        private set

    fun setOpenedDrawerTitle(title: CharSequence) {
        openedDrawerTitle = title
    }
}
