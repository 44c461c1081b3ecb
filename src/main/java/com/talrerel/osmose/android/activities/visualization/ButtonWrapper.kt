/*
 * Wraps a button key together with its optional button and container views and two display flags.
 * Setting the enabled flag also drives the container's visibility and clickability. A group is
 * remembered only by its key.
 */
package com.talrerel.osmose.android.activities.visualization

import android.view.View
import java.io.Serializable

internal class ButtonWrapper(internal val key: ButtonsManager.Buttons) : Serializable {
    internal var button: View? = null
    internal var container: View? = null
    private var associatedGroup: ButtonsManager.Buttons? = null
    internal var isDisplayed: Boolean = true
    internal var isEnabled: Boolean = true
        // Shows or hides the container and makes it clickable accordingly
        set(value) {
            field = value
            container?.run {
                visibility = if (value) View.VISIBLE else View.INVISIBLE
                isClickable = value
            }
        }

    internal val isVisibleAndEnabled: Boolean
        get() = isDisplayed && isEnabled

    internal fun associateToGroup(group: ButtonGroup) {
        associatedGroup = group.buttons
    }

    internal fun associatedGroup(): ButtonsManager.Buttons? = associatedGroup

    /**
     * Drops only the view references. The key, the flags and the associated group stay as they
     * are.
     */
    internal fun clearViews() {
        button = null
        container = null
    }

    /**
     * Assigning isEnabled goes through its setter, so an attached container becomes visible and
     * clickable. Setting isDisplayed changes no view.
     */
    internal fun setDisplayedAndEnabled() {
        this.isDisplayed = true
        isEnabled = true
    }

    override fun toString(): String = key.toString()
}
