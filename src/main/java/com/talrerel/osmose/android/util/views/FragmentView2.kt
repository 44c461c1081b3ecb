package com.talrerel.osmose.android.util.views

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.mensodemo.R

/**
 * A group of a screen's views, looked up from their parent when attached (init) and let go when
 * detached (free). The first commit's second class named FragmentView (FragmentView is the
 * content holder).
 */
abstract class FragmentView2 {
    private var parent: View? = null

    val isAttached: Boolean
        get() = parent != null

    /** The parent view, between attach and detach. */
    val root: View
        get() = parent!!

    val resources: Resources
        get() = root.resources

    val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    fun context(): Context = root.context

    fun resources(): Resources = root.resources

    fun attach(parent: View, savedState: Bundle?) {
        this.parent = parent
        init(parent, savedState)
    }

    /** Does nothing when not attached. */
    fun detach() {
        if (parent != null) {
            free()
            parent = null
        }
    }

    protected abstract fun init(parent: View, savedState: Bundle?)

    protected abstract fun free()
}
