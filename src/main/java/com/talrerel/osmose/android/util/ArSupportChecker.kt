package com.talrerel.osmose.android.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** The camera the AR view needs: a device without one can't show it, a refused permission is asked for. */
object ArSupportChecker {
    private const val CAMERA_PERMISSION_REQUEST = 1

    /**
     * True when the camera can be used now; otherwise asks for the permission, or runs
     * [onUnsupported] on a device without a camera, and returns false.
     */
    fun isArSupported(activity: Activity, onUnsupported: Runnable?): Boolean {
        if (!activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            onUnsupported?.run()
            return false
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), CAMERA_PERMISSION_REQUEST)
        return false
    }
}
