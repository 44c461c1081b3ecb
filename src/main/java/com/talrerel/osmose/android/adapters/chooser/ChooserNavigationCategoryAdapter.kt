/*
 * Turns a chooser's category data into list items. toItem wraps each category in a CategoryItem,
 * whose layout is a row when isHorizontal is true and a column otherwise. Binding writes the
 * category's name, then loads its photo, or a placeholder drawable when it has none, through the
 * fragment's image request manager. That request gets photoStyle both as loading options and as
 * the view's style. photoStyle is read at each bind, so a change shows only on items bound after
 * it. SpaceItem closes the list with an empty footer of a given height.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.recycler.items.BaseItem
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.enums.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.viewholders.FlexibleViewHolder

/**
 * The categories of a chooser's section (shade categories), each with its photo and name; the
 * list sits in a row in the configurator's bottom panel, else in a column.
 */
class ChooserNavigationCategoryAdapter(fragment: Fragment, private val isHorizontal: Boolean) :
    ChooserAdapter<BaseItem<ChooserCategoryData, FlexibleViewHolder>>(fragment) {
    /** The style the categories' photos are shown in. */
    var photoStyle: PhotoStyle = PhotoStyle.CENTER_CROP

    /**
     * Callers build the adapter's items through here, so every category item is an inner
     * CategoryItem that reads this adapter's isHorizontal and photoStyle.
     */
    fun toItem(category: ChooserCategoryData): BaseItem<ChooserCategoryData, FlexibleViewHolder> =
        CategoryItem(category)

    inner class CategoryItem(category: ChooserCategoryData) : ItemBasic<ChooserCategoryData, FlexibleViewHolder>(category) {
        override fun getLayoutResInternal(): Int =
            if (isHorizontal) R.layout.item_chooser_category_row else R.layout.item_chooser_category

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
            EmptyViewHolder(itemView, adapter)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
            CategoryViewHolder(itemView, adapter)

        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {
            // The cast relies on createViewHolderInternal building a CategoryViewHolder for this
            // item.
            val viewHolder = holder as CategoryViewHolder
            val category = content()
            viewHolder.name.text = category.name
            // The photo is an Optional: present loads the category's own image, absent loads
            // R.drawable.placeholder_no_photo, and either way the same options follow.
            val request = if (category.photo.isPresent) {
                getRequestManager(viewHolder.photo.context).load(category.photo.get())
            } else {
                getRequestManager(viewHolder.photo.context).load(R.drawable.placeholder_no_photo)
            }
            // photoStyle is applied twice, as the request's options and then through applyStyle
            // with the target view.
            viewHolder.photo.set(request.apply(glideOptions(photoStyle)).applyStyle(viewHolder.photo, photoStyle))
        }
    }

    /** The space closing the list, of the given height. */
    inner class SpaceItem(height: Int) : ItemBasic<ChooserCategoryData, FlexibleViewHolder>(true, height) {
        override fun getLayoutResInternal(): Int = R.layout.utils_list_footer

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
            EmptyViewHolder(itemView, adapter)

        override fun createViewHolderInternal(adapter: FlexibleAdapter<*>, itemView: View): FlexibleViewHolder =
            EmptyViewHolder(itemView, adapter)

        /**
         * Nothing to bind: the footer only takes up its height.
         */
        override fun bindViewHolderInternal(adapter: FlexibleAdapter<*>, holder: FlexibleViewHolder, position: Int, payloads: List<*>) {}
    }

    class EmptyViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter)

    class CategoryViewHolder(itemView: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(itemView, adapter) {
        /**
         * Both category layouts build this holder, so each of them must hold these two view ids.
         */
        val photo: TalrerelImageView = itemView.findViewById(R.id.item_chooser_category_photo)
        val name: TextView = itemView.findViewById(R.id.item_chooser_category_name)
    }
}
