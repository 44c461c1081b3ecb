/*
 * Holds the datasheet screen's recycler, top photo and background photo, and builds detail rows
 * through a pool of inflated row views grouped by layout type. init must run before any row is
 * requested, because it gives the pool its context and an empty list for each type; free clears
 * both along with the view fields. addDetailWithResIcon takes a BASIC holder from the pool, fills
 * its label, icon and value, and appends its view to the given container. releaseView hands a row
 * back to the pool through the holder stored in its view tag. scrollChanged moves the top photo
 * for parallax, and the companion helpers pick the container a given item index belongs in.
 */
package com.talrerel.osmose.android.activities.fragments.datasheet

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.adapters.FurnitureDescriptionAdapter
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.views.FragmentView2
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.TalrerelTextView
import kotlin.math.min

internal class DatasheetFragmentView : FragmentView2() {

    var recycler: RecyclerView? = null
    var topPhoto: TalrerelImageView? = null
    var backgroundPhoto: TalrerelImageView? = null
    val mViewPool = MoreInfoViewPool()

    override fun init(parent: View, savedState: Bundle?) {
        recycler = parent.findViewById(R.id.fragment_description_recycler)
        topPhoto = parent.findViewById(R.id.fragment_description_photo)
        backgroundPhoto = parent.findViewById(R.id.fragment_description_background)
        mViewPool.context = parent.context
        // Every type gets its own empty list so that the !! lookups in getHolder and releaseHolder
        // find one; after free has cleared the map, those lookups throw until init runs again.
        MoreInfoViewPool.DetailsType.values().forEach { mViewPool.pooledViews[it] = Lists.newArrayList() }
    }

    override fun free() {
        mViewPool.context = null
        mViewPool.pooledViews.clear()
        recycler = null
        topPhoto = null
        backgroundPhoto = null
    }

    fun scrollChanged(scrollY: Int) {
        topPhoto!!.let {
            // A GONE photo is left where it is; topPhoto!! throws if this is called after free.
            if (it.visibility == View.GONE) return
            // The photo moves by half the scroll delta and is clamped to at most 0: from -10 with
            // scrollY 40 it goes to -30, while scrollY -100 would give 40 and is clamped to 0.
            val translation = it.translationY - scrollY.toFloat() / 2
            it.translationY = min(translation, 0f)
        }
    }

    fun setFont(textView: TalrerelTextView, isNumeric: Boolean) {
        val res = if (isNumeric) R.string.font_numeric else R.string.font_general
        textView.setFont(context().getFlavorString(res))
    }

    fun addDetailWithoutIcon(
        container: ViewGroup,
        label: String,
        value: Optional<String>,
        isNumeric: Boolean
    ) {
        // Guava's Optional.get throws when the value is absent, so callers must pass a present
        // value; 0 is handed on as the icon resource.
        addDetailWithResIcon(container, label, 0, value.get(), isNumeric)
    }

    fun addDetailWithResIcon(
        container: ViewGroup,
        label: String,
        icon: Int,
        value: String,
        isNumeric: Boolean
    ) {
        // This path only ever asks for BASIC rows.
        val detailsHolder =
            mViewPool.getHolder(container, MoreInfoViewPool.DetailsType.BASIC)
        detailsHolder.run {
            this.label.text = label
            this.label.setSideDrawables(icon)
            setFont(this.value, isNumeric)
            this.value.text = value
        }
        container.addView(detailsHolder.itemView)
    }

    /**
     * ViewPool, constructed of its Holder, a DetailsType enum and a HashMap
     * <DetailsType, List<Holder>>
     */
    class MoreInfoViewPool {

        var context: Context? = null
        val pooledViews: HashMap<DetailsType, MutableList<DetailsHolder>> =
            Maps.newHashMap()

        private fun generateHolder(
            optParent: ViewGroup,
            type: DetailsType
        ): DetailsHolder {
            // attachToRoot is false, so the parent only supplies layout params and the caller
            // attaches the view; the context set by init is required here.
            val view = LayoutInflater.from(context)
                .inflate(type.viewId, optParent, false)
            return DetailsHolder(view, type)
        }

        private fun releaseHolder(holder: DetailsHolder) {
            pooledViews[holder.type]!!.add(holder)
        }

        internal fun getHolder(parent: ViewGroup, type: DetailsType): DetailsHolder {
            return when {
                // A new row is inflated only when the pool for that type is empty; otherwise the
                // earliest released holder is reused first.
                pooledViews[type]!!.isEmpty() -> generateHolder(parent, type)
                else -> pooledViews[type]!!.removeAt(0)
            }
        }

        internal fun releaseView(view: View) {
            // Only views whose tag was set by a DetailsHolder go back to the pool.
            if (view.tag == null) return
            try {
                releaseHolder(view.tag as DetailsHolder)
            } catch (ignore: ClassCastException) {
                // the tag is not a pooled holder
            }
        }

        class DetailsHolder internal constructor(val itemView: View, val type: DetailsType) {

            /**
             * icon is looked up as nullable and is dereferenced only for TEXT_ICON rows.
             */
            internal val icon: TalrerelTextView?
            internal val label: TalrerelTextView
            internal val value: TalrerelTextView

            init {
                // This tag is what releaseView reads to return the row to its pool.
                itemView.tag = this
                icon =
                        itemView.findViewById(R.id.fragment_description_details_moreinfo_icon)
                label =
                        itemView.findViewById(R.id.fragment_description_details_moreinfo_label)
                value =
                        itemView.findViewById(R.id.fragment_description_details_moreinfo_value)

                // SYMBOLS values and TEXT_ICON icons get an absolute text size equal to the
                // item-height dimension in pixels.
                if (type == MoreInfoViewPool.DetailsType.SYMBOLS) {
                    value.enableAbsoluteTextSize()
                    value.setTextSize(
                        itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height)
                            .toFloat()
                    )
                } else if (type == MoreInfoViewPool.DetailsType.TEXT_ICON) {
                    icon!!.enableAbsoluteTextSize()
                    icon.setTextSize(
                        itemView.resources.getDimensionPixelOffset(R.dimen.furniture_description_details_item_height)
                            .toFloat()
                    )
                }
            }
        }

        enum class DetailsType constructor(internal val viewId: Int) {
            /**
             * SYMBOLS reuses the BASIC layout; it differs only in the text sizing applied by
             * DetailsHolder.
             */
            BASIC(R.layout.fragment_description_details_moreinfo_item_basic), SYMBOLS(R.layout.fragment_description_details_moreinfo_item_basic), TEXT_ICON(
                R.layout.fragment_description_details_moreinfo_item_text_icon
            )
        }
    }

    companion object {

        fun getContainer(
            holder: FurnitureDescriptionAdapter.DetailsMoreInfoView,
            twoColumns: Boolean,
            middle: Int,
            currentItem: Int
        ): ViewGroup {
            // With twoColumns true and middle 3, items 0 to 3 go to the first container and 4
            // onward to the second; with twoColumns false every item goes to the first.
            return if (twoColumns && currentItem > middle) {
                holder.moreinfoContainer2
            } else {
                holder.moreinfoContainer
            }
        }

        fun getContainer(
            holder: FurnitureDescriptionAdapter.DetailsView,
            maxOnLine: Int,
            currentItem: Int
        ): ViewGroup {
            // The bound is inclusive: with maxOnLine 2, items 0 to 2 go to buttonContainer1 and 3
            // onward to buttonContainer2.
            return if (currentItem <= maxOnLine) {
                holder.buttonContainer1
            } else {
                holder.buttonContainer2
            }
        }
    }
}
