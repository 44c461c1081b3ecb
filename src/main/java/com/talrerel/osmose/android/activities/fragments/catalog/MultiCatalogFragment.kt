/*
 * Builds a tabbed catalog panel. onAttach looks up the MultiCatalogController for the fragment's
 * targeted view key. onCreateView shows or hides the bookmarks and collection buttons and wires
 * each button to a tab, and onViewCreated picks the first tab. Showing a tab records it on the
 * controller, activates only its button and replaces the container's content with a new
 * CatalogFragment built from the tab's view key and navigation item. The controller is held from
 * attach to detach, so show and activate must run in between.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talrerel.osmose.android.activities.background.CatalogFragment
import com.talrerel.osmose.android.activities.background.MultiCatalogView
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.core.model.configuration.ModelConfiguration

/**
 * The 3D screen's catalog panel: its tab buttons switch between the bookmarks, the catalog and,
 * when the panel is opened on a furniture's collection (COLLECTION_ITEM_KEY), that collection,
 * each shown by the catalog controller of its view key.
 */
class MultiCatalogFragment : BaseFragmentKt<MultiCatalogView>() {
    /**
     * Set in onAttach and cleared in onDetach; the !! uses below assume the fragment is attached.
     */
    private var controller: MultiCatalogController? = null

    /**
     * Read from the arguments on each access, not cached; null when the panel was opened without a
     * collection, which hides the collection button.
     */
    private val collectionItem: NavigationItem?
        get() = arguments?.getSerializable(COLLECTION_ITEM_KEY) as NavigationItem?

    override fun createViewInternal(root: View): MultiCatalogView = MultiCatalogView(root)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // targetedController!! throws if the arguments carried no view key, and the cast assumes
        // that key's controller is a MultiCatalogController.
        controller = baseController.controllerFor(targetedController!!) as MultiCatalogController
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_multi_catalog, container, false)
        initView(root, savedInstanceState)
        withViewOrSkip {
            buttons[MultiCatalogTab.BOOKMARKS]!!.visibility =
                if (ModelConfiguration.enableConfiguratorBookmarks) View.VISIBLE else View.GONE
            buttons[MultiCatalogTab.COLLECTION]!!.visibility = if (collectionItem != null) View.VISIBLE else View.GONE
            // Each click calls show, so tapping the tab already shown still builds a new catalog
            // fragment.
            for ((tab, button) in buttons) button.setOnClickListener { show(tab) }
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A panel opened on a collection shows it first; a restored panel keeps its tab's catalog.
        if (savedInstanceState == null) show(if (collectionItem != null) MultiCatalogTab.COLLECTION else controller!!.tab)
        else activate(controller!!.tab)
    }

    override fun onDetach() {
        controller = null
        super.onDetach()
    }

    private fun show(tab: MultiCatalogTab) {
        // The tab is kept on the controller so that a panel recreated with saved state can
        // re-activate the same button in onViewCreated without rebuilding the catalog.
        controller!!.tab = tab
        activate(tab)
        // Example: CATALOG pairs CATALOG_IN_VISUALIZATION with the start display item, while
        // COLLECTION needs collectionItem and throws when it is null.
        val (key, item) = when (tab) {
            MultiCatalogTab.BOOKMARKS -> ViewKey.BOOKMARKS_IN_VISUALIZATION to NavigationItem.createBookmarks()
            MultiCatalogTab.CATALOG -> ViewKey.CATALOG_IN_VISUALIZATION to NavigationItem.createStartDisplay(requireContext())
            MultiCatalogTab.COLLECTION -> ViewKey.COLLECTION_IN_VISUALIZATION to collectionItem!!
        }
        showError { replace(R.id.multi_catalog_container, CatalogFragment.newInstance(0, key, item)) }
    }

    private fun activate(tab: MultiCatalogTab) = withViewOrSkip {
        // Example: for CATALOG the catalog button is activated and the bookmarks and collection
        // buttons are deactivated, hidden ones included.
        for ((buttonTab, button) in buttons) button.isActivated = buttonTab == tab
    }

    companion object {
        const val COLLECTION_ITEM_KEY = "COLLECTION_ITEM_KEY"
    }
}
