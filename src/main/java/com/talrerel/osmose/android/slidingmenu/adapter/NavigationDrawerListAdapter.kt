/*
 * Shows navigation drawer entries and header spacers in a FlexibleAdapter list, and reports clicks
 * to listeners. Items built by the companion factories pick a layout and a view holder. Header
 * holders have no title view, so binding leaves them blank. Each registered listener hears of an
 * item whenever the adapter checks whether that item can be selected.
 */
package com.talrerel.osmose.android.slidingmenu.adapter

import android.app.Activity
import android.util.TypedValue
import android.view.View
import com.talrerel.osmose.android.interfaces.objects.OnDrawerItemClickedListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.NavigationDrawerItem
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelTextView
import eu.davidea.flexibleadapter.FlexibleAdapter

class NavigationDrawerListAdapter(context: Activity) :
  AbstractAdapter<NavigationDrawerListAdapter.NavigationAdapterItem>(context) {
  /**
   * Because this is a set, adding the same listener twice still notifies it only once per check.
   */
  private val listeners = HashSet<OnDrawerItemClickedListener>()

  fun addListener(listener: OnDrawerItemClickedListener) {
    listeners.add(listener)
  }

  /**
   * This works as the click hook. Every listener gets the item's drawer entry before the base
   * class decides, so listeners fire even when selection is then refused.
   */
  override fun canSelect(item: NavigationAdapterItem, position: Int): Boolean {
    listeners.forEach {
      it.onItemClicked(item.content())
    }
    return super.canSelect(item, position)
  }

  companion object {
    fun contentItem(navigationItem: NavigationDrawerItem): NavigationAdapterItem {
      return NavigationAdapterItem(navigationItem)
    }

    fun header(height: Int): NavigationAdapterItem {
      return NavigationAdapterItem(height)
    }
  }

  class NavigationAdapterItem : ItemBasic<NavigationDrawerItem, ViewHolder> {
    constructor(navigationItem: NavigationDrawerItem) : super(navigationItem)
    constructor(height: Int) : super(false, height)

    override fun getLayoutResInternal(): Int {
      return R.layout.item_drawer_list
    }

    override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ViewHolder {
      return ViewHolder(itemView, adapter, false)
    }

    override fun createEmptyViewHolderInternal(
      adapter: FlexibleAdapter<*>,
      itemView: View
    ): ViewHolder {
      return ViewHolder(itemView, adapter, true)
    }

    override fun bindViewHolderInternal(
      adapter: FlexibleAdapter<*>,
      holder: ViewHolder,
      position: Int,
      payloads: List<*>
    ) {
      // Title is null for holders made as empty, so the safe call skips header rows.
      holder.title
        ?.apply {
          setSideDrawables(content().sideDrawables)
          text = context.getFlavorString(content().stringId)
          // The size is given in pixels because getDimension already returns the dimension
          // resource in pixels.
          setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_medium))
        }
    }
  }

  class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>, forEmpty: Boolean) :
    AbstractViewHolder(itemView, adapter) {
    internal val title: TalrerelTextView? =
      if (forEmpty) null else itemView.findViewById(R.id.item_drawer_title)
  }
}
