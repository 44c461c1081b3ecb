package com.talrerel.osmose.android.util

import android.content.pm.PackageManager
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Finds out, once per start, whether the device runs ARCore (it declares the AR camera feature)
 * and keeps it as the IS_AR_CORE_AVAILABLE app parameter the 3D screens read; the start waits
 * until it is ready.
 */
class ARCoreInstaller(private val manager: AppOpeningManager) {
    var isARCoreCompatibilityReady = false
        private set
    var isReady = false
        private set

    fun reset() {
        isARCoreCompatibilityReady = false
        isReady = false
    }

    fun startChecking() {
        val activity = manager.activity ?: return
        val available = activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_AR)
        TalrerelPreferences.setBooleanAppParameter(activity, TalrerelPreferences.IS_AR_CORE_AVAILABLE, available)
        ServiceLocator.applyVuforiaSettings()
        isARCoreCompatibilityReady = true
        checkInstallState()
    }

    /** ARCore comes with the system on the devices that declare its feature: nothing is installed. */
    fun checkInstallState() {
        isReady = isARCoreCompatibilityReady
    }
}
