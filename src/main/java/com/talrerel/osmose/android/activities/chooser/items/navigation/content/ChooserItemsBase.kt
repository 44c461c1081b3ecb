/*
 * Builds and updates the grid of part chooser items for a chooser view. SetupChooserView sets up
 * the view's recycler: a grid with full-span header and empty rows, margins, an optional scroll
 * arrow, adapter display flags and, when needed, square item sizing; it then sets setupDone.
 * CollectChooserItems turns sections into header and content recycler items straight away. It
 * returns a deferred action that, inside withViewOrSkip, adds a footer, picks the photo style and
 * hands the items to the adapter. ApplySelectionRunnable turns parts into recycler items and
 * applies them as the adapter selection in the way the current selection mode allows.
 * NoOpActionProvider and NoOpAction provide a deferred action that does nothing.
 */
package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import android.graphics.Point
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.view.ActionMode
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base.BaseView
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem
import eu.davidea.viewholders.FlexibleViewHolder
import com.talrerel.osmose.android.listeners.PartChooserListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem

abstract class ChooserItemsBase<T : BaseView>(controllerInstanceKey: ViewKey) : ChooserItems<T>(controllerInstanceKey) {

    open inner class SetupChooserView : (BaseView) -> Unit {
        override fun invoke(view: BaseView) {
            // Both `!!` throw if adapter or controller is null, and the cast throws
            // ClassCastException unless the controller implements PartChooserListener.
            adapter!!.mListeners.add(controller!! as PartChooserListener)
            val columnCount = columnCount()
            val margins = view.resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins)
            // Orientation is passed as 0 for horizontal and 1 otherwise. Header, light header and
            // empty layouts span the whole row. This outer instance receives selection events.
            val recyclerBuilder =
                RecyclerBuilder.createGrid(view.dataRecycler, adapter, if (isHorizontal) 0 else 1)
                    .setSpanCount(columnCount)
                    .addFullSpanLayouts(
                        R.layout.item_part_chooser_header,
                        R.layout.item_part_chooser_header_light,
                        R.layout.item_part_chooser_empty
                    )
                    .addDecoration(margins)
                    .setEmptyView(view.emptyView)
                    .setSelectionListener(this@ChooserItemsBase)
            recyclerBuilder.also(::addRecyclerBuilder)
            // The arrow is only added to vertical lists, so inside this block isHorizontal is
            // always false.
            if (hasScrollArrow() && !isHorizontal) {
                val parent = view.marginContainer as ViewGroup
                val contentScrollArrow = layoutInflater.inflate(R.layout.fragment_part_chooser_content_scroll_arrow, parent, false)
                val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // This local margins (4 dp) shadows the resource margin only inside this block.
                // The resource value is still the one used for square sizing below.
                val margins = ResourcesUtils.dpToPx(view.context, 4)
                // The bottom margin adds bottomSpace, keeping the arrow above the space reserved
                // at the bottom of the content.
                layoutParams.setMargins(margins, margins, margins, margins + bottomSpace)
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
                } else {
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                // The arrow starts hidden and the view's scrollArrowVisibility flag is set to
                // match. The layout and scroll listeners added below get this instance to work
                // with.
                contentScrollArrow.visibility = View.GONE
                view.scrollArrowVisibility = false
                parent.addView(contentScrollArrow, layoutParams)
                val size = Point()
                activity!!.windowManager.defaultDisplay.getSize(size)
                // each click on the arrow scrolls by two thirds of the screen size
                val scrollDistance = ((if (isHorizontal) size.x else size.y) / 1.5).toInt()
                // RecyclerView.smoothScrollBy drops the horizontal part when the layout manager
                // cannot scroll that way, so only the vertical distance has an effect here.
                contentScrollArrow.setOnClickListener { withViewOrSkip { dataRecycler.smoothScrollBy(scrollDistance, scrollDistance) } }
                view.scrollArrow = contentScrollArrow
                view.dataRecycler.addOnLayoutChangeListener(LayoutChangeListener(this@ChooserItemsBase))
                view.dataRecycler.addOnScrollListener(ScrollListener(this@ChooserItemsBase))
            }
            refreshSelection()
            setupDone = true
            // These flags are only ever switched on here, never back to false. A disabled option
            // leaves whatever value the adapter already had.
            if (adapter != null) {
                if (alphaSelection()) adapter!!.alphaSelection = true
                if (circularPhotos()) adapter!!.circularPhotos = true
                if (miniContent()) adapter!!.miniContent = true
            }
            if (alphaSelection()) {
                // Deferred until the recycler is visible inside viewContent, so its width is
                // measured and not zero.
                ViewUtils.runWhenVisibleIn(viewContent, view.dataRecycler, Runnable {
                    val recyclerWidth =
                        view.dataRecycler.width - view.dataRecycler.paddingLeft - view.dataRecycler.paddingRight
                    val layoutParams = view.dataRecycler.layoutParams as ViewGroup.MarginLayoutParams
                    // square size that lets columnCount items and their margins fill the recycler width
                    adapter!!.squareSize =
                        (recyclerWidth - (layoutParams).let { pp -> pp.leftMargin + pp.rightMargin } - margins * (columnCount + 1)) / columnCount
                    // Every item is notified so that bound holders pick up the new squareSize.
                    adapter!!.notifyAllItemsChanged()
                })
            }
        }
    }

    /**
     * Keeps the order of sections. A non-empty partsBySection replaces each section's allItems
     * with the mapped category's items.
     */
    inner class CollectChooserItems(
        private val sections: List<ChooserSectionData>,
        private val partsBySection: Map<ChooserSectionData, ChooserCategoryData>
    ) : (BaseView, () -> () -> Unit) -> () -> Unit {
        override fun invoke(
            view: BaseView,
            callback: () -> () -> Unit
        ): () -> Unit {
            val navigationDisplayMode = navigationItem.displayMode
            val items: MutableList<RecyclerItem<PartChooserItem, out FlexibleViewHolder>> = Lists.newArrayList()
            val displaysSections =
                navigationDisplayMode === ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS
            val springboard =
                navigationDisplayMode === ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS
            for (section in sections) {
                if (springboard) {
                    // In springboard mode every category of every section is listed. A header is
                    // added only when the category has a shadeCategory, and then categoryHeader
                    // must be non-null or `!!` throws.
                    for (categoryData in section.springboardItems) {
                        // One header object is built per category and shared by all of that
                        // category's items.
                        val header =
                            if (categoryData.shadeCategory != null) Optional.of(
                                adapter!!.contentHeader(
                                    categoryData.categoryHeader!!
                                )
                            ) else Optional.absent()
                        for (chooserItem in categoryData.items) {
                            items.add(adapter!!.contentItem(chooserItem, header))
                        }
                    }
                } else {
                    // A section header is used only in ALL_ITEMS_WITH_SECTIONS mode and only when
                    // the section has one. In every other case the items go in with no header.
                    val header =
                        if (displaysSections && section.header.isPresent) Optional.of(
                            adapter!!.contentHeader(
                                section.header.get()
                            )
                        ) else Optional.absent()
                    // With a non-empty map, a section that has no entry adds nothing. If the map
                    // holds only section A, section B contributes no items. With an empty map,
                    // each section's allItems is used.
                    val categories: Iterable<PartChooserItem> =
                        if (partsBySection.isNotEmpty()) partsBySection[section]?.items ?: emptyList() else section.allItems
                    for (chooserItem in categories) {
                        items.add(adapter!!.contentItem(chooserItem, header))
                    }
                }
            }
            // The adapter work is deferred into this returned action, which captures the mutable
            // items list built above.
            return {
                withViewOrSkip {
                    // The footer item uses bottomSpace and is added only when there is at least
                    // one item to show.
                    if (showsFooterItem() && !items.isEmpty()) {
                        items.add(adapter!!.ChooserItem(bottomSpace))
                    }
                    // With a map, the style comes from the first map value's shadeCategory, or
                    // from the catalog's shade style when that is null. first() cannot fail here
                    // because the map is known to be non-empty. Without a map, the style is
                    // derived from the first configuration's catalog.
                    adapter!!.photoStyle =
                        if (partsBySection.isNotEmpty()) {
                            val categoryData = partsBySection.values.first()
                            val configuration = data().firstConfiguration()
                            if (categoryData.shadeCategory != null) categoryData.shadeCategory!!.photoStyle(
                                true
                            ) else configuration.furniture().catalog().shadesPhotoStyle()
                        } else photoStyleFor(
                            data().firstConfiguration().furniture().catalog()
                        )
                    // Called last, so the footer and the photo style are already in place when the
                    // items are pushed.
                    adapter!!.updateItems(items)
                }
            }
        }

    }

    inner class ApplySelectionRunnable(private val items: List<PartChooserItem>) : Runnable {
        override fun run() {
            val callback: MutableList<RecyclerItem<PartChooserItem, out FlexibleViewHolder>> = ArrayList()
            for (item in items) {
                // Each item gets a header built from its own sectionHeader, or none when that is
                // absent.
                val optional =
                    if (item.sectionHeader().isPresent) Optional.of(adapter!!.contentHeader(item.sectionHeader().get())) else Optional.absent()
                callback.add(adapter!!.contentItem(item, optional))
            }
            // Throws if no RecyclerActionMode has been set.
            val actionMode = actionMode!!
            // In action-mode multiple selection, the selection changes only while the mode is
            // OPENED. An empty list clears the selection; otherwise exactly the given items are
            // selected.
            if (actionMode.mMode == RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION_ACTION_MODE) {
                if (actionMode.mActionModeState == RecyclerActionMode.ActionModeState.OPENED) {
                    val changed =
                        if (callback.isEmpty()) actionMode.adapterClearSelection() else actionMode.adapterSelectGivenOnly(
                            callback
                        )
                    changed.also {
                        // This runs only when the selection actually changed. Emptying it finishes
                        // the contextual ActionMode if one exists; otherwise the title is
                        // refreshed.
                        if (changed) {
                            if (callback.isEmpty()) {
                                val actionModeOptional = actionMode.mActionMode.orNull()
                                actionModeOptional?.also(ActionMode::finish)
                            } else {
                                actionMode.updateActionTitle()
                            }
                        }
                    }
                } else if (actionMode.mActionModeState == RecyclerActionMode.ActionModeState.CLOSED) {
                    // When CLOSED, only an error is logged and the selection is untouched. Any
                    // other state does nothing at all.
                    Log.e(
                        "RecyclerActionMode",
                        "Cannot select item : MultipleSelection not opened."
                    )
                }
            } else if (actionMode.mMode == RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION || actionMode.mMode == RecyclerActionMode.SelectionMode.SINGLE_SELECTION) {
                // Plain single and multiple selection need no opened mode: an empty list unselects
                // everything, and otherwise only the given items are selected.
                if (callback.isEmpty()) {
                    actionMode.unselectedAll()
                } else {
                    actionMode.adapterSelectGivenOnly(callback)
                }
            } else if (actionMode.mMode == RecyclerActionMode.SelectionMode.NONE) {
                Log.e("RecyclerActionMode", "Cannot select item : no action mode selected.")
            } else {
                // Any selection mode not handled above is rejected with an exception.
                throw IllegalArgumentException("Unsupported action mode : " + actionMode.mMode)
            }
            // A pending selection recorded elsewhere is applied again once this selection has run.
            if (hasPendingSelection && adapter != null) {
                refreshSelection()
            }
        }
    }

    /**
     * Returns the same NoOpAction singleton on every call.
     */
    object NoOpActionProvider : () -> () -> Unit {
        override fun invoke(): () -> Unit {
            return NoOpAction
        }
    }

    object NoOpAction : () -> Unit {
        override fun invoke() {
        }
    }

}
