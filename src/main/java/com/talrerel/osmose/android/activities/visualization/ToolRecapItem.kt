/*
 * Shows one configuration of a recap controller's project as a list of cart rows, and passes the
 * user's variant and datasheet choices on. newInstance puts the controller's key and only the
 * configuration's instance id into the arguments. onAttach resolves the RecapController from that
 * key and finds the configuration again among the controller's configurations by that id.
 * onCreateView then builds a RecapAdapter over the configuration's furniture and fills it with
 * CartRow items. A variant choice sets the furniture's current variant before the controller is
 * told, so the controller sees the new variant when onVariantChanged runs.
 */
package com.talrerel.osmose.android.activities.visualization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.adapters.RecapAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.objects.RecapItemListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.CartRow
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener.Inputs
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/**
 * The details of one configuration of the recap, as the cart shows them (its furniture with its
 * variant, its parts, their prices); choosing another variant changes the recap's prices.
 */
class ToolRecapItem : BaseFragmentKt<ToolRecapItem.ItemView>(), RecapItemListener {
    private var recap: RecapController? = null
    private var configuration: Configuration? = null
    private var adapter: RecapAdapter? = null

    override fun createViewInternal(root: View): ItemView = ItemView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the controller registered under this key is not a RecapController.
        recap = baseController.controllerFor(targetedController!!) as RecapController
        val instanceId = requireArguments().getLong(CONFIGURATION_KEY)
        // Takes the first configuration whose instance id matches the stored one; the result is
        // null when none matches.
        configuration = recap!!.configurations().keys.firstOrNull { it.instanceId() == instanceId }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_recap_item, container, false)
        initView(root, savedInstanceState)
        // Without a matching configuration, the bare layout is returned with no adapter and no
        // rows.
        val shown = configuration ?: return root
        val furniture = shown.furniture()
        adapter = RecapAdapter(this, this, furniture, furniture.parent())
        withViewOrSkip {
            addRecyclerBuilder(RecyclerBuilder.createCaching(recycler, adapter))
            // Each CartRow built from the configuration and the controller's project is wrapped in
            // the adapter's own item type, and updateItems receives the whole list at once.
            adapter!!.updateItems(CartRow.fromConfiguration(shown, recap!!.project()).map { adapter!!.RecapAdapterItem(it) })
        }
        return root
    }

    override fun onDetach() {
        // Drops the controller when the fragment detaches. A variant chosen after this still
        // changes the furniture, but the safe call in onVariantSelected then tells no controller.
        recap = null
        super.onDetach()
    }

    override fun onVariantSelected(variant: FurnitureVariant?) {
        // A null variant is passed on as an absent Optional.
        configuration?.furniture()?.setCurrentVariant(Optional.fromNullable(variant))
        recap?.onVariantChanged()
    }

    override fun onDatasheetClicked(item: ConfigurationViewFurniture) {
        // The tapped item is not read: the configurator receives the same DATASHEET input
        // whichever row was tapped.
        ServiceLocator.configurator().onInput(Inputs.DATASHEET)
    }

    class ItemView(root: View) : FragmentViewContent(root) {
        internal lateinit var recycler: RecyclerView

        override fun bindViews(savedState: Bundle?) {
            recycler = root.findViewById(R.id.recycler)
        }
    }

    companion object {
        /**
         * Argument key under which the configuration's instance id is stored as a long.
         */
        private const val CONFIGURATION_KEY = "ToolRecapItem.configuration"

        /** Shows the configuration of the recap's project with this instance id. */
        fun newInstance(targetedController: ViewKey, configuration: Configuration): ToolRecapItem {
            val fragment = ToolRecapItem()
            val arguments = Bundle()
            BaseFragment.initializeArgs(arguments, BaseFragment.FragmentOpeningMode.NORMAL, targetedController)
            // Only the id goes into the Bundle; onAttach finds the Configuration again by
            // comparing this id with instanceId() of each recap configuration.
            arguments.putLong(CONFIGURATION_KEY, configuration.instanceId())
            fragment.arguments = arguments
            return fragment
        }
    }
}
