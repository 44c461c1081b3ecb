/*
 * Keeps a catalog list's scroll position across view teardown and recreation, and hides and
 * reveals the list. onCreateView hides the recycler at once, onDestoyView stores the first fully
 * visible index in the catalog item, and onDataReady reads and clears that index, scrolls to it if
 * it is still in range, then fades the list in. The catalog item's position is the only shared
 * state, so a restore needs onDestoyView to have run before onDataReady.
 */
package com.talrerel.osmose.android.activities.background

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.views.FragmentViewContent

object CatalogListHelper {

    /**
     * Starts the list invisible so its items only show once onDataReady fades them in.
     */
    fun onCreateView(recycler: RecyclerView) {
        ViewUtils.AnimationBuilder
            .forView(recycler, ViewUtils.AnimationType.ALPHA_OUT)
            .setMode(ViewUtils.AnimationMode.INSTANT)
            .start()
    }

    // Remembers the first fully visible item so the list can be restored later.
    fun onDestoyView(
        catalogItem: CatalogItem?,
        target: BaseFragmentKt<out FragmentViewContent>,
        recycler: RecyclerView,
    ) {
        target.withViewOrSkip {
            if (catalogItem != null) {
                val layoutManager =
                    recycler.layoutManager as LinearLayoutManager
                catalogItem.setPosition(
                    Optional.of(
                        layoutManager.findFirstCompletelyVisibleItemPosition()
                    )
                )
            }
        }
    }

    // Restores the saved scroll position (once) and fades the list in.
    fun onDataReady(
        catalogItem: CatalogItem?,
        adapter: AbstractAdapter<*>,
        target: BaseFragmentKt<out FragmentViewContent>,
        recycler: RecyclerView,
    ) {
        target.withViewOrSkip {
            val position: Optional<Int>
            if (catalogItem != null) {
                position = catalogItem.position
                // Clearing right after reading means a later data refresh does not scroll again.
                catalogItem.setPosition(Optional.absent())
            } else {
                position = Optional.absent()
            }
            // A saved index of 12 with 10 items skips the scroll.
            if (position.isPresent && position.get() < adapter.rawItemCount) {
                ViewUtils.scrollToPosition(
                    target.viewContent,
                    recycler,
                    position.get(),
                    false,
                    null,
                )
            }
            // Runs whether or not a scroll happened.
            ViewUtils.AnimationBuilder
                .forView(recycler, ViewUtils.AnimationType.ALPHA_IN)
                .setDelay(100L)
                .start()
        }
    }
}
