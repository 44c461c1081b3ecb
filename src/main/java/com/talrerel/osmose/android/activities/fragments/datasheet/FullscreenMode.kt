package com.talrerel.osmose.android.activities.fragments.datasheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.views.BookmarkButton
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.model.objects.server.Furniture
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The datasheet of the furniture a catalog navigation's item selects: its name, with the actions
 * of the catalog controller of the fragment's view key on it (3D screen, cart, bookmark).
 */
class FullscreenMode : BaseFragment() {
    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    private val item: CatalogItem by lazy { requireArguments().getSerializable(DATASHEET_CATALOG_ITEM_KEY) as CatalogItem }

    private var furniture: Furniture? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_datasheet, container, false)
        view.findViewById<Button>(R.id.fragment_datasheet_add_to_cart).setOnClickListener { furniture?.let { controller.onFurnitureAddToCartClicked(it, false) } }
        return view
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        val furnitureId = item.configurationId.orNull() ?: return
        subscriptions[FURNITURE_SUBSCRIPTION] = Maybe.fromCallable<Furniture> { DataLayer.furnitures().getFurniture(furnitureId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    furniture = it
                    view?.findViewById<TextView>(R.id.fragment_datasheet_name)?.text = it.name()
                    view?.findViewById<Button>(R.id.fragment_datasheet_visualize)?.setOnClickListener(FurnitureAddClick(controller, it))
                    // A bookmarked furniture's button removes its bookmark, any other's adds it.
                    val bookmarked = BookmarksHelper.isFurnitureBookmarked(it)
                    val bookmarkClick: (View) -> Unit = if (bookmarked) FurnitureRemoveClick(controller, it) else FurnitureBindClick(controller, it)
                    view?.findViewById<BookmarkButton>(R.id.fragment_datasheet_bookmark)?.apply {
                        setBookmarked(bookmarked)
                        setOnClickListener(bookmarkClick)
                    }
                }, { baseController.onError(ErrorBuilder.from(it).withDefaultMessage(getString(R.string.error_generic)).error) })
    }

    companion object {
        private const val DATASHEET_CATALOG_ITEM_KEY = "DATASHEET_CATALOG_ITEM_KEY"
        private const val FURNITURE_SUBSCRIPTION = "DatasheetFurniture"
    }
}
