package com.talrerel.osmose.android.database

import android.app.Activity
import com.google.common.base.Optional
import java.lang.ref.WeakReference

/**
 * Tracks the app's screens: the screen the user sees, as the screens that report themselves tell
 * it (set when one resumes, cleared when that one stops), and which 3D screen controller owns the
 * configurator now (the one bound last, until it unbinds; its delegate holds the owner).
 */
object ActivityTracker {
    /** Holds the current owner. */
    class Delegate {
        private var current: Any? = null

        fun current(): Any? = current

        internal fun set(owner: Any?) {
            current = owner
        }
    }

    private val delegate = Delegate()

    private var visible: WeakReference<Activity>? = null

    fun delegate(): Delegate = delegate

    fun setOwner(delegate: Delegate, owner: Optional<out Any>) = delegate.set(owner.orNull())

    fun owner(delegate: Delegate): Delegate = delegate

    @JvmStatic
    fun onActivityResumed(activity: Activity) {
        visible = WeakReference(activity)
    }

    @JvmStatic
    fun onActivityStopped(activity: Activity) {
        if (visible?.get() === activity) visible = null
    }
}
