/*
 * Lists, in a vertical recycler, the categories one level below a catalog navigation's item,
 * loading them once in the background and handing a picked category back to the catalog controller
 * together with the item. The item comes from the fragment's arguments; the adapter is built in
 * onCreate, attached to the recycler in onCreateView, filled by refreshContent, and reports picks
 * through onCategorySelected.
 */
package com.talrerel.osmose.android.activities.fragments.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.adapters.CategoryAdapter
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.listeners.CategoryListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.model.objects.server.Category
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The categories of a catalog navigation's item (its catalog's root categories, or the
 * subcategories of its category); a category picked is shown by the catalog controller of the
 * fragment's view key.
 */
class CategoryFragment : BaseFragment(), CategoryListener {
    /**
     * Looked up again on each access; targetedController must be set, or the !! throws.
     */
    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    /**
     * Read from the arguments on first use; requireArguments throws if the fragment has none.
     */
    private val item: CatalogItem by lazy { requireArguments().getSerializable(CATALOG_ITEM_KEY) as CatalogItem }

    private lateinit var adapter: CategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starts with no categories; the cells use the catalog's category photo style, or
        // FIT_CENTER when the item has no catalog.
        adapter = CategoryAdapter(this, CategoryAdapter.CategoryCellStyle.BASIC, CategoryAdapter.CategoryHeaderStyle.SIMPLE,
                item.catalog?.categoryPhotoStyle() ?: com.talrerel.osmose.core.enums.PhotoStyle.FIT_CENTER, emptyList())
        adapter.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.basic_recycler, container, false)
        addRecyclerBuilder(RecyclerBuilder.createLinear(view.findViewById(R.id.recycler), adapter, RecyclerView.VERTICAL)
                .addDecoration(resources.getDimensionPixelOffset(R.dimen.catalog_recyclers_itemsmargin)))
        return view
    }

    /** Loads the categories once; the main categories only where the item lists those. */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        val catalog = item.catalog
        // A non-empty adapter means the categories are already loaded, so later refreshes skip the
        // query; an empty result leaves itemCount at 0, and the next refresh asks again.
        if (!BaseActivity.shouldRefresh(null, *refreshables) || adapter.itemCount > 0 || catalog == null) return
        // For example, with children A (a main category) and B (not), a MAIN_CATEGORIES item shows
        // only A, and any other item shows both.
        val mainOnly = item.contentType === CatalogItem.ContentType.MAIN_CATEGORIES
        // The children query runs on an io thread and the adapter is updated on the main thread; a
        // failure goes to baseController.onError, with the generic error text as its default
        // message.
        subscriptions[CATEGORIES_SUBSCRIPTION] = Single.fromCallable { DataLayer.instance().categoryData().children(catalog, item.category) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ categories ->
                    adapter.updateItems(categories.filter { !mainOnly || it.isMainCategory }.map { adapter.createItem(it, null) })
                }, { baseController.onError(ErrorBuilder.from(it).withDefaultMessage(getString(R.string.error_generic)).error) })
    }

    override fun onCategorySelected(category: Category) {
        controller.displayItem(item, Optional.of(category))
    }

    companion object {
        private const val CATALOG_ITEM_KEY = "CATALOG_ITEM_KEY"
        private const val CATEGORIES_SUBSCRIPTION = "CategoryFragmentCategories"
    }
}
