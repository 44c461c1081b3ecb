/*
 * Changes the expanded banner's text with an animated transition; the Boolean callback argument is
 * ignored.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.ViewGroup
import com.transitionseverywhere.TransitionManager

/**
 * Sets description text for the expanded banner.
 */
internal class ExpandedTextUpdater(
        private val banner: BannerController,
        private val text: String) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Skips unchanged text so repeated calls start no needless animation.
        if (banner.expandedText.text != text) {
            val parent = banner.expandedText.parent as ViewGroup
            // Starting the delayed transition first lets it capture the layout before the text
            // changes.
            TransitionManager.beginDelayedTransition(parent, banner.transition)
            banner.expandedText.text = text
        }
    }
}
