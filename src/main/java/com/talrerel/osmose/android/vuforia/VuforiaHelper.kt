/*
 * Passes AR session state callbacks on to the VuforiaStateListener held by VuforiaCreator,
 * relaying the started, will-pause and will-resume events one for one.
 */
package com.talrerel.osmose.android.vuforia

import com.talrerel.osmose.vuforia.session.ARStateListener

class VuforiaHelper(vuforiaStateListener: VuforiaStateListener) :
    VuforiaCreator(vuforiaStateListener), ARStateListener {
    override fun vuforiaStarted() {
        vuforiaStateListener.vuforiaStarted()
    }

    override fun vuforiaWillPause() {
        vuforiaStateListener.vuforiaWillPause()
    }

    override fun vuforiaWillResume() {
        vuforiaStateListener.vuforiaWillResume()
    }
}
