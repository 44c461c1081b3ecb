/*
 * Animates dialog views through runnables that can be posted for later: one fades a container out
 * and drops the Glide load on a view, the other cross-fades the two views held in bindings.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder

class DialogManager {
    /** The dialog views a cross-fade swaps: the one leaving and the one coming in. */
    class Bindings(val outgoing: View, val incoming: View)

    /**
     * Must be assigned before CrossFadeRunnable runs; reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bindings: Bindings

    class FadeOutAndClearRunnable(private val container: ViewGroup, private val view: View) : Runnable {
        override fun run() {
            AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_OUT)
                .start()
            // Cancels any pending Glide request for the view and frees what it holds.
            Glide.with(view.context).clear(view)
        }
    }

    class CrossFadeRunnable(val dialogManager: DialogManager) : Runnable {
        /**
         * Bindings are read when run executes, not when the runnable is built, so the latest
         * assigned pair is animated.
         */
        override fun run() {
            AnimationBuilder.forView(dialogManager.bindings.outgoing, ViewUtils.AnimationType.ALPHA_OUT)
                .keepVisible().start()
            AnimationBuilder.forView(dialogManager.bindings.incoming, ViewUtils.AnimationType.ALPHA_IN).start()
        }
    }
}
