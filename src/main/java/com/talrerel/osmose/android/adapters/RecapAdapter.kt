/*
 * Shows the rows of a recap list, where each row either wraps a configuration item (furniture,
 * accessory, shade or one of the two headers) or is an empty row. For each row,
 * getLayoutResInternal picks the layout, createViewHolderInternal picks the ViewHolder constructor
 * that looks up only the views in that layout, and bindViewHolderInternal fills those views. The
 * photo styles are worked out once from the furniture's catalog when the adapter is built. The
 * companion builds one shared set of Glide options for each PhotoStyle. Variant changes and
 * datasheet clicks are passed on to the RecapItemListener.
 */
package com.talrerel.osmose.android.adapters

import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.interfaces.objects.RecapItemListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.CartRow as RecapItem
import com.talrerel.osmose.android.util.FurnitureVariantSpinner
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.resolvePhotoStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewAccessoryHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeHeader
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.utils.callbacks.Callback
import com.talrerel.osmose.core.utils.ComparisonUtils
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * The furniture and category are used only here, to work out the photo styles, and are not kept.
 * The fragment is passed on to AbstractAdapter.
 */
class RecapAdapter(
    context: Fragment,
    private val recapListener: RecapItemListener,
    furniture: Furniture,
    category: Optional<Category>
) : AbstractAdapter<RecapAdapter.RecapAdapterItem>(context) {
    /** Item Photo style. */
    private val furniturePhotoStyle: PhotoStyle = furniture.catalog().resolvePhotoStyle(category)
    /**
     * Accessory rows use this style and shade rows use the next one. All three styles are read
     * once at construction, so a later change to the catalog does not reach rows bound afterwards.
     */
    private val accessoriesPhotoStyle = furniture.catalog().accessoriesPhotoStyle()
    private val shadesPhotoStyle = furniture.catalog().shadesPhotoStyle()

    /** View holder. */
    class ViewHolder : AbstractViewHolder {
        /** Title */
        internal var title: TextView? = null
        /** Price */
        internal var price: TextView? = null
        /** Details (Reference) */
        internal var details: TextView? = null
        /** Description */
        internal var description: TextView? = null
        /** Photo */
        internal var photo: TalrerelImageView? = null
        /** Variant layout */
        internal var variantLayout: View? = null
        /** Variant spinner */
        internal var spinner: Spinner? = null
        /** Datasheet */
        internal var icon: View? = null
        /** Quantity */
        internal var quantity: TextView? = null

        /**
         * Constructor
         *
         * @param itemView  View
         * @param type      Configuration item type
         * @param adapter   Flexible Adapter
         */
        constructor(itemView: View, type: _ConfigurationViewType, adapter: FlexibleAdapter<*>) : super(itemView, adapter) {
            // Picks which views to look up from the configuration type. Any field that is not
            // looked up stays null, and the bind code uses !! on it. So the set of views looked up
            // for a type must cover every view the bind code touches for that type, and every id
            // must exist in the layout getLayoutResInternal gives that type.
            when (type) {
                // Both header types use item_recap_header, which the bind code only fills with a
                // title and a price.
                _ConfigurationViewType.ACCESSORY_HEADER -> {
                    title = itemView.findViewById(R.id.item_recap_title)
                    price = itemView.findViewById(R.id.item_recap_price)
                }
                // Only furniture rows get the variant views and the datasheet icon; furniture has
                // no quantity view.
                _ConfigurationViewType.FURNITURE -> {
                    title = itemView.findViewById(R.id.item_recap_title)
                    details = itemView.findViewById(R.id.item_recap_details)
                    description = itemView.findViewById(R.id.item_recap_description)
                    price = itemView.findViewById(R.id.item_recap_price)
                    photo = itemView.findViewById(R.id.item_recap_photo)
                    variantLayout = itemView.findViewById(R.id.item_recap_furniture_variant_layout)
                    spinner = itemView.findViewById(R.id.item_recap_furniture_variant_spinner)
                    val label: TextView? = itemView.findViewById(R.id.item_recap_furniture_variant_label)
                    // The label does not depend on the row, so it is set once when the holder is
                    // created rather than on each bind.
                    label?.setText(ComparisonUtils.toLabel(itemView.resources.getString(R.string.version)))
                    icon = itemView.findViewById(R.id.item_recap_icon)
                }
                _ConfigurationViewType.SHADE_HEADER -> {
                    title = itemView.findViewById(R.id.item_recap_title)
                    price = itemView.findViewById(R.id.item_recap_price)
                }
                // Accessories and shades share item_recap_part, so they look up the same views.
                // Quantity exists only for these two types.
                _ConfigurationViewType.ACCESSORY,
                _ConfigurationViewType.SHADE -> {
                    title = itemView.findViewById(R.id.item_recap_title)
                    price = itemView.findViewById(R.id.item_recap_price)
                    details = itemView.findViewById(R.id.item_recap_details)
                    description = itemView.findViewById(R.id.item_recap_description)
                    photo = itemView.findViewById(R.id.item_recap_photo)
                    quantity = itemView.findViewById(R.id.item_recap_quantity)
                }
                else -> Unit
            }
        }

        /**
         * Constructor for rows that are not cart items.
         *
         * @param itemView View
         * @param type     Row type, only [RecapItem.RowType.EMPTY] is supported
         * @param adapter  Flexible Adapter
         */
        constructor(itemView: View, type: RecapItem.RowType, adapter: FlexibleAdapter<*>) : super(itemView, adapter) {
            // Non-cart rows carry no views to fill, so EMPTY needs no lookups. Any other row type
            // stops here with an IllegalStateException.
            when (type) {
                RecapItem.RowType.EMPTY -> {
                    // Do nothing.
                }
                else -> throw IllegalStateException("RecapAdapter : unknow item type.")
            }
        }

        /** Constructor */
        constructor(itemView: View, adapter: FlexibleAdapter<*>) : super(itemView, adapter)
    }

    /**
     * RecapAdapterItem.
     */
    inner class RecapAdapterItem(recapItem: RecapItem) : ItemBasic<RecapItem, ViewHolder>(recapItem) {

        /**
         * Only CART_ITEM rows are filled; EMPTY rows are left as they are. Each branch casts the
         * item to the class that matches its configuration type. Types not listed fall through to
         * else and are left unbound.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>,
                                            holder: ViewHolder, position: Int,
                                            payloads: List<*>) {
            if (content().type == RecapItem.RowType.CART_ITEM) {
                // The title view is looked up for all five handled types, so it serves as the
                // source of the Context used for loading photos.
                val context = holder.title!!.context
                val item = content().item!!

                // item.type is asserted non-null here, so a cart item with no type throws at this
                // point.
                when (item.type!!) {
                    _ConfigurationViewType.FURNITURE -> {
                        val viewItem = item as ConfigurationViewFurniture

                        // The price is read once. An empty string hides the price view instead of
                        // showing a blank one.
                        val price = viewItem.price()

                        holder.title!!.text = viewItem.name()

                        // details
                        if (viewItem.hasReference()) {
                            // Both branches set the visibility because holders are reused for
                            // other rows. A view hidden for one row must be shown again when the
                            // next row has a reference.
                            holder.details!!.visibility = View.VISIBLE
                            holder.details!!.text =
                                viewItem.reference(_ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.details!!.visibility = View.GONE
                        }

                        // description
                        if (viewItem.hasDescription()) {
                            holder.description!!.visibility = View.VISIBLE
                            holder.description!!.text =
                                viewItem.description(_ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.description!!.visibility = View.GONE
                        }

                        // price
                        if (price.isEmpty()) {
                            // The text is cleared as well as hidden, so a price left over from a
                            // previously bound row does not remain in the reused view.
                            holder.price!!.text = null
                            holder.price!!.visibility = View.GONE
                        } else {
                            holder.price!!.visibility = View.VISIBLE
                            holder.price!!.text = price
                        }

                        // photo
                        val photoView = holder.photo!!
                        if (viewItem.hasPhoto()) {
                            // GLIDE_OPTIONS has an entry for every PhotoStyle from the companion
                            // init, which is why the !! below holds.
                            val styleOptions = GLIDE_OPTIONS[furniturePhotoStyle]

                            // photo().get() is called only after hasPhoto() is true. Furniture
                            // photos are passed to Glide as returned, while part photos are first
                            // resolved through FileManager.
                            var requestBuilder = getRequestManager(photoView.context)
                                    .load(viewItem.photo().get())
                            requestBuilder = requestBuilder.apply(styleOptions!!)

                            // The style-specific handling from applyStyle is added on top of the
                            // shared options before the request is handed to the image view.
                            photoView.set(requestBuilder.applyStyle(photoView,
                                    furniturePhotoStyle))
                        } else {
                            // The placeholder also replaces any photo left in the view by a
                            // recycled row.
                            photoView.setImageResource(R.drawable.placeholder_no_photo)
                        }

                        // The spinner is bound with this row's layout and spinner views. When the
                        // callback fires, the listener gets availableVariants().first of the
                        // current item.
                        FurnitureVariantSpinner.bindVariantSpinner(viewItem,
                                holder.variantLayout,
                                holder.spinner,
                                Callback { recapListener.onVariantSelected(viewItem.availableVariants().first) })

                        // Datasheet
                        if (viewItem.hasDatasheet()) {
                            // The click listener is set again on every bind, so it always refers
                            // to the item currently bound to the holder.
                            holder.icon!!.setOnClickListener { recapListener.onDatasheetClicked(viewItem) }
                            holder.icon!!.visibility = View.VISIBLE
                        } else {
                            holder.icon!!.visibility = View.GONE
                        }
                    }
                    // The accessory header shows a title and a total price. Its totalPrice() takes
                    // no Usage argument, unlike the shade header's.
                    _ConfigurationViewType.ACCESSORY_HEADER -> {
                        val viewItem = item as ConfigurationViewAccessoryHeader

                        // title
                        holder.title!!.text =
                            viewItem.title(_ConfigurationViewItem.Usage.RECAP)

                        // price
                        val price = viewItem.totalPrice()
                        if (price.isEmpty()) {
                            holder.price!!.text = null
                            holder.price!!.visibility = View.GONE
                        } else {
                            holder.price!!.visibility = View.VISIBLE
                            holder.price!!.text = price
                        }
                    }
                    // Same display as the accessory header, but the total price is asked for with
                    // Usage.RECAP.
                    _ConfigurationViewType.SHADE_HEADER -> {
                        val viewItem = item as ConfigurationViewShadeHeader

                        // title
                        holder.title!!.text =
                            viewItem.title(_ConfigurationViewItem.Usage.RECAP)

                        // price
                        val price = viewItem.totalPrice(_ConfigurationViewItem.Usage.RECAP)

                        if (price.isEmpty()) {
                            holder.price!!.text = null
                            holder.price!!.visibility = View.GONE
                        } else {
                            holder.price!!.visibility = View.VISIBLE
                            holder.price!!.text = price
                        }
                    }
                    // Accessories and shades are both bound as ConfigurationViewPart, and only
                    // their photo style differs.
                    _ConfigurationViewType.ACCESSORY,
                    _ConfigurationViewType.SHADE -> {
                        val viewItem = item as ConfigurationViewPart

                        // title
                        holder.title!!.text =
                            viewItem.name(_ConfigurationViewItem.Usage.RECAP)

                        // details
                        val details = StringBuilder(50)
                        // The reference and the unit details are joined with "<br/>" only when
                        // both are present. For example, a reference "R1" with unit details "2 x
                        // 3" gives "R1<br/>2 x 3", and unit details alone give "2 x 3" with no
                        // separator.
                        if (viewItem.hasReference()) {
                            details.append(viewItem.reference(_ConfigurationViewItem.Usage.RECAP))
                        }
                        if (viewItem.hasUnitDetails()) {
                            if (details.isNotEmpty()) {
                                details.append("<br/>")
                            }
                            details.append(viewItem.unitDetails(_ConfigurationViewItem.Usage.RECAP))
                        }
                        holder.details!!.text = details.toString()
                        // The visibility follows the built text, so a part with neither a
                        // reference nor unit details hides the view.
                        if (details.isNotEmpty()) {
                            holder.details!!.visibility = View.VISIBLE
                        } else {
                            holder.details!!.visibility = View.GONE
                        }

                        // quantity
                        holder.quantity!!.text =
                            viewItem.quantity(_ConfigurationViewItem.Usage.RECAP)

                        // description
                        if (viewItem.hasDescription()) {
                            holder.description!!.text =
                                viewItem.description(_ConfigurationViewItem.Usage.RECAP)
                            holder.description!!.visibility = View.VISIBLE
                        } else {
                            holder.description!!.visibility = View.GONE
                            // Cleared after hiding, so the reused view does not keep another row's
                            // description.
                            holder.description!!.text = null
                        }

                        // price
                        if (viewItem.displayPartPrice()) {
                            // For parts, whether the price is shown is decided by
                            // displayPartPrice(), not by whether the price string is empty.
                            holder.price!!.visibility = View.VISIBLE
                            holder.price!!.text = viewItem.price(_ConfigurationViewItem.Usage.RECAP)
                        } else {
                            holder.price!!.text = null
                            holder.price!!.visibility = View.GONE
                        }

                        // photo
                        if (viewItem.hasPhoto()) {
                            // Only ACCESSORY and SHADE reach this branch, so accessories get
                            // accessoriesPhotoStyle and shades get shadesPhotoStyle. The header
                            // and else cases are never hit from here.
                            val photoStyle = when (viewItem.type) {
                                _ConfigurationViewType.ACCESSORY,
                                _ConfigurationViewType.ACCESSORY_HEADER -> accessoriesPhotoStyle
                                _ConfigurationViewType.SHADE,
                                _ConfigurationViewType.SHADE_HEADER -> shadesPhotoStyle
                                else -> throw IllegalArgumentException(
                                        "Could not retrieve photo style for : ${viewItem.type}")
                            }
                            val styleOptions = GLIDE_OPTIONS[photoStyle]

                            // The photo is cast to Photo, which throws ClassCastException for any
                            // other type. FileManager.filePathOrUrl then resolves its document to
                            // the string that Glide loads.
                            val photoPath =
                                    FileManager.filePathOrUrl((viewItem.photo().get() as Photo).asDocument())

                            // The request manager is taken from the title's Context, which belongs
                            // to the same item view as the photo.
                            var requestBuilder = getRequestManager(context).load(photoPath)
                            requestBuilder = requestBuilder.apply(styleOptions!!)
                            holder.photo!!.set(requestBuilder.applyStyle(holder.photo!!,
                                    photoStyle))
                        } else {
                            holder.photo!!.setImageResource(R.drawable.placeholder_no_photo)
                        }
                    }
                    else -> Unit
                }
            }
        }

        /**
         * Cart items are routed by their configuration type. Every other row goes through the
         * row-type constructor, which accepts only EMPTY.
         */
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ViewHolder {
            if (content().type == RecapItem.RowType.CART_ITEM) {
                return ViewHolder(itemView, content().item!!.type, adapter)
            }
            return ViewHolder(itemView, content().type, adapter)
        }

        /**
         * This constructor looks up no views, so every field of the holder stays null.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): ViewHolder {
            return ViewHolder(itemView, adapter)
        }

        /**
         * Furniture maps to item_recap_furniture, accessory and shade to item_recap_part, both
         * headers to item_recap_header, and EMPTY to item_recap_empty. Anything else throws
         * IllegalArgumentException. This mapping must stay in step with the lookups in the
         * ViewHolder constructors.
         */
        @LayoutRes
        override fun getLayoutResInternal(): Int {
            return when (content().type) {
                RecapItem.RowType.CART_ITEM -> {
                    // Layout => Furniture|Part
                    when (content().item!!.type) {
                        _ConfigurationViewType.FURNITURE -> R.layout.item_recap_furniture
                        _ConfigurationViewType.ACCESSORY,
                        _ConfigurationViewType.SHADE -> {
                            R.layout.item_recap_part
                        }
                        _ConfigurationViewType.ACCESSORY_HEADER,
                        _ConfigurationViewType.SHADE_HEADER -> {
                            R.layout.item_recap_header
                        }
                        else -> throw IllegalArgumentException("Unsupported recap adapter item : " +
                                content().item!!.type)
                    }
                }
                RecapItem.RowType.EMPTY -> R.layout.item_recap_empty
                else -> throw IllegalArgumentException("Unsupported recap adapter item : " +
                        content().type)
            }
        }
    }

    companion object {
        /**
         * Shared by every adapter instance. It is filled for every PhotoStyle when the class is
         * initialised and never written again, so lookups by style do not return null.
         */
        private val GLIDE_OPTIONS = Maps.newHashMap<PhotoStyle, RequestOptions>()

        init {
            for (style in PhotoStyle.values()) {
                // Each style starts from its own glideOptions(). RGB_565 decoding uses two bytes
                // per pixel instead of four. sizeMultiplier scales the loaded size by
                // ResourcesUtils.lowHeapMultiplier. One drawable is shown while a photo loads and
                // another if the load fails.
                GLIDE_OPTIONS[style] = style.glideOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
