package com.talrerel.osmose.android.activities.background

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.CloseListener as CatalogButtonListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView.NavigationAction as CatalogButtons
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureField

/**
 * The catalog's navigation in a screen: the catalog controller of the fragment's view key shows
 * each item of its navigation in the fragment's container, from the item the fragment opens on.
 * Its bar shows the controller's buttons for the item shown (back to the previous item, search,
 * see all), and the search results show the catalog's search fields, whose values narrow the
 * furnitures listed.
 */
class CatalogFragment : BaseFragment(), CatalogButtonListener, NavigationListener<CatalogItem>,
    NavigationButtonsListener<CatalogItem> {

    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    private var buttons: BaseNavigationController.ButtonBarManager? = null
    private val search = CatalogSearchView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_catalog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val controller = controller
        buttons = BaseNavigationController.ButtonBarManager(view.findViewById(R.id.fragment_catalog_buttons),
            ViewUtils.AnimationType.FROM_SIDE_VERTICAL, ViewUtils.AnimationType.TO_THE_BOTTOM, mapOf(
                CatalogButtons.BACK to view.findViewById<View>(R.id.fragment_catalog_back_button),
                CatalogButtons.SEARCH to view.findViewById<View>(R.id.fragment_catalog_search_button),
                CatalogButtons.SEE_ALL to view.findViewById<View>(R.id.fragment_catalog_see_all_button)))
        for (button in CatalogButtons.values()) buttons!!.button(button)!!.setOnClickListener { onButtonClicked(button) }
        search.initialize(controller.data().search, controller, openingMode == FragmentOpeningMode.DRAWER, false,
            { applySearch() }, { controller.data().search.reset(); search.refreshFields(); applySearch() }) { onClose() }
        search.initView(view, savedInstanceState)
        controller.attachListener(this)
        controller.initController(false, openingMode, childFragmentManager)
        // A restored fragment keeps the navigation its controller restored.
        if (savedInstanceState == null) {
            val item = requireArguments().getSerializable(CATALOG_ITEM_KEY) as CatalogItem
            item.position = Optional.of(requireArguments().getInt(POSITION_KEY))
            controller.data().navigation.push(item)
        } else {
            controller.data().navigation.currentItem?.let { onNavigationChanged(it, null); updateButtons(it) }
        }
    }

    override fun onDestroyView() {
        controller.detachListener(this)
        search.releaseFields()
        buttons = null
        super.onDestroyView()
    }

    /** The search results show the fields of their catalog's search; any other item hides them. */
    override fun onNavigationChanged(newItem: CatalogItem, direction: ViewUtils.Direction?) {
        val results = newItem.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS
        if (results) {
            search.fields = DataLayer.furnitures().availableSearchFields(newItem.catalog).fields
            search.refreshFields()
        }
        search.setDisplayed(results, ViewUtils.AnimationMode.ANIMATE)
    }

    /** Shows the buttons the controller set for the item; search is selected while its results are shown. */
    override fun updateButtons(currentItem: CatalogItem) {
        val bar = buttons ?: return
        val state = controller.data().buttons
        for (button in CatalogButtons.values()) bar.setVisible(button, state.isVisible(button))
        bar.button(CatalogButtons.SEARCH)?.isSelected = state.isEnabled(CatalogButtons.SEARCH)
        bar.setBarVisible(CatalogButtons.values().any { state.isVisible(it) })
    }

    /** The search is closed: its fields hide. */
    override fun onClose() {
        search.setDisplayed(false, ViewUtils.AnimationMode.ANIMATE)
        activity?.let { ViewUtils.hideKeyboard(it) }
    }

    /** Back steps to the navigation's previous item; false at its first item. */
    override fun onBackPressed(): Boolean = controller.data().navigation.pop()

    private fun onButtonClicked(button: CatalogButtons) {
        val item = controller.data().navigation.currentItem ?: return
        when (button) {
            CatalogButtons.BACK -> controller.data().navigation.pop()
            // On its results with the fields closed, search opens them again.
            CatalogButtons.SEARCH -> if (item.displayMode === CatalogItem.DisplayMode.SEARCH_RESULTS && !search.isSearchDisplayed) {
                search.setDisplayed(true, ViewUtils.AnimationMode.ANIMATE)
            } else {
                controller.removeItem(item)
            }
            CatalogButtons.SEE_ALL -> controller.displayItem(item)
        }
    }

    /** The values entered are in the search: the catalog's lists load again with them. */
    private fun applySearch() {
        baseController.refreshControllers(targetedController!!.key())
        activity?.let { ViewUtils.hideKeyboard(it) }
    }

    /** The catalog's search fields, each on its own line but in a tablet's screen. */
    private class CatalogSearchView : BaseNavigationController.SearchView<FurnitureField, SearchField>() {
        var fields: List<FurnitureField> = emptyList()

        override fun simpleItems(): List<FurnitureField> = fields

        override fun advancedItems(): List<FurnitureField> = emptyList()

        override fun hasAdvancedSearch(): Boolean = false

        override fun hasSimpleSearch(): Boolean = true

        override fun itemColumnSpan(item: FurnitureField, largePhoneMode: Boolean): Int = if (largePhoneMode) 2 else 1

        override fun titleColumnSpan(item: FurnitureField, largePhoneMode: Boolean): Int =
            if (largePhoneMode || item.searchType == FieldSearchType.MINMAX) 2 else 1

        /** The simple search has no name of its own. */
        override fun titlePredefined(context: Context, item: FurnitureField): String =
            item.item.name().ifEmpty { context.getString(R.string.search) }

        override fun hintPredefined(context: Context, item: FurnitureField): String = ""

        override fun titleFromServer(context: Context, item: FurnitureField): String = item.item.name()

        override fun hintFromServer(context: Context, item: FurnitureField): String = ""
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
