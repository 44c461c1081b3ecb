/*
 * Chooser fragment base that builds its adapter in onCreate from the first configuration and wires
 * it into a grid recycler once the chooser view exists. The chooser controller listens to adapter
 * data from view creation until view destruction, so onCreate must run before
 * onCreateViewInternal. Loading changes are applied to the adapter on the UI thread.
 */
package com.talrerel.osmose.android.activities.chooser.navigation.tree

import android.os.Bundle
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base as ChooserBase
import com.talrerel.osmose.android.adapters.chooser.ChooserAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.model.objects.runtime.Configuration

abstract class AbstractChooserTreeFragment<T : ChooserAdapter<*>>(
    controllerInstanceKey: ViewKey
) : ChooserBase(
    controllerInstanceKey
) {
    /**
     * Subclasses build the adapter; useRow receives useConfiguratorBottomUI().
     */
    protected abstract fun createAdapter(configuration: Configuration, useRow: Boolean): T

    /**
     * Data adapter.
     */
    protected var adapter: T? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = createAdapter(
            data().firstConfiguration(),
            useConfiguratorBottomUI()
        )
    }

    final override fun adapter(): AbstractAdapter<*>? = adapter

    final override fun onCreateViewInternal() {
        // Runs with the chooser view as receiver
        withViewOrSkip {
            adapter!!.addDataListener(chooserController!!)
            // Compact mode passes 0 and span count 1, otherwise 1 and span 2; the cast throws
            // unless the adapter is also an ItemAdapter.
            RecyclerBuilder.createGrid(dataRecycler, adapter as ItemAdapter<*>, if (isCompact) 0 else 1)
                .setSpanCount(if (isCompact) 1 else 2)
                .addDecoration(resources.getDimensionPixelOffset(R.dimen.furniture_part_recyclers_item_margins))
                .setEmptyView(emptyView)
                .setSelectionListener(this@AbstractChooserTreeFragment)
                .apply(::addRecyclerBuilder)
        }
    }

    override fun onDestroyView() {
        // Undoes the listener registration made in onCreateViewInternal.
        adapter!!.removeDataListener(chooserController!!)

        super.onDestroyView()
    }

    final override fun showLoading() {
        // Throws if the fragment has no activity.
        activity!!.runOnUiThread {
            // Does nothing when onCreate has not yet set the adapter.
            adapter?.clearItems()
        }
    }

    final override fun hideLoading() {
        activity!!.runOnUiThread {
            adapter?.notifyAllItemsChanged()
        }
    }
}
