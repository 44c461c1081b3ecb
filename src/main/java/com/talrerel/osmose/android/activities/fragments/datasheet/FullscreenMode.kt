/*
 * Shows a furniture datasheet for the catalog item passed in the arguments. The AlbumPresenter,
 * taken from the targeted catalog controller's loadingController, gets the furniture id on each
 * refresh and calls back through LoadingCallback and LoadingListener. onRetry fills the photo and
 * description lists, onProgress opens the full-screen album at a photo, and onDone removes it.
 * Separately, an Rx subscription loads the Furniture from DataLayer on an IO thread, then fills
 * the name and wires the visualize, cart and bookmark buttons on the main thread. The description
 * adapter calls bindViewHolder, which draws each section from the presenter's loaded
 * configuration.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.adapters.PhotoAdapter
import com.talrerel.osmose.android.listeners.PhotoClickListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter
import com.talrerel.osmose.android.presentation.loading.LoadingCallback
import com.talrerel.osmose.android.presentation.loading.LoadingListener
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.FurnitureVariantSpinner
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.BookmarkButton
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewUsage
import com.talrerel.osmose.core.model.objects.server.Furniture
import eu.davidea.viewholders.FlexibleViewHolder
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The datasheet of the furniture a catalog navigation's item selects: its name, with the actions
 * of the catalog controller of the fragment's view key on it (3D screen, cart, bookmark), and the
 * description tabs of its configuration (as the catalog's datasheet controller loads them: album,
 * price and variants, values, description), whose album photo tapped opens the album full screen
 * over the screen until the album is done with.
 */
class FullscreenMode : BaseFragment(), LoadingCallback, LoadingListener, FurnitureDescriptionAdapter.FurnitureDescAdapterProvider {
    /**
     * Looked up through the hosting activity on each access; baseController is null after
     * onDetach, and targetedController!! throws without a view key in the arguments.
     */
    private val controller: CatalogController
        get() = baseController.controllerFor(targetedController!!) as CatalogController

    private val datasheet: AlbumPresenter
        get() = controller.loadingController

    /**
     * Created in onCreate, before any view exists, so it outlives each view the fragment inflates.
     */
    private lateinit var album: PhotoAdapter

    private lateinit var description: FurnitureDescriptionAdapter

    /**
     * Attached to each new view in onCreateView and detached in onDestroyView; its recycler holds
     * the description list and its view pool the value rows.
     */
    private val details = DatasheetFragmentView()

    /**
     * Read once on first use; requireArguments throws if the fragment has no arguments.
     */
    private val item: CatalogItem by lazy { requireArguments().getSerializable(DATASHEET_CATALOG_ITEM_KEY) as CatalogItem }

    /**
     * Null until the subscription in refreshContent delivers, so an earlier add-to-cart tap does
     * nothing.
     */
    private var furniture: Furniture? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered on the presenter here and removed in onDetach, pairing its callbacks with the
        // fragment's attachment.
        datasheet.attachListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping a photo only hands its position to the presenter's dispatchOpenAlbum; the album
        // itself is opened in onProgress.
        album = PhotoAdapter(this).setScaleType(PhotoStyle.FIT_CENTER)
            .addListener(PhotoClickListener { _, position -> datasheet.dispatchOpenAlbum(position) })
        description = FurnitureDescriptionAdapter(this, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_datasheet, container, false)
        details.attach(view, savedInstanceState)
        // BaseFragment applies the builder now and releases it in its onDestroyView, which runs
        // after details.detach below.
        addRecyclerBuilder(RecyclerBuilder.createLinear(details.recycler!!, description, RecyclerView.VERTICAL))
        view.findViewById<Button>(R.id.fragment_datasheet_add_to_cart).setOnClickListener { furniture?.let { controller.onFurnitureAddToCartClicked(it, false) } }
        return view
    }

    /**
     * BaseFragment.onResume calls this with no refreshables, and the argument is ignored here; an
     * item without a configurationId loads nothing.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        val furnitureId = item.configurationId.orNull() ?: return
        // A missing parametric information is passed as null.
        datasheet.setFurnitureId(furnitureId, controller.parametricInformation.orNull())
        // BaseFragment.onStop unsubscribes this load. With RxJava, a null from getFurniture
        // completes the Maybe empty, so neither callback runs.
        subscriptions[FURNITURE_SUBSCRIPTION] = Maybe.fromCallable<Furniture> { DataLayer.furnitures().getFurniture(furnitureId) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    furniture = it
                    // view?. because the result can arrive after the view is destroyed.
                    view?.findViewById<TextView>(R.id.fragment_datasheet_name)?.text = it.name()
                    view?.findViewById<Button>(R.id.fragment_datasheet_visualize)?.setOnClickListener(FurnitureAddClick(controller, it))
                    // A bookmarked furniture's button removes its bookmark, any other's adds it.
                    val bookmarked = BookmarksHelper.isFurnitureBookmarked(it)
                    // Decided once per load, so the button's action stays as it is until the next
                    // refresh.
                    val bookmarkClick: (View) -> Unit = if (bookmarked) FurnitureRemoveClick(controller, it) else FurnitureBindClick(controller, it)
                    view?.findViewById<BookmarkButton>(R.id.fragment_datasheet_bookmark)?.apply {
                        setBookmarked(bookmarked)
                        setOnClickListener(bookmarkClick)
                    }
                }, { baseController.onError(ErrorBuilder.from(it).withDefaultMessage(getString(R.string.error_generic)).error) })
    }

    override fun onDestroyView() {
        // Runs before super, so details lets go of the view before the recycler builders are
        // released.
        details.detach()
        super.onDestroyView()
    }

    /** The configuration is loaded: its album photos and its description tabs are listed. */
    override fun onRetry() {
        // Without a loaded configuration, both lists keep their previous items.
        val photos = datasheet.data.configuration?.furniture()?.albumPhotos() ?: return
        album.updateItems(photos.mapIndexed { index, photo -> album.createItem(index, photo) })
        description.updateItems(datasheet.data.items.map { description.contentItem(it) })
    }

    /** Each tab shows its part of the loaded configuration's furniture. */
    override fun bindViewHolder(holder: FlexibleViewHolder, viewType: FurnitureDescriptionAdapter.FurnitureDescViews) {
        // Nothing is bound until the presenter has a configuration.
        val configuration = datasheet.data.configuration ?: return
        val furniture = configuration.furniture()
        when (holder) {
            is FurnitureDescriptionAdapter.AlbumView -> if (holder.album.adapter !== album) {
                holder.album.layoutManager = LinearLayoutManager(holder.album.context, RecyclerView.HORIZONTAL, false)
                holder.album.adapter = album
            }
            is FurnitureDescriptionAdapter.DetailsView -> bindDetails(holder, configuration)
            is FurnitureDescriptionAdapter.DetailsMoreInfoView -> bindValues(holder, furniture)
            is FurnitureDescriptionAdapter.FullDescView -> {
                // A missing collection or description is shown as empty text.
                holder.collectionName.text = furniture.collection().orNull()?.name() ?: ""
                holder.description.text = furniture.description().or("")
            }
        }
    }

    /** The name (with its variant), price and ecotax, and the chooser of the furniture's variants. */
    private fun bindDetails(holder: FurnitureDescriptionAdapter.DetailsView, configuration: Configuration) {
        val furniture = ConfigurationViewFurniture(_ConfigurationViewUsage.CLASSIC, configuration)
        val prices = configuration.prices().furniture()
        holder.name.text = furniture.name()
        holder.price.text = prices.priceAsString()
        // Example: an ecotax of zero gives signum 0 and a blank text; any other amount is
        // formatted with the furniture catalog's money symbol.
        holder.ecoTax.text = if (prices.ecotax().signum() == 0) "" else
            Model.instance().ecotaxAsStringWithMoneySymbol(configuration.furniture().catalog(), prices.ecotax())
        // The indicative price label is hidden whenever the price text came out empty.
        holder.indicativePrice.visibility = if (holder.price.length() == 0) View.GONE else View.VISIBLE
        // The container is emptied first so that each rebind holds a single, new spinner.
        holder.buttonContainer1.removeAllViews()
        val variants = Spinner(holder.itemView.context)
        holder.buttonContainer1.addView(variants)
        // A variant choice makes the adapter rebind this row, which runs bindDetails again.
        FurnitureVariantSpinner.bindVariantSpinner(furniture, variants, variants) { description.notifyItemChanged(holder.adapterPosition) }
    }

    /** The reference, the dimensions and the datasheet's values, in two columns on a tablet. */
    private fun bindValues(holder: FurnitureDescriptionAdapter.DetailsMoreInfoView, furniture: Furniture) {
        for (column in listOf(holder.moreinfoContainer, holder.moreinfoContainer2)) {
            // Each old row goes back to details.mViewPool before the columns are emptied.
            for (i in 0 until column.childCount) details.mViewPool.releaseView(column.getChildAt(i))
            column.removeAllViews()
        }
        // Each value is label, text and a flag passed as the last argument of
        // addDetailWithResIcon; the three dimensions set it to true.
        val values = ArrayList<Triple<String, String, Boolean>>()
        if (furniture.reference().isNotEmpty()) values.add(Triple(getString(R.string.recap_reference), furniture.reference(), false))
        if (furniture.hasX()) values.add(Triple(getString(R.string.width), furniture.getXAsString(true), true))
        if (furniture.hasY()) values.add(Triple(getString(R.string.height), furniture.getYAsString(true), true))
        if (furniture.hasZ()) values.add(Triple(getString(R.string.depth), furniture.getZAsString(true), true))
        for (field in furniture.dynamicFields()) values.add(Triple(field.name(), field.value(), false))
        // Example: with 5 values, (5 - 1) / 2 = 2 is passed to getContainer together with each
        // index 0 to 4; with none, nothing is added.
        values.forEachIndexed { index, (label, value, numeric) ->
            details.addDetailWithResIcon(DatasheetFragmentView.getContainer(holder, details.isTablet, (values.size - 1) / 2, index),
                label, 0, value, numeric)
        }
    }

    /** The album opens full screen over the screen, at the photo of the position. */
    override fun onProgress(seen: Int) {
        // Added over the overlay container, not replacing anything, under ALBUM_TAG so that onDone
        // can find it.
        baseController.supportFragmentManager.beginTransaction()
            .add(baseController.overlayContainer.id, FullscreenAlbumFragment.newInstance(targetedController!!, seen), ALBUM_TAG)
            .commit()
    }

    /** The album is done with: it closes. */
    override fun onDone() {
        val fragmentManager = baseController.supportFragmentManager
        // Nothing happens when no fragment carries the album tag.
        fragmentManager.findFragmentByTag(ALBUM_TAG)?.let { fragmentManager.beginTransaction().remove(it).commit() }
    }

    override fun onDetach() {
        // Unregistered before super clears the base activity reference.
        datasheet.detachListener(this)
        super.onDetach()
    }

    companion object {
        private const val ALBUM_TAG = "FullscreenAlbumFragmentTag"
        private const val DATASHEET_CATALOG_ITEM_KEY = "DATASHEET_CATALOG_ITEM_KEY"
        private const val FURNITURE_SUBSCRIPTION = "DatasheetFurniture"
    }
}
