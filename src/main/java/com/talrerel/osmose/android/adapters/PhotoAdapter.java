/*
 * Binds photos to RecyclerView rows through the shared ItemAdapter base. createItem wraps each
 * Photo's path or URL, with its list index, in an IndexedUrl. PhotoItem chooses the layout and
 * binds the row, and PhotoViewHolder looks up the selection and image views once per holder. The
 * fluent setters change adapter-wide display state (item size, scale type, bitmap format,
 * selection border, decoration) that each bind reads, and most of them call notifyDataSetChanged
 * so visible rows are rebound. Taps reach the registered PhotoClickListeners through canSelect,
 * with the row's URL and position.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.listeners.PhotoClickListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.android.util.views.TintableView;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Photo list adapter for a RecyclerView, with the same display options as
 * {@link com.talrerel.osmose.android.adapters.PhotoPagerAdapter}.
 */
public final class PhotoAdapter
    extends ItemAdapter {
  // Const
  private static final Map<PhotoStyle, RequestOptions>
      placeholderOptions = Maps.newHashMap();

  static {
    // Builds one Glide options object per PhotoStyle once, when the class loads, each with the
    // no-photo placeholder and the low-heap size multiplier, so a bind only has to look one up by
    // scaleType.
    for (final PhotoStyle style : PhotoStyle.values()) {
      placeholderOptions.put(
          style, AppUtilsKt.glideOptions(style)
              .placeholder(R.drawable.placeholder_no_photo)
              .sizeMultiplier(ResourcesUtils.lowHeapMultiplier));
    }
  }

  // Members
  private final Set<PhotoClickListener> listeners = new HashSet<>();
  private final float elevation = 0.0f;
  private PhotoStyle scaleType = PhotoStyle.FIT_CENTER;
  private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
  private boolean showSelection = true;
  /**
   * Pixel size forced onto each row when positive; the default of zero keeps the size given by the
   * layout.
   */
  private int itemSize;
  /**
   * Decides whether itemSize goes to the row width (true) or to its height (false).
   */
  private boolean single;
  /**
   * Null until enableDecoration is called; holders built while it is null get no box or stroke.
   */
  private ViewUtils.ButtonStyle decoration;

  public PhotoAdapter(Fragment fragment) {
    super(fragment);
  }

  /**
   * Every registered listener is told about the tap, with the item's URL and adapter position,
   * before the base class decides the selection, so listeners are called whatever that decision
   * turns out to be.
   */
  @Override
  public final boolean canSelect(RecyclerItem item, int position) {
    final PhotoItem pi = (PhotoItem) item;
    for (PhotoClickListener l : listeners) {
      l.onPhotoClicked(((IndexedUrl) pi.content()).second, position);
    }
    return super.canSelect(pi, position);
  }

  /**
   * Create a photo item.
   *
   * @param index Position into the list.
   * @param photo Object to bind.
   */
  public final PhotoAdapter.PhotoItem createItem(int index, Photo photo) {
    // The string loaded and reported later is whatever FileManager.filePathOrUrl returns for the
    // photo's document, and the index is what identifies the item (see IndexedUrl).
    return new PhotoAdapter.PhotoItem(
        new PhotoAdapter.IndexedUrl(index, FileManager.filePathOrUrl(photo.asDocument())));
  }

  /**
   * Add a listener on photo's selection.
   *
   * @param listener Listener of click events on the gallery.
   */
  public final PhotoAdapter addListener(
      PhotoClickListener listener) {
    // Listeners are kept in a HashSet, so adding the same listener twice registers it once, and
    // the order of calls is not fixed.
    listeners.add(listener);
    return this;
  }

  /** Give an explicit size to all items. */
  public final PhotoAdapter
  setItemSize(int px) {
    // For example, setItemSize(300) sets each row's height to 300 px, or its width after
    // setSingle; a value of 0 or below makes bind skip the resize.
    itemSize = px;
    notifyDataSetChanged();
    return this;
  }

  /**
   * Set the scale type for every photo into the adapter.
   *
   * @param scale Crop type for display.
   */
  public final PhotoAdapter setScaleType(
      PhotoStyle scale) {
    scaleType = scale;
    notifyDataSetChanged();
    return this;
  }

  public final PhotoAdapter setBitmapConfig(
      Bitmap.Config config) {
    bitmapConfig = config;
    notifyDataSetChanged();
    return this;
  }

  /** In single mode the item size sets the width instead of the height. */
  public final PhotoAdapter setSingle() {
    single = true;
    return this;
  }

  /** Disable the selection border around every item. */
  public final PhotoAdapter hideSelection() {
    showSelection = false;
    notifyDataSetChanged();
    return this;
  }

  /** Put the photos in a rounded opaque box with a stroke. */
  public final PhotoAdapter enableDecoration() {
    // Decoration is applied only in the PhotoViewHolder constructor, never in bind, so this must
    // run before the list creates its holders for the box to appear on every row.
    decoration = new ViewUtils.ButtonStyle();
    decoration.style = TintableView.ViewStyle.OPAQUE;
    decoration.shape = TintableView.ViewShape.ROUNDED;
    decoration.backgroundTint = ResourcesUtils.getColorStateList(getAdapterContext(), R.color.grey_0);
    decoration.useTopColor = false;
    decoration.strokeEnabled = true;
    decoration.drawableTintList = ResourcesUtils.getColorStateList(getAdapterContext(), R.color.list_divider_light);
    // The stroke is 1 dp converted to pixels, for example 3 px on a density-3 screen, and the
    // holder multiplies it by 4 to get the padding.
    decoration.strokeWidth = ResourcesUtils.dpToPx(getAdapterContext(), 1);

    // Notify
    notifyDataSetChanged();
    return this;
  }

  /**
   * The item's content is its IndexedUrl; canSelect and bindViewHolderInternal both read the URL
   * back from its second field.
   */
  public final class PhotoItem extends BaseItem {
    private PhotoItem(IndexedUrl url) {
      super(url);
    }

    @Override
    public final int getLayoutResInternal() {
      if (PhotoAdapter.this.elevation > 0.5f) {
        return R.layout.item_simple_photo_elevation;
      } else {
        return R.layout.item_simple_photo_noelevation;
      }
    }

    @Override
    public final eu.davidea.viewholders.FlexibleViewHolder createViewHolderInternal(
        eu.davidea.flexibleadapter.FlexibleAdapter adapter, View itemView) {
      return PhotoAdapter.this
          .new PhotoViewHolder(
          itemView, PhotoAdapter.this.elevation > 0.5f, adapter);
    }

    /**
     * Uses the two-argument constructor, which neither looks up the child views nor applies
     * decoration.
     */
    @Override
    public final eu.davidea.viewholders.FlexibleViewHolder createEmptyViewHolderInternal(
        eu.davidea.flexibleadapter.FlexibleAdapter adapter, View itemView) {
      return PhotoAdapter.this.new PhotoViewHolder(itemView, adapter);
    }

    @Override
    public final void bindViewHolderInternal(
        eu.davidea.flexibleadapter.FlexibleAdapter adapter, eu.davidea.viewholders.FlexibleViewHolder vh, int position, List payloads) {
      final PhotoAdapter.PhotoViewHolder holder = (PhotoAdapter.PhotoViewHolder) vh;
      final PhotoAdapter photoAdapter = PhotoAdapter.this;
      final String url = ((PhotoAdapter.IndexedUrl) content()).second;

      if (photoAdapter.showSelection) {
        holder.selectionView.setVisibility(View.VISIBLE);
      } else {
        holder.selectionView.setVisibility(View.GONE);
      }

      // Only a positive itemSize overrides the layout params, and the changed params are written
      // back with setLayoutParams so the row is laid out again at the new size.
      if (photoAdapter.itemSize > 0) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (photoAdapter.single) {
          lp.width = photoAdapter.itemSize;
        } else {
          lp.height = photoAdapter.itemSize;
        }
        holder.itemView.setLayoutParams(lp);
      }

      // Loads the URL through the adapter's request manager with the options cached for the
      // current scaleType; only RGB_565 selects PREFER_RGB_565, and any other config, such as
      // ARGB_8888, decodes as PREFER_ARGB_8888.
      holder.photoView.set(photoAdapter
          .getRequestManager(holder.photoView.getContext())
          .load(url)
          .apply(placeholderOptions.get(photoAdapter.scaleType)
              .format(
                  photoAdapter.bitmapConfig
                          .equals(Bitmap.Config.RGB_565)
                      ? DecodeFormat
                      .PREFER_RGB_565
                      : DecodeFormat
                      .PREFER_ARGB_8888)));
    }
  }

  public final class PhotoViewHolder
      extends
      ExpandableViewHolder {

    private View selectionView;
    private TalrerelImageView photoView;

    public PhotoViewHolder(
        View itemView,
        eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
      super(itemView, adapter);
    }

    public PhotoViewHolder(
        View itemView, boolean elevated,
        eu.davidea.flexibleadapter.FlexibleAdapter adapter) {
      this(itemView, adapter);

      if (elevated) {
        ((CardView) itemView).setCardElevation(elevation);
      }

      // Views are looked up once per holder, so each bind reuses these references.
      selectionView = itemView.findViewById(R.id.item_selection);
      photoView = (TalrerelImageView) itemView.findViewById(R.id.item_simple_photo_photo);

      // Applying decoration values
      if (decoration != null) {
        // For example, a 3 px stroke gives 12 px of padding on all four sides, which keeps the
        // photo inside the stroked box.
        final int padding = 4 * decoration.strokeWidth;
        itemView.setPadding(padding, padding, padding, padding);
        ViewUtils.applyButtonStyleParams(itemView, decoration);
      }
    }
  }

  /**
   * Pairs a list index (first) with the URL to load (second); equality, hashing and ordering all
   * use only the index.
   */
  public static class IndexedUrl
      extends
      Pair<
          Integer, String>
      implements
      Comparable {

    private IndexedUrl(Integer idx, String url) {
      super(idx, url);
    }

    @Override
    public boolean equals(Object obj) {
      // Two IndexedUrls with the same index are equal even when their URLs differ, and subclasses
      // never equal this class because the classes are compared exactly.
      return obj != null && obj.getClass() == PhotoAdapter.IndexedUrl.class && first.equals(((PhotoAdapter.IndexedUrl) obj).first);
    }

    @Override
    public int hashCode() {
      // The hash is the index itself, which keeps it consistent with equals.
      return first;
    }

    @Override
    public int compareTo(Object o) {
      final PhotoAdapter.IndexedUrl primary = (PhotoAdapter.IndexedUrl) o;
      // Orders by ascending index: index 2 against 5 gives -1, and 5 against 5 gives 0.
      return (first < primary.first) ? -1 : ((first.equals(primary.first)) ? 0 : 1);
    }
  }
}
