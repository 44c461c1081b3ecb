package com.talrerel.osmose.android.database

import com.google.common.base.Optional

/**
 * Keeps which 3D screen controller owns the configurator now: the one bound last, until it
 * unbinds. Its delegate holds the owner.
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

    fun delegate(): Delegate = delegate

    fun setOwner(delegate: Delegate, owner: Optional<out Any>) = delegate.set(owner.orNull())

    fun owner(delegate: Delegate): Delegate = delegate
}
