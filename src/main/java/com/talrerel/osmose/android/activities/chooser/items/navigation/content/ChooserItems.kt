package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserContentAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Catalog
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * A chooser's content screen listing its items (accessories, shades or themes) in a grid: holds
 * the list's adapter and selection, and what its set-up, listing and selection steps
 * (ChooserItemsBase) read.
 */
abstract class ChooserItems<T : Chooser_Base.BaseView>(controllerInstanceKey: ViewKey) : Chooser_Base(controllerInstanceKey) {
    protected var adapter: ChooserContentAdapter? = null
    protected var actionMode: RecyclerActionMode<RecyclerItem<PartChooserItem, out FlexibleViewHolder>>? = null

    /** The controller, as the items picked in the list are told to it. */
    protected val controller: ChooserController?
        get() = chooserController

    /** True once the list is set up (its builder registered). */
    protected var setupDone = false

    /** A selection came while the list had no content: it is applied once the content is there. */
    protected var hasPendingSelection = false
    private var selection: List<PartChooserItem> = emptyList()

    /** The list scrolls sideways in the configurator's bottom panel. */
    protected val isHorizontal: Boolean
        get() = useConfiguratorBottomUI()

    protected abstract fun columnCount(): Int
    protected abstract fun photoStyleFor(catalog: Catalog): PhotoStyle
    protected abstract fun alphaSelection(): Boolean
    protected abstract fun circularPhotos(): Boolean
    protected abstract fun miniContent(): Boolean

    /** The list ends on a footer of the bottom space, rather than the panel's padding. */
    protected fun showsFooterItem(): Boolean = bottomSpaceUsesFooter

    protected fun hasScrollArrow(): Boolean = resources.getBoolean(R.bool.display_part_chooser_scroll_arrow)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = ChooserContentAdapter(this, data().firstConfiguration(), isHorizontal)
        actionMode = RecyclerActionMode(adapter!!, RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION)
    }

    override fun adapter(): AbstractAdapter<*>? = adapter

    override fun showLoading() = withViewOrSkip { loadingView.show() }

    override fun hideLoading() = withViewOrSkip { loadingView.hide() }

    override fun refreshPartSelection(items: MutableList<out PartChooserItem>) {
        selection = ArrayList(items)
        if (setupDone && adapter!!.getRealItemCount() > 0) refreshSelection() else hasPendingSelection = true
    }

    /** Shows selected, in the list, the items of the configuration last told. */
    protected fun refreshSelection() {
        hasPendingSelection = false
        val adapter = adapter ?: return
        if (adapter.getRealItemCount() == 0) {
            hasPendingSelection = true
            return
        }
        (this as ChooserItemsBase<*>).ApplySelectionRunnable(selection).run()
    }

    /** The list's content is there: a selection waiting for it is applied. */
    override fun onContentAvailable() {
        if (hasPendingSelection) refreshSelection()
    }

    /** Shows the scroll arrow while the list can scroll further. */
    private fun updateScrollArrow(recycler: RecyclerView) = withViewOrSkip {
        val visible = if (isHorizontal) recycler.canScrollHorizontally(1) else recycler.canScrollVertically(1)
        if (visible != scrollArrowVisibility) {
            scrollArrowVisibility = visible
            scrollArrow?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    class LayoutChangeListener(private val fragment: ChooserItems<*>) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
            fragment.updateScrollArrow(v as RecyclerView)
        }
    }

    class ScrollListener(private val fragment: ChooserItems<*>) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            fragment.updateScrollArrow(recyclerView)
        }
    }
}
