/*
 * Changes the collapsed banner's text with an animated transition; the Boolean callback argument
 * is ignored.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.ViewGroup
import com.transitionseverywhere.TransitionManager

/**
 * Sets description text for the collapsed banner.
 */
internal class CollapsedTextUpdater(
        private val banner: BannerController,
        private val text: String) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        // Equal text returns early, so no transition runs when nothing would change.
        if (banner.collapsedText.text != text) {
            val parent = banner.collapsedText.parent as ViewGroup
            // Must begin before the text is set so the resulting layout change is animated.
            TransitionManager.beginDelayedTransition(parent, banner.transition)
            banner.collapsedText.text = text
        }
    }
}
