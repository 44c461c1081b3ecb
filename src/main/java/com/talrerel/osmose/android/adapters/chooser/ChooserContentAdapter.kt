/*
 * Shows part choices, theme choices, section headers and spacer rows in a flexible RecyclerView
 * list, in full-size or compact form and in vertical or horizontal orientation. Each chooser
 * item's type picks its layout, how its view holder sizes the row, and which views get bound. On
 * its first bind, a row builds an ItemState holding its formatted price, loading step and photo
 * loader, and reuses it on later binds until a pending-position reset clears it. Selecting a part
 * or theme row notifies every registered listener. The display flags are read when layouts are
 * chosen and rows are bound, so they should be set before items are shown.
 */
package com.talrerel.osmose.android.adapters.chooser

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.google.common.collect.Maps
import com.talrerel.osmose.android.listeners.PartChooserListener as OnPartChooserItemClickedListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem
import com.talrerel.osmose.android.util.recycler.items.ItemHeader
import com.talrerel.osmose.android.util.recycler.items.ItemSectionnable
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.controller.states.ConfiguratorState.ItemLoadingStep
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem.PartChooserItemType
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.enums.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder
import java.math.BigDecimal

/**
 * The configuration supplies the catalog, the price-display switch and the key for
 * loading-progress lookups. isHorizontal decides how headers, rows and spacers are sized and how
 * many lines a header title may take.
 */
class ChooserContentAdapter(
    context: Fragment,
    private val configuration: Configuration,
    private val isHorizontal: Boolean
) : AbstractAdapter<RecyclerItem<PartChooserItem, out FlexibleViewHolder>>(context) {
    /**
     * Passed to Model.priceAsStringWithMoneySymbol whenever a part or theme price is formatted.
     */
    private val catalog: Catalog

    /**
     * Each listener gets onPartChosen for every selected part or theme row. Being a set, a
     * listener added twice is still called only once per selection.
     */
    val mListeners: HashSet<OnPartChooserItemClickedListener> = HashSet<OnPartChooserItemClickedListener>()
    /**
     * When true, compact layouts are used, subtitle, price and loading-text views are neither
     * looked up nor bound, and squareSize applies to part rows.
     */
    var miniContent: Boolean = false
    /**
     * When true, part rows that are not selected have their title, photo and subtitle drawn at 0.3
     * alpha, and the selected row at 1.0.
     */
    var alphaSelection: Boolean = false
    /**
     * Picks the round mini layout in compact mode and circle-cropped loading for part photos;
     * theme photos ignore it.
     */
    var circularPhotos: Boolean = false
    /**
     * Key into GLIDE_OPTIONS and the style handed to applyStyle for non-circular photos.
     */
    var photoStyle: PhotoStyle = PhotoStyle.FIT_CENTER
    /**
     * Side length in pixels forced on compact part rows; null keeps the size the layout gives.
     */
    var squareSize: Int? = null

    init {
        showAllHeaders()
        // catalog is read after showAllHeaders(), so it must not depend on it.
        this.catalog = configuration.furniture().catalog()
    }

    /**
     * Listeners are told about part and theme rows before the superclass decides, so they hear of
     * the click whatever super.canSelect returns. Empty and header rows notify no one.
     */
    override fun canSelect(item: RecyclerItem<PartChooserItem, out FlexibleViewHolder>, position: Int): Boolean {
        when (item.content().type()) {
            PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> for (listener in mListeners) {
                listener.onPartChosen(item.content())
            }
            PartChooserItemType.EMPTY, PartChooserItemType.HEADER -> {}
            else -> {}
        }
        return super.canSelect(item, position)
    }

    /**
     * An absent header becomes null through orNull, so the item is built without a section header.
     */
    fun contentItem(
        chooserItem: PartChooserItem,
        linkedHeader: Optional<ChooserHeader>
    ): RecyclerItem<PartChooserItem, out FlexibleViewHolder> {
        return ChooserItem(chooserItem, linkedHeader)
    }

    fun contentHeader(chooserItem: PartChooserItem): ChooserHeader {
        return ChooserHeader(chooserItem)
    }


    /**
     * Only HEADER content is supported; both the layout choice and binding throw for any other
     * type.
     */
    inner class ChooserHeader internal constructor(chooserItem: PartChooserItem) :
        ItemHeader<PartChooserItem, ViewHolder>(chooserItem) {
        override fun getLayoutRes(): Int {
            when (content().type()) {
                PartChooserItemType.HEADER -> return if (miniContent) {
                    R.layout.item_part_chooser_header_light
                } else {
                    R.layout.item_part_chooser_header
                }
                PartChooserItemType.EMPTY, PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> {}
                else -> {}
            }
            // Reached for every non-header type, because those branches fall through the when
            // without returning.
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder? {
            return buildViewHolder(view, adapter)
        }

        /**
         * If view holder construction throws, the stack trace is printed and null is returned
         * instead of the exception being passed on.
         */
        private fun buildViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<*>>): ViewHolder? {
            return try {
                ViewHolder(
                    view,
                    content().type(),
                    adapter,
                    isHorizontal,
                    miniContent
                )
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: ViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            when (content().type()) {
                PartChooserItemType.EMPTY, PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> {}
                PartChooserItemType.HEADER -> {
                    // The header holder's title was looked up in the HEADER branch of the
                    // ViewHolder constructor, so it is set here.
                    holder.title!!.setText(content().text())
                    return
                }
                else -> {}
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }
    }

    inner class ChooserItem : ItemSectionnable<PartChooserItem, ViewHolder, ChooserHeader> {
        /**
         * Per-row cache built on first bind. It is kept across later binds, so price, loading step
         * and photo loader are not recomputed each time the row scrolls back into view.
         */
        private var state: ItemState? = null

        /**
         * Passes true and the given height to the superclass and no chooser content.
         */
        constructor(height: Int) : super(true, height)
        constructor(chooserItem: PartChooserItem, header: Optional<ChooserHeader>) : super(
            chooserItem,
            header.orNull()
        )

        override fun getLayoutResInternal(): Int {
            when (content().type()) {
                // EMPTY rows get a plain spacer layout that the view holder sizes to 10 dp along
                // the scroll direction.
                PartChooserItemType.EMPTY -> return R.layout.item_part_chooser_empty
                PartChooserItemType.HEADER -> return if (miniContent) {
                    R.layout.item_part_chooser_header_light
                } else {
                    R.layout.item_part_chooser_header
                }
                // Part and theme rows share layouts: the full layout, or in compact mode the round
                // or square mini layout depending on circularPhotos.
                PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> return if (miniContent) {
                    if (circularPhotos) {
                        R.layout.item_part_chooser_content_mini_round
                    } else {
                        R.layout.item_part_chooser_content_mini
                    }
                } else {
                    R.layout.item_part_chooser_content
                }
                else -> {}
            }
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        override fun createViewHolderInternal(adapter: FlexibleAdapter<IFlexible<*>>, view: View): ViewHolder {
            return ViewHolder(
                view,
                content().type(),
                adapter,
                isHorizontal,
                miniContent
            )
        }

        override fun createEmptyViewHolderInternal(adapter: FlexibleAdapter<*>, view: View): ViewHolder {
            // Uses the two-argument constructor, which skips initView and all view lookups.
            return ViewHolder(view, adapter)
        }

        override fun bindViewHolderInternal(
            adapter: FlexibleAdapter<*>,
            holder: ViewHolder,
            position: Int,
            payloads: List<*>
        ) {
            // When removePendingPosition reports the position as pending, the cached state is
            // dropped so the code below rebuilds it with fresh loading progress and price.
            if (removePendingPosition(position)) {
                state = null
            }

            when (content().type()) {
                PartChooserItemType.EMPTY -> return
                PartChooserItemType.PART_ITEM -> {
                    val chooserItem: PartChooserItem? = content()
                    val part: FurniturePart? = chooserItem!!.part()
                    // State is built only once per row; later binds skip down to view binding with
                    // the cached values.
                    if (part != null && state == null) {
                        state = ItemState()
                        var price: String? = null
                        // Compact part rows never format a price, so their state.price stays null.
                        if (!miniContent) {
                            if (configuration.displayPrice()) {
                                val partPrice: BigDecimal = part.priceForList()
                                // The sign picks the output: a price of 0 leaves price null so the
                                // view is hidden, a positive one is shown as formatted, and a
                                // negative one gets "- " in front, e.g. -5 becomes "- " followed
                                // by the formatted -5 string.
                                val numbersSign: Int = partPrice.compareTo(BigDecimal.ZERO)
                                val priceBuilder: StringBuilder = StringBuilder(10)
                                priceBuilder.append(Model.instance().priceAsStringWithMoneySymbol(catalog, partPrice))
                                if (numbersSign == 0) {
                                } else if (numbersSign > 0) {
                                    price = priceBuilder.toString()
                                } else {
                                    priceBuilder.insert(0, "- ")
                                    price = priceBuilder.toString()
                                }
                            }
                            // Null when prices are disabled or the price is zero, which hides the
                            // price view below.
                            state!!.price = price
                        }

                        // With no progress entry for this item, the row counts as DONE, which
                        // leads updateLoadingView to hide or slide away the overlay.
                        val stateProgress: Optional<ConfiguratorState.ItemLoadingProgress> =
                            ServiceLocator.controllerApp().session().itemLoadingProgress(configuration, chooserItem)
                        state!!.loadingStep = if (stateProgress.isPresent) stateProgress.get().status else ItemLoadingStep.DONE
                        // Any bytes still remaining mark the load as a network download, which
                        // switches the overlay text from loading to downloading.
                        state!!.isLoadingUsingNetwork =
                            stateProgress.isPresent && stateProgress.get().bytesRemaining > 0
                        val thumbnailUrl: Optional<String?> = chooserItem.photo()
                        // The URL is captured once, but the loader runs on every bind with the
                        // current holder's image view, so recycled views always get this row's
                        // photo.
                        state!!.imageListener = {
                            if (thumbnailUrl.isPresent) {
                                val builder = getRequestManager(it.context)
                                    .load(thumbnailUrl.get())
                                // Circular loading uses the fixed circle-crop options and skips
                                // applyStyle, so photoStyle has no effect here.
                                val builder2 = if (circularPhotos) builder.apply (CIRCULAR_GLIDE_OPTIONS)
                                else {
                                    // The map lookup cannot miss, because the companion init fills
                                    // an entry for every PhotoStyle value.
                                    val builderStyle = builder.apply(GLIDE_OPTIONS[photoStyle]!!)
                                    builderStyle.applyStyle(it, photoStyle)
                                }
                                it.set(builder2)
                            } else {
                                // Items without a photo show the no-photo drawable with the
                                // default center-crop options.
                                it.set(getRequestManager(it.context).load(R.drawable.placeholder_no_photo)
                                                                   .apply(DEFAULT_GLIDE_OPTION))
                            }
                        }
                    }
                    val localPart: FurniturePart = content().part()
                    holder.title?.text = localPart.name()
                    // The title stays centered unless a subtitle is shown in full mode, where it
                    // aligns to the start next to the subtitle.
                    var gravity: Int = Gravity.CENTER
                    if (!miniContent) {
                        val subtitle: Optional<String?> = localPart.subtitle()
                        val subtitleTextView: TextView = holder.subtitle!!
                        if (subtitle.isPresent) {
                            subtitleTextView.visibility = View.VISIBLE
                            subtitleTextView.text = subtitle.get()
                            gravity = Gravity.START
                        } else {
                            subtitleTextView.visibility = View.GONE
                        }
                        if (state!!.price != null) {
                            holder.price.visibility = View.VISIBLE
                            holder.price.text = state!!.price
                        } else {
                            holder.price.visibility = View.GONE
                        }
                    } else {
                        // Only compact part rows are resized; width and height are both set to
                        // squareSize, so the row becomes a square.
                        squareSize?.let {
                            holder.let {
                                it.itemView.layoutParams.width = squareSize!!
                                it.itemView.layoutParams.height = squareSize!!
                            }
                        }
                    }
                    holder.title?.gravity = gravity
                    state!!.imageListener!!.invoke(holder.photo)
                    // Selection is checked on each bind, so a row's alpha follows the selection
                    // only when the row is bound again.
                    if (alphaSelection) {
                        val alpha: Float = if (isSelected(position)) 1.0f else 0.3f
                        holder.title?.alpha = alpha
                        holder.photo.alpha = alpha
                        holder.subtitle?.alpha = alpha
                    }
                    updateLoadingView(holder)
                    return
                }
                PartChooserItemType.THEME_ITEM -> {
                    val chooserTheme: PartChooserItem? = content()
                    val theme: Theme? = chooserTheme!!.theme() as Theme?
                    if (theme != null && state == null) {
                        // Unlike parts, theme prices are formatted even in compact mode, and no "-
                        // " prefix is added for negative values.
                        val partPrice: BigDecimal? = theme.priceForList()
                        var price: String? = null
                        // A price equal to BigDecimal.ZERO, or prices turned off, leaves price
                        // null and hides the price view in full mode.
                        if (configuration.displayPrice() && partPrice != BigDecimal.ZERO) {
                            price = Model.instance().priceAsStringWithMoneySymbol(catalog, partPrice)
                        }

                        state = ItemState()
                        state!!.price = price
                        val stateProgress: Optional<ConfiguratorState.ItemLoadingProgress> =
                            ServiceLocator.controllerApp().session().itemLoadingProgress(configuration, chooserTheme)
                        state!!.loadingStep = if (stateProgress.isPresent) stateProgress.get().status else ItemLoadingStep.DONE
                        state!!.isLoadingUsingNetwork =
                            stateProgress.isPresent && stateProgress.get().bytesRemaining > 0
                        val thumbnailUrl: Optional<String?> = chooserTheme.photo()
                        // Theme photos always use the per-style options and applyStyle, whatever
                        // circularPhotos says.
                        state!!.imageListener = {
                            if (thumbnailUrl.isPresent) {
                                val builder = getRequestManager(it.context).load(thumbnailUrl.get())
                                val builderStyle = builder.apply(GLIDE_OPTIONS[photoStyle]!!)
                                it.set(builderStyle.applyStyle(it, photoStyle))
                            } else {
                                it.set(
                                    getRequestManager(it.context).load(R.drawable.placeholder_no_photo)
                                        .apply(DEFAULT_GLIDE_OPTION)
                                )
                            }
                        }
                    }
                    val localTheme: Theme? = content().theme() as Theme?
                    holder.title?.text = localTheme!!.name()
                    // Theme titles keep the layout's own gravity, because no gravity is set in
                    // this branch.
                    if (!miniContent) {
                        val subtitle: Optional<String?> = localTheme.subtitle()
                        // Subtitle and price views are only looked up for full-size rows, so
                        // mini theme rows skip them.
                        val subtitleTextView: TextView = holder.subtitle!!
                        if (subtitle.isPresent) {
                            subtitleTextView.visibility = View.VISIBLE
                            subtitleTextView.text = subtitle.get()
                        } else {
                            subtitleTextView.visibility = View.GONE
                        }
                        if (state!!.price != null) {
                            holder.price.visibility = View.VISIBLE
                            holder.price.text = state!!.price
                        } else {
                            holder.price.visibility = View.GONE
                        }
                    }
                    state!!.imageListener!!.invoke(holder.photo)
                    updateLoadingView(holder)
                    return
                }
                // Header content inside a section item is bound with only its text.
                PartChooserItemType.HEADER -> {
                    holder.title!!.text = content().text()
                    return
                }
                else -> {}
            }
            // Reached only by item types that none of the branches above handle.
            throw IllegalArgumentException("Unsupported part chooser item type")
        }

        // Animates the loading overlay according to the current loading step of the item
        private fun updateLoadingView(holder: ViewHolder) {
            val animationType: ViewUtils.AnimationType
            // Compact rows only fade the overlay and never touch its text, because loadingViewText
            // is not looked up for them.
            if (miniContent) {
                animationType = when (state!!.loadingStep) {
                    ItemLoadingStep.DONE, ItemLoadingStep.ERROR -> ViewUtils.AnimationType.ALPHA_OUT
                    ItemLoadingStep.DOWNLOADING, ItemLoadingStep.LOADING_IN_3D -> ViewUtils.AnimationType.ALPHA_IN
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
            } else {
                val text: String?
                when (state!!.loadingStep) {
                    // When loading ends, the current text is kept so the overlay does not change
                    // wording while it slides away.
                    ItemLoadingStep.DONE, ItemLoadingStep.ERROR -> {
                        animationType = ViewUtils.AnimationType.TO_THE_TOP
                        text = holder.loadingViewText.text?.toString() ?: ""
                    }
                    ItemLoadingStep.DOWNLOADING -> {
                        animationType = ViewUtils.AnimationType.FROM_SIDE_VERTICAL
                        // The downloading text is shown only when bytes were still remaining when
                        // the state was built; otherwise the loading text is shown.
                        text = if (state!!.isLoadingUsingNetwork) {
                            adapterContext.getString(R.string.downloading)
                        } else {
                            adapterContext.getString(R.string.loading)
                        }
                    }
                    ItemLoadingStep.LOADING_IN_3D -> {
                        animationType = ViewUtils.AnimationType.FROM_SIDE_VERTICAL
                        text = adapterContext.getString(R.string.loading)
                    }
                    else -> throw IllegalArgumentException("Unsuported loading step : " + state!!.loadingStep!!)
                }
                holder.loadingViewText.text = text
            }
            // A hidden overlay about to slide in is first given an instant TO_THE_TOP pass, so the
            // slide-in starts from where that animation leaves the view.
            if (animationType == ViewUtils.AnimationType.FROM_SIDE_VERTICAL
                && holder.loadingView.visibility == View.GONE
            ) {
                ViewUtils.AnimationBuilder.forView(holder.loadingView, ViewUtils.AnimationType.TO_THE_TOP)
                    .setMode(ViewUtils.AnimationMode.INSTANT).start()
            }
            ViewUtils.AnimationBuilder.forView(holder.loadingView, animationType).start()
        }
    }

    // Display data computed once for a bound chooser item
    internal class ItemState {
        var price: String? = null
        var loadingStep: ItemLoadingStep? = null
        var isLoadingUsingNetwork: Boolean = false
        /**
         * Takes the row's image view and starts the Glide load into it.
         */
        var imageListener: Function1<TalrerelImageView, Unit>? = null
    }

    /**
     * Fields stay unset for types that do not use them: title is null for EMPTY rows, and price
     * and loadingViewText are never assigned in compact mode, so only full-size binding may read
     * them.
     */
    class ViewHolder : AbstractViewHolder {
        var title: TextView? = null
        var subtitle: TextView? = null
        lateinit var price: TextView
        internal lateinit var photo: TalrerelImageView
        internal lateinit var loadingView: View
        internal lateinit var loadingViewText: TextView

        /**
         * Used for empty placeholder holders; it does no resizing and looks up no views.
         */
        constructor(view: View, adapter: FlexibleAdapter<*>) : super(view, adapter)

        /**
         * initView runs before the superclass constructor and returns the same view, resized. The
         * last argument passed to super is true only for headers.
         */
        constructor(
            view: View, itemType: PartChooserItemType, adapter: FlexibleAdapter<IFlexible<*>>, isHorizontal: Boolean,
            miniContent: Boolean
        ) : super(initView(view, itemType, isHorizontal, miniContent), adapter, itemType === PartChooserItemType.HEADER) {
            when (itemType) {
                PartChooserItemType.HEADER -> {
                    this.title = view.findViewById(R.id.item_part_chooser_title)
                    // Horizontal lists let a header wrap to 3 lines within a fixed maximum width,
                    // while vertical lists keep it to one line.
                    this.title!!.setMaxLines(if (isHorizontal) 3 else 1)
                    if (isHorizontal) {
                        this.title!!.setMaxWidth(this.title!!.getResources()
                                .getDimensionPixelOffset(R.dimen.furniture_part_header_max_width))
                    }
                }
                PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> {
                    this.title = view.findViewById(R.id.item_part_chooser_title)
                    // Subtitle and price views are looked up only for full-size rows, matching the
                    // layouts chosen for compact mode.
                    if (!miniContent) {
                        subtitle = view.findViewById(R.id.item_part_chooser_subtitle)
                        price = view.findViewById(R.id.item_part_chooser_price)
                    }
                    photo = view.findViewById(R.id.item_chooser_photo)
                    loadingView = view.findViewById(R.id.item_chooser_loading)
                    if (!miniContent) {
                        loadingViewText = loadingView.findViewById(R.id.item_chooser_loading_text)
                    }
                }
                PartChooserItemType.EMPTY -> {}
                else -> throw IllegalArgumentException("Unknown item type : $itemType")
            }
        }

        companion object {
            // Sizes the item view according to its type and the list orientation
            private fun initView(
                view: View, itemType: PartChooserItemType, isHorizontal: Boolean,
                miniContent: Boolean
            ): View {
                when (itemType) {
                    PartChooserItemType.HEADER -> if (isHorizontal) {
                        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        view.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // Compact part and theme rows keep their layout's own size here. Full rows use
                    // a part- or theme-specific dimension as their width in horizontal lists and
                    // as their height in vertical lists.
                    PartChooserItemType.PART_ITEM, PartChooserItemType.THEME_ITEM -> if (!miniContent) {
                        val dimensionId: Int = if (itemType === PartChooserItemType.PART_ITEM)
                            R.dimen.furniture_part_recyclers_item_height
                        else
                            R.dimen.furniture_theme_recyclers_item_height
                        val itemHeight: Int = view.resources.getDimensionPixelOffset(dimensionId)
                        if (isHorizontal) {
                            view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                            view.layoutParams.width = itemHeight
                        } else {
                            view.layoutParams.height = itemHeight
                            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    // Spacer rows are 10 dp thick along the scroll direction and fill the other
                    // axis.
                    PartChooserItemType.EMPTY -> if (isHorizontal) {
                        view.layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                        view.layoutParams.width = ResourcesUtils.dpToPx(view.context, 10)
                    } else {
                        view.layoutParams.height = ResourcesUtils.dpToPx(view.context, 10)
                        view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    else -> throw IllegalArgumentException("Unknown item type : $itemType")
                }
                return view
            }
        }
    }

    companion object {
        /**
         * One request-options entry per PhotoStyle, filled by the init block below before any row
         * binds.
         */
        private val GLIDE_OPTIONS: HashMap<PhotoStyle, RequestOptions> = Maps.newHashMap()
        /**
         * Used only for the no-photo placeholder load.
         */
        private val DEFAULT_GLIDE_OPTION = glideOptions(PhotoStyle.CENTER_CROP)
        /**
         * Center-crops and then circle-crops the image, loads it at 0.75 of the target size, and
         * shows the no-photo or error drawable while loading or on failure.
         */
        private val CIRCULAR_GLIDE_OPTIONS: RequestOptions = RequestOptions()
                .centerCrop()
                .sizeMultiplier(0.75f)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error)
                .circleCrop()

        /**
         * Runs after the properties above are initialized. It gives each style its glideOptions
         * base plus the same size multiplier, placeholder and error drawables as the circular
         * options.
         */
        init {
            for (style in PhotoStyle.values()) {
                GLIDE_OPTIONS[style] = glideOptions(style)
                        .sizeMultiplier(0.75f)
                        .placeholder(R.drawable.placeholder_no_photo)
                        .error(R.drawable.placeholder_photo_error)
            }
        }
    }
}
