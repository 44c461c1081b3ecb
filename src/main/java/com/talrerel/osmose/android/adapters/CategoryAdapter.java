/*
 * Feeds categories into a sectioned recycler list with optional header rows. Each row's layout,
 * height, text and photo follow a cell style, which can switch to a photo-less style at runtime.
 * On first bind, each item or header builds a small state object holding a deferred image action,
 * and later binds reuse it. That way the photo source, the photo style lookup and the placeholder
 * fallback are decided once per item. The image action either shows a placeholder or loads the
 * photo through Glide, using request options prepared once for the whole class. Tapping a category
 * with no children notifies the registered listeners instead of selecting the row.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.listeners.CategoryListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.recycler.items.SectionableItem;
import com.talrerel.osmose.android.util.recycler.items.SimpleItem;
import com.talrerel.osmose.android.util.svg.SvgLayerTypeListener;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.tools.interfaces.Action1;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CategoryAdapter
    extends ItemAdapter<RecyclerItem<Category, ? extends eu.davidea.viewholders.FlexibleViewHolder>> {

  /**
   * Built once when the class loads, with one entry per PhotoStyle value. Each entry is scaled by
   * the low-heap multiplier and given the no-photo placeholder and the error drawable, so
   * loadImage can look options up by style without rebuilding them.
   */
  private static final Map<PhotoStyle, com.bumptech.glide.request.RequestOptions> styleRequests;
  /**
   * Maps a catalog id to the photo style its catalog asks for and is filled only under
   * PARENT_POLICY. Being static, it is shared by every adapter instance, and each constructor
   * clears it.
   */
  private static final Map<Long, PhotoStyle> categoryStyleCache;

  static {
    styleRequests = Maps.newHashMap();
    for (final PhotoStyle style : PhotoStyle.values()) {
      styleRequests.put(
          style,
          AppUtilsKt.glideOptions(style)
              .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
              .placeholder(R.drawable.placeholder_no_photo)
              .error(R.drawable.placeholder_photo_error));
    }
    categoryStyleCache = new HashMap<>();
  }

  /**
   * A set, so a listener equal to one already added is not added again and is notified once per
   * selection.
   */
  private final Set<CategoryListener> categoryListeners = new HashSet<>();

  private final CategoryHeaderStyle headerStyle;
  private final CategoryCellStyle defaultStyle;
  /**
   * Read by every item when its layout, view holder and binding are produced. It starts as
   * defaultStyle, and only setPhotoEnabled changes it, so a change shows on rows as they are
   * created or bound again.
   */
  private CategoryCellStyle currentStyle;
  private final PhotoStyle photoStylePolicy;
  /**
   * Asset names handed out by position to categories that have no photo at all; when the list is
   * empty, such categories get the placeholder.
   */
  private final List<String> randomAssetNames;

  /* -------------------------------------------------------------- *
   * == Constructors
   * ================================================================ */

  public CategoryAdapter(
      final Fragment fragment,
      final CategoryCellStyle defaultStyle,
      final CategoryHeaderStyle headerStyle,
      final PhotoStyle photoStylePolicy,
      final List<String> randomAssetNames) {

    super(fragment);
    showAllHeaders();
    this.defaultStyle = defaultStyle;
    currentStyle = defaultStyle;
    this.headerStyle = headerStyle;
    this.photoStylePolicy = photoStylePolicy;
    this.randomAssetNames = randomAssetNames;
    // Clearing here makes a new adapter query catalog styles again instead of reusing those cached
    // by an earlier instance.
    categoryStyleCache.clear();
  }

  /* -------------------------------------------------------------- *
   * == Public Methods
   * ================================================================ */

  public final void setPhotoEnabled(final boolean enabled) {
    // Turning photos back on restores the constructor's default style, whatever style was active
    // before.
    if (enabled) {
      currentStyle = defaultStyle;
    } else {
      currentStyle = CategoryCellStyle.NO_PHOTO;
    }
  }

  public final CategoryItem createItem(
      final Category category, @Nullable final CategoryHeaderItem headerItem) {
    return new CategoryItem(category, headerItem);
  }

  public final CategoryHeaderItem createHeader(final Category category) {
    return new CategoryHeaderItem(category);
  }

  public final CategoryItem newHiddenItem(final int identifier) {
    return new CategoryItem(false, identifier);
  }

  public final CategoryItem newShownItem(final int identifier) {
    return new CategoryItem(true, identifier);
  }

  public final void addListener(final CategoryListener listener) {
    categoryListeners.add(listener);
  }

  /**
   * Always returns false, so the adapter never marks a row selected. A tap reaches the listeners
   * only for leaf categories, those whose child list is empty; a category with children produces
   * no callback here.
   */
  @Override
  public final boolean canSelect(
      final RecyclerItem<Category, ? extends eu.davidea.viewholders.FlexibleViewHolder> item, final int position) {
    if (item.content().categoryChildren().isEmpty()) {
      for (final CategoryListener listener : categoryListeners) {
        listener.onCategorySelected(item.content());
      }
    }
    return false;
  }

  /* -------------------------------------------------------------- *
   * == Inner classes
   * ================================================================ */

  public class CategoryItem
      extends SectionableItem<Category, CategoryViewHolder, CategoryHeaderItem>
      implements CategoryStateHolder {

    /**
     * Cached image decision for this item, null until its first bind.
     */
    private CategoryImageState state;

    private CategoryItem(
        final Category category, @Nullable final CategoryHeaderItem headerItem) {
      super(category, headerItem);
    }

    private CategoryItem(final boolean hidden, final int identifier) {
      super(hidden, identifier);
    }

    @Override
    public int getLayoutResInternal() {
      // The layout follows currentStyle at the moment it is asked for. BASIC and SMALL share one
      // layout and differ only by the height set in createViewHolderInternal.
      switch (currentStyle) {
        case BASIC:
        case SMALL:
          return R.layout.item_category_with_elevation;
        case TINY_PHOTO:
          return R.layout.item_category_no_elevation;
        case TINY_SIDE_PHOTO:
          return R.layout.item_category_side_photo;
        case NO_PHOTO:
          return R.layout.item_category_no_photo;
        default:
          throw new IllegalArgumentException("Unsupported cell style : " + currentStyle);
      }
    }

    @Override
    protected CategoryViewHolder createViewHolderInternal(
        final FlexibleAdapter adapter, final View view) {
      // Replaces the inflated height with the style's dimension; for example, SMALL rows take
      // category_recyclers_small_item_height.
      view.getLayoutParams().height =
          view.getResources().getDimensionPixelOffset(currentStyle.heightDimen);
      return new CategoryViewHolder(view, adapter, false);
    }

    @Override
    protected CategoryViewHolder createEmptyViewHolderInternal(
        final FlexibleAdapter adapter, final View view) {
      // Empty holders skip the view lookups, so their view fields stay null.
      return new CategoryViewHolder(view, adapter, true);
    }

    @Override
    protected void bindViewHolderInternal(
        final FlexibleAdapter adapter,
        final CategoryViewHolder holder,
        final int position,
        final List payloads) {

      // The image decision is built on first bind and kept in state; it is built again only when
      // photos are enabled but the state was made without a photo. Text, subtitle and background
      // follow currentStyle on every bind.
      final boolean withPhoto = currentStyle.hasPhoto;
      final boolean isHeader = false;

      CategoryImageState state = state();
      if (state == null || (withPhoto && state.imageTarget == null)) {

        // isHeader is false here, so this reduces to the style's background flag.
        final boolean withBackground = !isHeader && currentStyle.hasBackground;
        final Category category = category();
        String imageLocationOrUrl = null;

        state = new CategoryImageState();
        if (withPhoto) {
          if (category.photo().isPresent()) {
            final Photo photo = category.photo().get();
            // A photo with a missing or empty url leaves the location null and ends in the
            // placeholder; no random asset is tried in that case.
            if (!photo.url().or("").isEmpty()) {
              imageLocationOrUrl = FileManager.filePathOrUrl(photo.asDocument());
            }
          } else if (!randomAssetNames.isEmpty()) {
            // Cycles through the assets by position: with three names, position 4 takes index 4 %
            // 3 = 1. The asset is fixed at first bind and stays with the item afterwards.
            imageLocationOrUrl =
                "file:///android_asset/randomcategories/"
                    + randomAssetNames.get(position % randomAssetNames.size());
          }

          if (imageLocationOrUrl == null) {
            state.imageTarget = imageView -> applyPlaceholder(withBackground, imageView);
          } else {
            // The lambda needs an effectively final copy, because the local it comes from is
            // assigned more than once.
            final String imageLocationOrUrlCopy = imageLocationOrUrl;
            PhotoStyle currentPhotoStyle;

            if (photoStylePolicy == PhotoStyle.PARENT_POLICY) {
              // The key is the category's catalog id. On a miss, the style comes from the catalog
              // DataLayer returns for this category's id, so later categories of the same catalog
              // skip that lookup.
              if (categoryStyleCache.containsKey(category.catalog().getId())) {
                currentPhotoStyle = categoryStyleCache.get(category.catalog().getId());
              } else {
                currentPhotoStyle =
                    DataLayer.catalogs().getCatalogOfCategory(category.id()).categoryPhotoStyle();
                categoryStyleCache.put(category.catalog().getId(), currentPhotoStyle);
              }
            } else {
              currentPhotoStyle = photoStylePolicy;
            }

            final PhotoStyle currentPhotoStyleCopy = currentPhotoStyle;
            state.imageTarget =
                imageView ->
                    loadImage(
                        imageLocationOrUrlCopy,
                        currentPhotoStyleCopy,
                        withBackground,
                        imageView);
          }
        } else {
          state.imageTarget = null;
        }
        setState(state);
      }

      holder.nameView.setText(content().getName());
      // minLines is -1 for BASIC, SMALL and NO_PHOTO and 2 for both tiny styles.
      holder.nameView.setMinLines(currentStyle.minLines);

      // Layouts without a subtitle view leave this field null, so it is checked before use.
      if (holder.subtitleView != null) {
        final String subtitle = content().getSubtitle();
        // The subtitle is hidden when it is null or empty, or when the style has no subtitle, as
        // with both tiny styles.
        if (subtitle != null && !subtitle.isEmpty() && currentStyle.hasSubtitle) {
          holder.subtitleView.setVisibility(View.VISIBLE);
          holder.subtitleView.setText(subtitle);
        } else {
          holder.subtitleView.setVisibility(View.GONE);
        }
      }

      // Clearing the background when the style has none keeps a recycled holder from showing the
      // colour of its previous row.
      if (currentStyle.hasBackground) {
        holder.textContainer.setBackgroundResource(currentStyle.backgroundColor);
      } else {
        holder.textContainer.setBackground(null);
      }

      if (currentStyle.hasPhoto) {
        if (holder.dividerView != null) {
          // INVISIBLE rather than GONE keeps the divider's space in the layout when the row has no
          // background.
          holder.dividerView.setVisibility(currentStyle.hasBackground ? View.VISIBLE : View.INVISIBLE);
        }
        // A state created while photos were off is rebuilt above, so imageTarget is set here.
        state.imageTarget.call(holder.backgroundView);
      }
    }

    @Override
    public Category category() {
      return content;
    }

    @Override
    @Nullable
    public CategoryImageState state() {
      return state;
    }

    @Override
    public void setState(final CategoryImageState state) {
      this.state = state;
    }
  }

  public final class CategoryHeaderItem
      extends SimpleItem<Category, CategoryViewHolder>
      implements CategoryStateHolder {

    private CategoryHeaderItem(final Category category) {
      super(category);
    }

    @Override
    public final int getLayoutRes() {
      switch (headerStyle) {
        case SIMPLE:
          return R.layout.item_category_header;
        case WITH_PHOTO:
          return R.layout.item_category_header_withphoto;
        default:
          throw new IllegalArgumentException("Unsupported header style : " + headerStyle);
      }
    }

    @Override
    public final CategoryViewHolder createViewHolder(
        final View view, final FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter) {
      return new CategoryViewHolder(view, adapter, false);
    }

    @Override
    public final void bindViewHolder(
        final FlexibleAdapter<eu.davidea.flexibleadapter.items.IFlexible> adapter,
        final CategoryViewHolder holder,
        final int position,
        final List<Object> payloads) {

      // Photo use follows the fixed headerStyle, not currentStyle, so setPhotoEnabled leaves
      // headers unchanged.
      final boolean withPhoto = headerStyle.hasPhoto;
      final boolean isHeader = true;

      CategoryImageState state = state();
      // Unlike items, a header builds its state only once and never rebuilds it.
      if (state == null) {

        // isHeader is true, so headers never get the style colour behind their placeholder, and
        // their images load with the no-background flag.
        final boolean withBackground = !isHeader && currentStyle.hasBackground;
        final Category category = category();
        String imageLocationOrUrl = null;

        state = new CategoryImageState();
        if (withPhoto) {
          if (category.photo().isPresent()) {
            final Photo photo = category.photo().get();
            if (!photo.url().or("").isEmpty()) {
              imageLocationOrUrl = FileManager.filePathOrUrl(photo.asDocument());
            }
          } else if (!randomAssetNames.isEmpty()) {
            // The same position-modulo choice as for items, using the header's own adapter
            // position.
            imageLocationOrUrl =
                "file:///android_asset/randomcategories/"
                    + randomAssetNames.get(position % randomAssetNames.size());
          }

          if (imageLocationOrUrl == null) {
            state.imageTarget = imageView -> applyPlaceholder(withBackground, imageView);
          } else {
            final String imageLocationOrUrlCopy = imageLocationOrUrl;
            PhotoStyle currentPhotoStyle;

            if (photoStylePolicy == PhotoStyle.PARENT_POLICY) {
              if (categoryStyleCache.containsKey(category.catalog().getId())) {
                currentPhotoStyle = categoryStyleCache.get(category.catalog().getId());
              } else {
                currentPhotoStyle =
                    DataLayer.catalogs().getCatalogOfCategory(category.id()).categoryPhotoStyle();
                categoryStyleCache.put(category.catalog().getId(), currentPhotoStyle);
              }
            } else {
              currentPhotoStyle = photoStylePolicy;
            }

            final PhotoStyle currentPhotoStyleCopy = currentPhotoStyle;
            state.imageTarget =
                imageView ->
                    loadImage(
                        imageLocationOrUrlCopy,
                        currentPhotoStyleCopy,
                        withBackground,
                        imageView);
          }
        } else {
          state.imageTarget = null;
        }
        setState(state);
      }

      holder.nameView.setText(content().getName());

      if (headerStyle.hasPhoto) {
        // headerStyle never changes, so a header's cached state was built with its photo and
        // imageTarget is set here.
        state.imageTarget.call(holder.backgroundView);
      }
    }

    @Override
    public final Category category() {
      return content();
    }

    @Override
    @Nullable
    public final CategoryImageState state() {
      return state;
    }

    /**
     * Null until the header's first bind.
     */
    private CategoryImageState state;

    @Override
    public final void setState(final CategoryImageState state) {
      this.state = state;
    }
  }

  public static final class CategoryViewHolder
      extends ExpandableViewHolder {

    private TalrerelImageView backgroundView;
    private View dividerView;
    private View textContainer;
    private TextView nameView;
    private TextView subtitleView;

    public CategoryViewHolder(
        final View view,
        final FlexibleAdapter adapter,
        final boolean empty) {
      super(view, adapter);
      // An empty holder returns before any lookup, leaving every view field null.
      if (empty) {
        return;
      }

      backgroundView =
          (TalrerelImageView) view.findViewById(R.id.item_category_background);
      dividerView = view.findViewById(R.id.item_category_divider);
      textContainer = view.findViewById(R.id.item_category_text_container);
      // Layouts without a text container fall back to the whole row, so background changes apply
      // to the root view.
      if (textContainer == null) {
        textContainer = view;
      }
      nameView = (TextView) view.findViewById(R.id.item_category_name);
      subtitleView = (TextView) view.findViewById(R.id.item_category_subtitle);
    }
  }

  /**
   * Holds only the deferred image action; instances come only from the two bind methods, which
   * fill the action before storing the state.
   */
  static final class CategoryImageState {
    private Action1<TalrerelImageView> imageTarget;

    private CategoryImageState() {
    }
  }

  /**
   * Shared by items and headers so that both expose their category and cached image state in the
   * same way.
   */
  interface CategoryStateHolder {
    Category category();

    @Nullable
    CategoryImageState state();

    void setState(CategoryImageState state);
  }

  /* -------------------------------------------------------------- *
   * == Private methods
   * ================================================================ */

  private void applyPlaceholder(final boolean hasBackground, final TalrerelImageView view) {
    // The colour comes from currentStyle even when called for a header, and it is applied only
    // when hasBackground is true.
    if (hasBackground) {
      view.setBackgroundColor(
          ResourcesUtils.getColorCompat(
              view.getContext(), currentStyle.backgroundColor));
    }
    view.setImageResource(R.drawable.placeholder_no_photo);
  }

  private void loadImage(
      final String imageLocationOrUrl,
      final PhotoStyle currentPhotoStyle,
      final boolean withBackground,
      final TalrerelImageView imageView) {
    // Removes any colour a placeholder left on a recycled view before the photo loads.
    ViewUtils.setBackgroundKeepPadding(imageView, (Drawable) null);
    final RequestManager requestManager =
        getRequestManager(imageView.getContext());
    RequestBuilder requestBuilder;

    // Picks the decoder by suffix: locations ending in svg load as PictureDrawable with the SVG
    // layer listener, and everything else loads as a plain drawable.
    if (imageLocationOrUrl.endsWith("svg")) {
      requestBuilder =
          requestManager.as(PictureDrawable.class).listener(new SvgLayerTypeListener());
    } else {
      requestBuilder = requestManager.asDrawable();
    }

    // The options come from the static map, which holds an entry for every PhotoStyle value.
    requestBuilder = requestBuilder.load(imageLocationOrUrl).apply(styleRequests.get(currentPhotoStyle));

    if (!withBackground) {
      ViewUtils.setBackgroundKeepPadding(imageView, (Drawable) null);
    }

    // The style helper gets the photo style, a flag that is true when there is no background, and
    // currentStyle's colour; the view receives the resulting request through set.
    imageView.set(
        AppUtilsKt.applyStyle(
            requestBuilder,
            imageView,
            currentPhotoStyle,
            !withBackground,
            currentStyle.backgroundColor));
  }

  /* -------------------------------------------------------------- *
   * == Styles
   * ================================================================ */

  public enum CategoryCellStyle {

    /**
     * Arguments in order: height dimension, minimum name lines, background flag, background
     * colour, photo flag and subtitle flag.
     */
    BASIC(R.dimen.category_recyclers_item_height, -1, true, R.color.item_background, true, true),
    SMALL(R.dimen.category_recyclers_small_item_height, -1, true, R.color.item_background, true, true),
    /**
     * NO_PHOTO is the style setPhotoEnabled(false) switches to; its photo flag is false, so binds
     * run no image action.
     */
    NO_PHOTO(R.dimen.category_recyclers_no_photo_item_height, -1, true, R.color.item_background, false, true),
    /**
     * TINY_PHOTO is the only style without a background, so its text container is cleared and its
     * divider is made invisible.
     */
    TINY_PHOTO(R.dimen.category_recyclers_tiny_item_height, 2, false, R.color.item_background, true, false),
    TINY_SIDE_PHOTO(R.dimen.category_recyclers_side_photo_item_height, 2, true, R.color.grey_200, true, false);

    @DimenRes
    private final int heightDimen;
    private final int minLines;

    private final boolean hasBackground;
    @ColorRes
    private final int backgroundColor;
    private final boolean hasPhoto;
    private final boolean hasSubtitle;

    CategoryCellStyle(final int heightDimen, final int minLines, final boolean hasBackground, final int backgroundColor, final boolean hasPhoto, final boolean hasSubtitle) {
      this.heightDimen = heightDimen;
      this.minLines = minLines;
      this.hasBackground = hasBackground;
      this.backgroundColor = backgroundColor;
      this.hasPhoto = hasPhoto;
      this.hasSubtitle = hasSubtitle;
    }
  }

  public enum CategoryHeaderStyle {

    /**
     * hasPhoto decides whether header binds build an image action and run it on the background
     * view.
     */
    SIMPLE(false),
    WITH_PHOTO(true);

    private final boolean hasPhoto;

    private CategoryHeaderStyle(final boolean hasPhoto) {
      this.hasPhoto = hasPhoto;
    }
  }
}
