/*
 * Shows cart rows as fixed-width banner cells in a FlexibleAdapter list, with each entry's photo
 * loaded through Glide and taps sent to the UI service. Each RecapAdapterItem wraps one row and
 * uses the same layout for its four supported configuration types. It fills in text, photo and
 * click handling according to the item type. The accessory photo options are fixed when the class
 * loads, but the shade options are built in each adapter's init, so shade rows can only bind after
 * an adapter exists. Unsupported types throw IllegalArgumentException, both when the layout is
 * chosen and when the row is bound.
 */
package com.talrerel.osmose.android.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.CartRow as RecapItem
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.ItemBasic
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewPart
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewShadeCategory
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewItem
import com.talrerel.osmose.core.model.objects.runtime.views.configuration._ConfigurationViewType
import eu.davidea.flexibleadapter.FlexibleAdapter

/**
 * Shows recap items (parts, shade categories and category choosers) as fixed-width banner entries.
 */
class BannerRecapAdapter(
  context: Fragment,
  val itemWidth: Int
) : AbstractAdapter<BannerRecapAdapter.RecapAdapterItem>(
  context
) {

  init {
    // Shade photos use the same options as accessories, optionally cropped to a circle.
    var options = glideOptions(PhotoStyle.FIT_CENTER)
        .format(DecodeFormat.PREFER_RGB_565)
        .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
        .placeholder(R.drawable.placeholder_no_photo)
        .error(R.drawable.placeholder_photo_error)

    // The flag is read every time an adapter is built, and the result goes into a shared companion
    // field, so the adapter built most recently decides the shade style for all instances.
    if (context.resources.getBoolean(R.bool.display_circular_shade_photos)) {
      options = options.circleCrop()
    }
    // GLIDE_SHADE_OPTION is lateinit, so binding a shade row before any adapter has run this line
    // throws UninitializedPropertyAccessException.
    GLIDE_SHADE_OPTION = options
  }

  /**
   * A common base lets the item's factories return either holder as BaseViewHolder; root is the
   * whole cell, whose width and click listener are reset on each bind.
   */
  open class BaseViewHolder(
      itemView: View,
      adapter: FlexibleAdapter<*>
  ) : AbstractViewHolder(
      itemView,
      adapter
  ) {
    val root: View

    init {
      root = itemView
    }
  }

  class EmptyViewHolder(
      itemView: View,
      adapter: FlexibleAdapter<*>
  ) : BaseViewHolder(itemView, adapter)

  class ItemViewHolder(
      itemView: View,
      adapter: FlexibleAdapter<*>
  ) : BaseViewHolder(itemView, adapter) {
    /**
     * These ids must exist in item_recap_banner_part, because the properties are non-null and a
     * missing view fails when the holder is built.
     */
    val photo: TalrerelImageView = itemView.findViewById(R.id.item_recap_banner_photo)
    val name: TextView = itemView.findViewById(R.id.item_recap_banner_name)
    val title: TextView = itemView.findViewById(R.id.item_recap_banner_title)
  }

  /**
   * Declared inner so that binding can read the adapter's itemWidth.
   */
  inner class RecapAdapterItem(
      recapItem: RecapItem
  ) : ItemBasic<RecapItem, BaseViewHolder>(recapItem) {

    /**
     * All supported types share one layout, and a CART_ITEM row with a null item throws at the !!
     * here.
     */
    override fun getLayoutResInternal(): Int {
      return when (content().type) {
        RecapItem.RowType.CART_ITEM ->
          when ((content().item!!.type)) {
            _ConfigurationViewType.ACCESSORY,
            _ConfigurationViewType.SHADE,
            _ConfigurationViewType.SHADE_CATEGORY,
            _ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> R.layout.item_recap_banner_part
            else -> throw IllegalArgumentException("Unsupported recap adapter item : " + (content().item!!.type))
          }
        else -> throw IllegalArgumentException("Unsupported recap adapter item : " + content().type)
      }
    }

    override fun createEmptyViewHolderInternal(
        adapter: FlexibleAdapter<*>,
        itemView: View
    ): BaseViewHolder {
      return EmptyViewHolder(itemView, adapter)
    }

    override fun createViewHolderInternal(
        adapter: FlexibleAdapter<*>,
        itemView: View
    ): BaseViewHolder {
      return ItemViewHolder(itemView, adapter)
    }

    override fun bindViewHolderInternal(
        adapter: FlexibleAdapter<*>,
        holder: BaseViewHolder,
        position: Int,
        payloads: List<*>
    ) {
      // Rows that are not CART_ITEM are left unbound, with no width set and no listener attached.
      if (content().type != RecapItem.RowType.CART_ITEM) {
        return
      }
      // Holders are recycled, so the fixed width is applied again on every bind; this needs the
      // root to already have layout params.
      holder.root.layoutParams.width = itemWidth
      // A holder created by createEmptyViewHolderInternal would throw ClassCastException here.
      val itemHolder = holder as ItemViewHolder

      val context: Context = itemHolder.name.context
      val item = content().item!!
      when (item.type) {
        _ConfigurationViewType.ACCESSORY,
        _ConfigurationViewType.SHADE -> {
          // The cast depends on item.type matching the item's runtime class; a mismatch throws
          // ClassCastException.
          val part = item as ConfigurationViewPart
          itemHolder.name.text = part.name(_ConfigurationViewItem.Usage.RECAP)
          itemHolder.title.text = part.title()
          // Visibility is restored because a recycled cell may last have shown a shade category,
          // which hides the title.
          itemHolder.title.visibility = View.VISIBLE
          if (part.hasPhoto()) {
            // Shade parts get GLIDE_SHADE_OPTION, which may be circle-cropped, while accessories
            // get the fixed options.
            itemHolder.photo.set(
                getRequestManager(context)
                    .load(
                        FileManager.filePathOrUrl(
                            part.photo().get()
                                .asDocument()
                        )
                    )
                    .apply(if (part.type == _ConfigurationViewType.SHADE) GLIDE_SHADE_OPTION else GLIDE_ACCESSORY_OPTION)
            )
          } else {
            // The placeholder is set explicitly so a recycled cell does not keep the previous
            // row's photo.
            itemHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
          }
          // The listener is replaced on every bind and captures this row's part, so taps never
          // reach a previously bound item.
          itemHolder.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              ServiceLocator.ui().selectPart(part)
            }
          })
        }
        _ConfigurationViewType.SHADE_CATEGORY -> {
          val category = item as ConfigurationViewShadeCategory
          itemHolder.name.text = category.name(_ConfigurationViewItem.Usage.RECAP)
          // INVISIBLE rather than GONE keeps the title's space, so category cells stay the same
          // height as their neighbours.
          itemHolder.title.visibility = View.INVISIBLE
          // This clears any listener left by an earlier binding of a recycled holder, so tapping a
          // category cell does nothing.
          itemHolder.root.setOnClickListener(null)
          // Category photos always use the accessory options and are never circle-cropped.
          if (category.hasPhoto()) {
            itemHolder.photo.set(
                getRequestManager(context)
                    .load(
                        FileManager.filePathOrUrl(
                            category.photo()
                                .get()
                                .asDocument()
                        )
                    )
                    .apply(GLIDE_ACCESSORY_OPTION)
            )
          } else {
            itemHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
          }
        }
        _ConfigurationViewType.SHADE_CATEGORY_CHOOSER -> {
          val chooser = item as ConfigurationViewCategoryChooser
          // Unlike parts and categories, the chooser name takes no Usage argument.
          itemHolder.name.text = chooser.name()
          itemHolder.title.text = chooser.title()
          itemHolder.title.visibility = View.VISIBLE
          if (chooser.hasPhoto()) {
            itemHolder.photo.set(
                getRequestManager(context)
                    .load(
                        FileManager.filePathOrUrl(
                            chooser.photo()
                                .get()
                                .asDocument()
                        )
                    )
                    .apply(GLIDE_ACCESSORY_OPTION)
            )
          } else {
            itemHolder.photo.setImageResource(R.drawable.placeholder_no_photo)
          }
          // A tap opens this chooser through the UI service; the closure holds the chooser bound
          // at this moment.
          itemHolder.root.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
              ServiceLocator.ui().selectChooser(chooser)
            }
          })
        }
        else -> throw IllegalArgumentException("Unsupported type " + item.type)
      }
    }

  }

  companion object {
    /**
     * This is built once when the class loads and matches the shade options except for the
     * optional circle crop.
     */
    private val GLIDE_ACCESSORY_OPTION: RequestOptions = glideOptions(PhotoStyle.FIT_CENTER)
        .format(DecodeFormat.PREFER_RGB_565)
        .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
        .placeholder(R.drawable.placeholder_no_photo)
        .error(R.drawable.placeholder_photo_error)
    /**
     * This is assigned in every adapter's init from that adapter's fragment resources.
     */
    private lateinit var GLIDE_SHADE_OPTION: RequestOptions
  }
}
