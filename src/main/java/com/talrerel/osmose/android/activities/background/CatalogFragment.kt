package com.talrerel.osmose.android.activities.background

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem

/**
 * The catalog's navigation in a screen: the catalog controller of the fragment's view key shows
 * each item of its navigation in the fragment's container, from the item the fragment opens on.
 */
class CatalogFragment : BaseFragment() {

    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_catalog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        controller.initController(false, openingMode, childFragmentManager)
        // A restored fragment keeps the navigation its controller restored.
        if (savedInstanceState == null) {
            val item = requireArguments().getSerializable(CATALOG_ITEM_KEY) as CatalogItem
            item.position = Optional.of(requireArguments().getInt(POSITION_KEY))
            controller.data().navigation.push(item)
        }
    }

    companion object {
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val POSITION_KEY = "POSITION_KEY"

        /** Opens on the item, at the given position of its list. */
        fun newInstance(position: Int, viewKey: ViewKey, item: CatalogItem): CatalogFragment {
            val arguments = Bundle()
            initializeArgs(arguments, FragmentOpeningMode.NORMAL, viewKey)
            arguments.putInt(POSITION_KEY, position)
            arguments.putSerializable(CATALOG_ITEM_KEY, item)
            return CatalogFragment().apply { this.arguments = arguments }
        }
    }
}
