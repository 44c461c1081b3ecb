package com.talrerel.osmose.android.util.views

import android.content.Context
import android.os.Bundle
import android.view.View

/**
 * Base of a set of views looked up under one root: attach keeps the root and runs init to look the
 * views up (restoring what the saved state holds), detach runs free to drop them. The views are
 * only valid while attached.
 */
abstract class FragmentView2 {
    var root: View? = null
        private set

    val isAttached: Boolean
        get() = root != null

    fun attach(root: View, savedState: Bundle?) {
        this.root = root
        init(root, savedState)
    }

    fun detach() {
        if (isAttached) {
            free()
            root = null
        }
    }

    /** The context of the attached root. */
    fun context(): Context = root!!.context

    protected abstract fun init(parent: View, savedState: Bundle?)

    protected abstract fun free()
}
