/*
 * Swaps the banner's arrow icon to match its expanded state and fades it in; as a Runnable it can
 * be posted to run later.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils

/**
 * Sets arrow based on banner expanded state.
 */
internal class ArrowImageUpdater(
        private val banner: BannerController,
        private val expanded: Boolean) : Runnable {
    override fun run() {
        banner.arrowImageView.setImageResource(
                if (expanded) R.drawable.ic_action_arrow_bottom else R.drawable.ic_action_arrow_top)
        // The fade starts only after the new image is set, so the swap shows as the icon fading
        // in.
        ViewUtils.AnimationBuilder.forView(banner.arrowImageView as View, ViewUtils.AnimationType.ALPHA_IN).start()
    }
}
