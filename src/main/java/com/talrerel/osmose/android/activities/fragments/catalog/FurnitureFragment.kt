/*
 * Loads the furnitures of a catalog navigation's item in the background and shows them in a
 * one-column grid, then forwards each furniture action from the adapter's listener to the catalog
 * controller. The item, read from the arguments, decides the source: a collection when it has one,
 * else the categories gathered by categories(). Each load passes the controller's parametric
 * information and, while the search is activated, the search itself, so results follow what the
 * user entered.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryChildrenAdapter
import com.talrerel.osmose.android.adapters.CategoryChildrenAdapter.CategoryChildItem
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The furnitures of a catalog navigation's item: a category's own (its subcategories' too when
 * all of them are asked for), the search results of the catalog or of a category, or a
 * collection's; narrowed by the navigation's search and parametric values. The actions on a
 * furniture go to the catalog controller of the fragment's view key.
 */
class FurnitureFragment : BaseFragment(), CategoryChildrenAdapter.CategoryChildListListener {
    /**
     * Looked up again on each access; targetedController must be set, or the !! throws.
     */
    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    /**
     * Read from the arguments on first use, which newInstance sets; requireArguments throws
     * without them.
     */
    private val item: CatalogItem by lazy { requireArguments().getSerializable(CATALOG_ITEM_KEY) as CatalogItem }

    private lateinit var adapter: CategoryChildrenAdapter

    /** A category's list reached through its parametric entry: its furnitures carry the values entered. */
    private val parametricOutput: Boolean
        get() = item.category.isPresent && item.category.get().parametricEntryPoint().needsParametricData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter gets the item's category, or null when it has none.
        adapter = CategoryChildrenAdapter(this, baseController, item.category.orNull(), PhotoStyle.FIT_CENTER, true)
        adapter.setListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        addRecyclerBuilder(RecyclerBuilder.createGrid(view.findViewById(R.id.recycler), adapter, 1)
                .addDecoration(resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin)))
        return view
    }

    /**
     * Reloads the furnitures on each resume and when the catalog controllers are refreshed (a search applied); a
     * bookmarks refresh binds the cells again, so their bookmark buttons show the bookmarks.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Done before the refresh check, so a bookmarks refresh updates the cells even when no
        // reload follows.
        if (ControllerApp.Refreshable.BOOKMARKS in refreshables) adapter.notifyDataSetChanged()
        if (!BaseActivity.shouldRefresh(null, *refreshables)) return
        val catalog = item.catalog ?: return
        val controller = controller
        val search = controller.data().search
        // An inactive search is passed as Optional.absent(), so its stored values are not handed
        // to the load.
        val searchValues = if (search.isActivated) Optional.of(search) else Optional.absent()
        val parametric = controller.parametricInformation
        // A collection takes precedence: when the item has one, categories() is not walked at all.
        val furnitures: Flowable<Furniture> = if (item.collection.isPresent) {
            DataLayer.furnitures().getFurnituresOfCollection(catalog, item.collection.get().id(), parametric, searchValues,
                    FurnitureData.DisplayableRule.ONLY_DISPLAYABLE, FurnitureData.RoomRule.EXCLUDE_ROOMS)
        } else {
            // fromCallable defers the category walk until subscription, so with subscribeOn(io)
            // below it runs on the io thread rather than the main thread.
            Flowable.fromCallable { categories(catalog) }.flatMap {
                DataLayer.furnitures().getFurnituresOfCategories(it, searchValues, parametric,
                        FurnitureData.DisplayableRule.ONLY_DISPLAYABLE, FurnitureData.RoomRule.EXCLUDE_ROOMS)
            }
        }
        // Each furniture is turned into an adapter item on the io thread; toList gathers them so
        // the adapter is updated once, on the main thread, with the whole list, and a failure goes
        // to baseController.onError with the generic error text as its default message.
        subscriptions[FURNITURES_SUBSCRIPTION] = furnitures.subscribeOn(Schedulers.io())
                .map { adapter.createItem(it) }
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ adapter.updateItems(it) },
                        { baseController.onError(ErrorBuilder.from(it).withDefaultMessage(getString(R.string.error_generic)).error) })
    }

    /**
     * The item's category alone when its direct children are shown; else with every category
     * under it (the whole catalog's for a search without a category).
     */
    private fun categories(catalog: Catalog): Collection<Category> {
        // A LinkedHashSet keeps categories in the order found, level by level, and drops any
        // category reached twice.
        val categories = LinkedHashSet<Category>()
        if (item.category.isPresent) categories.add(item.category.get())
        if (item.displayMode === CatalogItem.DisplayMode.DIRECT_CHILDREN) return categories
        // Walks the tree one level at a time; for example, A with children B and C, where B has
        // child D: [A] yields B and C, then D, then nothing, giving A, B, C, D.
        var parents = listOf(item.category)
        while (parents.isNotEmpty()) {
            // With no category the set starts empty and the walk starts from children(catalog,
            // absent).
            val children = parents.flatMap { DataLayer.instance().categoryData().children(catalog, it) }
            categories.addAll(children)
            parents = children.map { Optional.of(it) }
        }
        return categories
    }

    override fun onCategoryUrlClicked(urlToOpen: String) {
        UrlOpener.openUrl(requireActivity(), urlToOpen)
    }

    override fun onFurnitureClicked(item: CategoryChildItem, furniture: Furniture, position: Int): Boolean {
        controller.onFurnitureSelected(furniture)
        return false
    }

    /**
     * Long clicks do nothing in this list.
     */
    override fun onFurnitureLongClicked(item: CategoryChildItem, furniture: Furniture, position: Int) = Unit

    /**
     * Both cart and visualize pass parametricOutput, read at click time from the item's category.
     */
    override fun onFurnitureAddToCartClicked(item: CategoryChildItem, furniture: Furniture) =
            controller.onFurnitureAddToCartClicked(furniture, parametricOutput)

    override fun onFurnitureBookmarkClicked(item: CategoryChildItem, furniture: Furniture, position: Int) =
            controller.onFurnitureBookmarkClicked(furniture)

    override fun onFurnitureVisualizeClicked(item: CategoryChildItem, furniture: Furniture, position: Int) =
            controller.onFurnitureVisualizeClicked(furniture, parametricOutput)

    override fun onFurnitureWebClicked(item: CategoryChildItem, furniture: Furniture) = controller.onFurnitureWebClicked(furniture)

    override fun onServerCaptureVisualizeClicked(item: CategoryChildItem, serverCapture: ServerCapture) =
            controller.onServerCaptureClicked(serverCapture)

    companion object {
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val FURNITURES_SUBSCRIPTION = "FurnitureFragmentFurnitures"

        /** Shows the item's furnitures for the catalog controller of the view key. */
        @JvmStatic
        fun newInstance(item: CatalogItem, viewKey: ViewKey): FurnitureFragment {
            val arguments = Bundle()
            // The opening mode follows the view key: DRAWER when it is in the drawer, else NORMAL.
            initializeArgs(arguments, if (viewKey.isInDrawer) FragmentOpeningMode.DRAWER else FragmentOpeningMode.NORMAL, viewKey)
            arguments.putSerializable(CATALOG_ITEM_KEY, item)
            return FurnitureFragment().apply { this.arguments = arguments }
        }
    }
}
