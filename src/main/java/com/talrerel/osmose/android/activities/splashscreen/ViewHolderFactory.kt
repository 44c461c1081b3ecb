/*
 * Builds a splash screen view holder around the given view, callable statically from Java.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.view.View

internal object ViewHolderFactory {
    @JvmStatic
    fun createViewHolder(view: View): SplashScreenActivity.ViewHolder = SplashScreenActivity.ViewHolder(view)
}
