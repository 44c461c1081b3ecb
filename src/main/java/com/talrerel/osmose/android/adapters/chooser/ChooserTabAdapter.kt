/*
 * Shows chooser tabs in a FlexibleAdapter list, with each item wrapping one ChooserTab and showing
 * its title in a single text view. Selecting an item passes its ChooserTab to the listener, and
 * selection is always allowed. The base item class decides whether an empty or a content view
 * holder is created; binding fills in text only for the content holder.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.view.View
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.listeners.ChooserTabClickListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.ChooserTab
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter

class ChooserTabAdapter(context: Fragment, val listener: ChooserTabClickListener) : AbstractAdapter<ChooserTabAdapter.ChooserTabItem>(context) {

    /**
     * The listener is called before true is returned, so each selectability check also fires the
     * tab-click callback.
     */
    override fun canSelect(item: ChooserTabItem, position: Int): Boolean {
        val chooserSection = item.content()
        listener.onChooserTabClicked(chooserSection)
        return true
    }

    fun contentItem(chooserTab: ChooserTab): ChooserTabItem = ChooserTabItem(chooserTab)
    inner class ChooserTabItem(chooserTab: ChooserTab) : ItemBasic<ChooserTab, BaseViewHolder>(chooserTab) {
        override fun getLayoutResInternal(): Int = R.layout.item_chooser_tab
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>,
                                                   itemView: View): BaseViewHolder {
            return EmptyViewHolder(itemView, adapter)
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>,
                                              itemView: View): BaseViewHolder {
            return ItemViewHolder(itemView, adapter)
        }

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>,
                                            holder: BaseViewHolder,
                                            position: Int, payloads: List<*>) {
            // Empty holders are not bound, so they show the layout as it was inflated.
            if (holder is ItemViewHolder) {
                val chooserTab = content()
                // Uses the section's location name; if the section or its name is null, falls back
                // to the configuration's guidance, unwrapped with orNull().
                holder.title.text = chooserTab.chooserSection?.locationName ?: chooserTab.chooserConfiguration.guidance.orNull()
            }
        }
    }

    open class BaseViewHolder(itemView: View, adapter: FlexibleAdapter<*>)
        : AbstractViewHolder(itemView, adapter) {
        /**
         * Exposes the item view so subclasses can cast it to a concrete view type.
         */
        val root: View = itemView
    }

    class EmptyViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter)

    class ItemViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : BaseViewHolder(itemView, adapter) {
        /**
         * The whole item layout must be an TalrerelTextView, since the root view is cast
         * directly and any other root throws ClassCastException when the holder is created.
         */
        val title = root as TalrerelTextView
    }
}
