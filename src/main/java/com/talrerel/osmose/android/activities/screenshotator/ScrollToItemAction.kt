/*
 * Scrolls the fragment's settings list to one item and hands the scroll helper a SelectionCallback
 * for a second item. Both positions are looked up through the adapter when the action runs, not
 * when it is built.
 */
package com.talrerel.osmose.android.activities.screenshotator

import com.talrerel.osmose.android.activities.screenshotator.SettingsFragment.SettingsView
import com.talrerel.osmose.android.runtimeObjects.settings.SettingsItem
import com.talrerel.osmose.android.util.ViewUtils

internal class ScrollToItemAction(
        private val fragment: SettingsFragment,
        private val item: SettingsItem,
        private val otherItem: SettingsItem
) : (SettingsView) -> Unit {
    override fun invoke(view: SettingsView) {

        val position =
                fragment.adapter!!.run { positionOf(getItem(item)) }
        // A negative position skips both the scroll and the selection.
        if (position >= 0) {
            val otherPos = fragment.adapter!!.run { positionOf(getItem(otherItem)) }

            // The callback carries otherPos, so the item selected can differ from the one scrolled
            // to.
            ViewUtils.scrollToPosition(
                    fragment.viewContent!!,
                    view.recyclerView,
                    position,
                    true,
                    SelectionCallback(fragment, otherPos)
            )
        }
    }
}
