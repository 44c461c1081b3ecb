/*
 * Listener and value-provider objects backed by TalrerelPreferences. A click opens a video URL,
 * and a checked change stores the help flag. The providers return the help flag, a saturation
 * renderer setting, or a maximum-count app parameter.
 */
package com.talrerel.osmose.android.activities.settings

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import com.talrerel.osmose.android.activities.controllers.SettingsControllerImpl
import com.talrerel.osmose.android.activities.VideoWithMenuActivity as VideoActivity
import com.talrerel.osmose.android.util.TalrerelPreferences
import kotlin.jvm.internal.Ref

// Callbacks handed out by SettingsControllerImpl.

private class VideoLinkClickListener(val url: String, val owner: SettingsControllerImpl, val ref: Ref.ObjectRef<*>) :
    View.OnClickListener {
    override fun onClick(it: View) {
        // The click is skipped once the controller is detached, because the video screen is
        // started from its baseActivity.
        if (owner.isAttached()) {
            VideoActivity.start(owner.baseActivity, url)
        }
    }
}

internal object CheckedChangeListener : (CompoundButton, Boolean) -> Unit {
    override fun invoke(button: CompoundButton, isChecked: Boolean) {
        TalrerelPreferences.isHelpEnabled = isChecked
    }
}

internal object ContextValueProvider : (Context) -> Boolean {
    /**
     * The Context argument is unused; the value is the same preference that CheckedChangeListener
     * writes.
     */
    override fun invoke(it: Context): Boolean {
        return TalrerelPreferences.isHelpEnabled
    }
}

private object SaturationValueProvider : (Context) -> Double {
    override fun invoke(ctx: Context): Double {
        return java.lang.Double.valueOf(
            TalrerelPreferences.getDoubleRendererSettings(ctx, "SATURATION_VALUE")
        )
    }
}

internal object MaxCountProvider : (Context) -> Double {
    override fun invoke(ctx: Context): Double {
        // The integer parameter is widened to Double so that this provider has the same (Context)
        // -> Double shape as SaturationValueProvider.
        return TalrerelPreferences.getIntAppParameter(ctx, "CONFIGURATION_MAX_COUNT").toDouble()
    }
}
