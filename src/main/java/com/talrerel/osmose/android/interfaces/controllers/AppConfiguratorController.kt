package com.talrerel.osmose.android.interfaces.controllers

/** The 3D screen's controller on the Android side; the screen leaves through it. */
interface AppConfiguratorController : BaseView {
    /** Leaves the configurator (VisualizationActivity's back with nothing left to close). */
    fun exit()
}
