/*
 * Wraps a content object built from a parent view, forwarding create and destroy hooks to it and
 * tracking whether it is live.
 */
package com.talrerel.osmose.android.util.views

import android.os.Bundle
import android.view.View

class FragmentView<CONTENT : FragmentViewContent>() {
    private var contentInternal: CONTENT? = null
    val content: CONTENT
        get() = contentInternal!!
    private var ready = false

    val isReady: Boolean
        get() = this.ready

    fun onCreateView(
        parent: View,
        savedState: Bundle?,
        creator: (View) -> CONTENT
    ) {
        this.contentInternal = creator.invoke(parent)
        this.content.onCreateView(savedState)
        this.ready = true
    }

    fun onDestroyView() {
        // Teardown runs only after a completed create, so an early or repeated destroy call does
        // nothing.
        if (this.ready) {
            this.content.onDestroyView()
            this.contentInternal = null
        }
        this.ready = false
    }
}
