/*
 * Supplies the rows of a furniture description list. Rows come from `contentItem`, `header` or
 * `footer`. Each content row picks its layout and view holder from the `FurnitureDescTabs` type of
 * its `FurnitureDescViews`. Filling a holder with data is left entirely to the
 * `FurnitureDescAdapterProvider` passed in. The holder classes look up their child views once,
 * when they are constructed, so the provider can write to them directly.
 */
package com.talrerel.osmose.android.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder
import java.io.Serializable

/**
 * The fragment goes to `AbstractAdapter`. The provider is kept so that every content row can hand
 * its binding back to the caller.
 */
class FurnitureDescriptionAdapter(context: Fragment, private val provider: FurnitureDescAdapterProvider) :
    AbstractAdapter<FurnitureDescriptionAdapter.FurnitureDescItem>(context) {

    /**
     * The implementer gets the created holder and the row's content. It must cast the holder to
     * the class that `createViewHolderInternal` picks for that content's type.
     */
    interface FurnitureDescAdapterProvider {
        fun bindViewHolder(holder: eu.davidea.viewholders.FlexibleViewHolder, viewType: FurnitureDescViews)
    }

    fun contentItem(furnitureDescView: FurnitureDescViews): FurnitureDescItem {
        return FurnitureDescItem(furnitureDescView)
    }

    /**
     * A header passes false as the first argument and a footer passes true. Both carry only a
     * height and no `FurnitureDescViews` content.
     */
    fun header(height: Int): FurnitureDescItem {
        return FurnitureDescItem(false, height)
    }

    fun footer(height: Int): FurnitureDescItem {
        return FurnitureDescItem(true, height)
    }

    /**
     * Declared inner so that binding can reach the enclosing adapter's provider.
     */
    inner class FurnitureDescItem : ItemBasic<FurnitureDescViews, FlexibleViewHolder> {

        internal constructor(isFooter: Boolean, height: Int) : super(isFooter, height)

        internal constructor(descView: FurnitureDescViews) : super(descView)

        /**
         * `DIVIDER`, and any type not listed, falls back to the divider layout.
         */
        override fun getLayoutResInternal(): Int {
            return when (content().type) {
                FurnitureDescTabs.ALBUM -> R.layout.fragment_description_album
                FurnitureDescTabs.DETAILS -> R.layout.fragment_description_details
                FurnitureDescTabs.DETAILS_MORE -> R.layout.fragment_description_details_moreinfo
                FurnitureDescTabs.FULL_DESC -> R.layout.fragment_description_details_full_desc
                FurnitureDescTabs.DIVIDER -> R.layout.fragment_description_divider
                else -> R.layout.fragment_description_divider
            }
        }

        /**
         * Must stay in step with `getLayoutResInternal` for the same type, because each holder
         * finds its views by ids from that layout. For example, `DETAILS` inflates the details
         * layout, and `DetailsView` then looks up the name, price and button containers in it.
         */
        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder {
            return when (content().type) {
                FurnitureDescTabs.ALBUM -> AlbumView(itemView, adapter)
                FurnitureDescTabs.DETAILS -> DetailsView(itemView, adapter)
                FurnitureDescTabs.DETAILS_MORE -> DetailsMoreInfoView(itemView, adapter)
                FurnitureDescTabs.FULL_DESC -> FullDescView(itemView, adapter)
                FurnitureDescTabs.DIVIDER -> DividerView(itemView, adapter)
                else -> DividerView(itemView, adapter)
            }

        }

        /**
         * Returns a bare holder that looks up no child views.
         */
        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder {
            return object : FlexibleViewHolder(itemView, adapter) {

            }
        }

        /**
         * Position and payloads are not used. Every bind hands the holder and this row's content
         * to the provider.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>,
                holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            provider.bindViewHolder(holder, content())
        }
    }

    /**
     * Content container used by the RecyclerView
     */
    class FurnitureDescViews(val type: FurnitureDescTabs,
                             private val index: Int) : Serializable, Comparable<FurnitureDescViews> {

        /**
         * Ordering uses only the index. Two entries with the same index but different types
         * compare as 0, although `equals` treats them as different.
         */
        override fun compareTo(other: FurnitureDescViews): Int {
            return index.compareTo(other.index)
        }

        /**
         * Equal only when both the type and the index match.
         */
        override fun equals(other: Any?): Boolean {
            if (other !is FurnitureDescViews) {
                return false
            }
            if (!ObjectUtils.areEqual(type, other.type)) {
                return false
            }
            return ObjectUtils.areEqual(index, other.index)
        }

        override fun hashCode(): Int {
            // Hashes the type first and then folds in the index, so it uses the same two fields as
            // `equals`.
            return ObjectUtils.hash(ObjectUtils.hash(0, type), index)
        }
    }

    //***************************** ViewHolders *****************************//

    class DividerView internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter)

    /**
     * Holds the views of the details layout. Both button containers are exposed so the provider
     * can fill them.
     */
    class DetailsView internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {
        val name: TextView = itemView.findViewById(R.id.fragment_description_details_name)
        val indicativePrice: View =
            itemView.findViewById(R.id.fragment_description_details_indicative_price)
        val price: TextView = itemView.findViewById(R.id.fragment_description_details_price)
        val ecoTax: TextView = itemView.findViewById(R.id.fragment_description_details_ecotax)
        val buttonContainer1: LinearLayout =
            itemView.findViewById(R.id.fragment_description_details_buttons_container_1)
        val buttonContainer2: LinearLayout =
            itemView.findViewById(R.id.fragment_description_details_buttons_container_2)
    }

    class DetailsMoreInfoView internal constructor(itemView: View, adapter: FlexibleAdapter<*>) :
        AbstractViewHolder(itemView, adapter) {

        /**
         * Two separate containers of the more-info layout, plus the view with id `middle`, are
         * exposed for the provider to fill.
         */
        val moreinfoContainer: ViewGroup =
            itemView.findViewById(R.id.fragment_description_details_moreinfo_container)

        val moreinfoContainer2: ViewGroup =
            itemView.findViewById(R.id.fragment_description_details_moreinfo_container2)
        val middle: View = itemView.findViewById(R.id.middle)
    }

    class FullDescView internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {
        val collectionName: TextView =
            itemView.findViewById(R.id.fragment_description_details_collection_name)

        /**
         * Found as a plain View and then cast, so this fails with a ClassCastException if the id
         * is not a TextView.
         */
        val collectionDescription: TextView =

            itemView.findViewById<View>(R.id.fragment_description_details_collection_description) as TextView

        val description: TextView =
            itemView.findViewById<View>(R.id.fragment_description_details_description) as TextView
    }

    class AlbumView internal constructor(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {

        val album: RecyclerView = itemView.findViewById(R.id.fragment_description_album_recycler)

        /**
         * Sets the inner list's height to the image height plus the padding on both sides. With an
         * image of 200px and padding of 16px, the height is 200 + 16 * 2 = 232px.
         */
        init {
            val height =
                itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_image_height)
            val padding =
                itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_inside_padding)
            album.layoutParams.height = height + padding * 2
        }
    }

}
