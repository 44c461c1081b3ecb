/*
 * Binds cart rows built from RecapItem contents. Configuration rows show the furniture's name,
 * quantity, price, photo and variant spinner; project rows show their name. Every row button is
 * reported to each registered OnCartItemButtonCliked. The quantity buttons change the row's recap
 * view directly and then run NotifyListenersCallback, while delete, visualize and variant changes
 * go straight to the listeners. One ViewHolder class with nullable views serves every layout, and
 * the companion builds shared Glide options per photo style once.
 */
package com.talrerel.osmose.android.adapters

import android.content.Context
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.talrerel.osmose.android.interfaces.objects.OnCartItemButtonCliked
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem
import com.talrerel.osmose.android.util.FurnitureVariantSpinner
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.resolvePhotoStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.utils.callbacks.Callback
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The cart's rows: a leading spacer, then each project's row and its configurations (photo, name,
 * price, quantity with its +/- buttons, variant), between the project's separators. The rows'
 * buttons are told to [cartListeners].
 */
class CartAdapter(fragment: Fragment) : AbstractAdapter<CartAdapter.CartAdapterItem>(fragment) {
    /**
     * Listeners are told of every row button in the order they were added; the bound items read
     * this same list, so listeners added after binding are told too.
     */
    val cartListeners: MutableList<OnCartItemButtonCliked> = ArrayList()

    /**
     * Exposes the adapter's Glide request manager for the given context.
     */
    fun glide(context: Context): RequestManager = getRequestManager(context)

    /**
     * Looks up the views of every cart layout at once. A view missing from the inflated layout
     * stays null, so the binding code dereferences only the views its own row kind uses.
     */
    class ViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {
        internal val title: TextView? = itemView.findViewById(R.id.item_cart_title)
        internal val price: TextView? = itemView.findViewById(R.id.item_cart_price)
        internal val quantity: TextView? = itemView.findViewById(R.id.item_cart_quantity)
        internal val photo: TalrerelImageView? = itemView.findViewById(R.id.item_cart_photo)
        internal val increment: View? = itemView.findViewById(R.id.item_cart_quantity_increment)
        internal val decrement: View? = itemView.findViewById(R.id.item_cart_quantity_decrement)
        internal val delete: View? = itemView.findViewById(R.id.item_cart_delete)
        internal val visualize: View? = itemView.findViewById(R.id.item_cart_visualize)
        internal val variantLayout: View? = itemView.findViewById(R.id.item_cart_variant_layout)
        internal val variantSpinner: Spinner? = itemView.findViewById(R.id.item_cart_variant_spinner)
    }

    /** A row: the leading spacer of the given height, or a recap item. */
    class CartAdapterItem : ItemBasic<RecapItem, ViewHolder> {
        private val cartAdapter: CartAdapter

        /**
         * Spacer row: it holds no recap item, takes the given height and is passed to the base
         * class as not a footer.
         */
        constructor(adapter: CartAdapter, height: Int) : super(false, height) {
            cartAdapter = adapter
        }

        constructor(adapter: CartAdapter, recapItem: RecapItem) : super(recapItem) {
            cartAdapter = adapter
        }

        /**
         * The when covers every RecapItemType, so a new type does not compile until it gets a
         * layout here. A null type throws at the !!.
         */
        override fun getLayoutResInternal(): Int = when (content().type!!) {
            RecapItem.RecapItemType.CONFIG -> R.layout.item_cart_config
            RecapItem.RecapItemType.PROJECT -> R.layout.item_cart_project
            RecapItem.RecapItemType.PROJECT_TOP_SEPARATOR,
            RecapItem.RecapItemType.PROJECT_BOTTOM_SEPARATOR -> R.layout.item_cart_separator
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View) = ViewHolder(itemView, adapter)

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View) = ViewHolder(itemView, adapter)

        /**
         * Dispatches on the content's class; any other content, including none, leaves the holder
         * as it was inflated.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: ViewHolder, position: Int, payloads: List<*>) {
            // This is the adapter's list itself, so the click handlers below also reach listeners
            // registered after this bind.
            val listeners = cartAdapter.cartListeners
            when (val item = content()) {
                is ConfigRecapItem -> {
                    val recapView = item.recapView
                    val configuration = recapView.configuration
                    holder.title!!.text = configuration.furniture().name()
                    holder.quantity!!.text = recapView.quantity.toString()
                    if (configuration.displayPrice()) {
                        holder.price!!.visibility = View.VISIBLE
                        // The price shown is the recap view's total, formatted with the money
                        // symbol of the furniture's catalog.
                        holder.price.text = Model.instance().priceAsStringWithMoneySymbol(configuration.furniture().catalog(), recapView.totalPrice())
                    } else {
                        holder.price!!.visibility = View.GONE
                    }
                    val photo = recapView.mainPhoto()
                    // A present photo is loaded through PhotoLoadAction with the catalog's
                    // resolved photo style (no override is given); without a photo, the no-photo
                    // placeholder is set directly.
                    if (photo.isPresent) {
                        PhotoLoadAction(cartAdapter, photo, configuration.furniture().catalog().resolvePhotoStyle(Optional.absent()))
                            .loadInto(holder.photo!!)
                    } else {
                        holder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                    }
                    holder.increment!!.setOnClickListener {
                        // Example: a quantity of 2 becomes 3, then NotifyListenersCallback runs
                        // for this item and the position the row was bound at.
                        recapView.quantity = recapView.quantity + 1
                        NotifyListenersCallback(cartAdapter, item, position).call()
                    }
                    // The quantity never goes below one: the delete button removes the row.
                    holder.decrement!!.setOnClickListener {
                        // At a quantity of 1 the tap changes nothing and tells nobody.
                        if (recapView.quantity > 1) {
                            recapView.quantity = recapView.quantity - 1
                            NotifyListenersCallback(cartAdapter, item, position).call()
                        }
                    }
                    // Delete and visualize tell every listener and pass the position captured when
                    // the row was bound.
                    holder.delete!!.setOnClickListener { listeners.forEach { it.onCartItemDeleteClicked(item, position) } }
                    holder.visualize!!.setOnClickListener { listeners.forEach { it.onCartItemVisualizeClicked(item, position) } }
                    // Only the first furniture view among the recap view's items drives the
                    // variant spinner; if there is none, the variant layout is hidden.
                    val furnitureView = recapView.items.firstOrNull { it is ConfigurationViewFurniture }
                    if (furnitureView != null) {
                        // bindVariantSpinner receives the row's variant views and a callback that
                        // tells every listener of a variant change.
                        FurnitureVariantSpinner.bindVariantSpinner(furnitureView as ConfigurationViewFurniture, holder.variantLayout, holder.variantSpinner,
                            Callback { listeners.forEach { it.onCartItemVariantChanged(item, position) } })
                    } else {
                        holder.variantLayout!!.visibility = View.GONE
                    }
                }
                is ProjectRecapItem -> {
                    // Project rows set only their title and the delete and visualize buttons;
                    // their other views are left as inflated.
                    holder.title!!.text = item.name
                    holder.delete!!.setOnClickListener { listeners.forEach { it.onCartItemDeleteClicked(item, position) } }
                    holder.visualize!!.setOnClickListener { listeners.forEach { it.onCartItemVisualizeClicked(item, position) } }
                }
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * Builds one RequestOptions per PhotoStyle. RGB_565 decoding uses two bytes per pixel
         * instead of four, the decoded size is scaled by ResourcesUtils.lowHeapMultiplier, and a
         * missing photo and a failed load show different drawables.
         */
        private val GLIDE_OPTIONS: Map<PhotoStyle, RequestOptions> = PhotoStyle.values().associateWith {
            glideOptions(it)
                .format(DecodeFormat.PREFER_RGB_565)
                .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
        }

        /**
         * Returns the shared map itself; its options are built once and reused by every caller.
         */
        fun getGlideOptions(): Map<PhotoStyle, RequestOptions> = GLIDE_OPTIONS

        /**
         * Returns the adapter's live listener list under a read-only type.
         */
        fun getCartListeners(adapter: CartAdapter): List<OnCartItemButtonCliked> = adapter.cartListeners
    }
}
