/*
 * Base class that holds the state listener which subclasses forward events to.
 */
package com.talrerel.osmose.android.vuforia

abstract class VuforiaCreator(internal val vuforiaStateListener: VuforiaStateListener)
