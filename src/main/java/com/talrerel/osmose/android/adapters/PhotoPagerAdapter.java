/*
 * Shows a list of Photo objects as ViewPager pages. addPhotos and clear change the backing list,
 * and the setters change scale type, bitmap format and the selection border; each of these calls
 * notifyDataSetChanged. Because getItemPosition reports every page as gone, that call makes
 * instantiateItem rebuild all pages. Each page is a view tagged with its position, which serves
 * both as the key object for isViewFromObject and as what destroyItem removes. getPageWidth and
 * the paddings treat the first and last pages differently from the middle ones.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.listeners.PhotoClickListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Photo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pager adapter for a photo gallery. The page width depends on the position
 * of the photo in the list.
 */

public final class PhotoPagerAdapter extends PagerAdapter {

  /**
   * The same per-style Glide options as the list adapter, built once when the class loads.
   */
  private static final Map<PhotoStyle, RequestOptions>
      placeholderOptions = Maps.newHashMap();

  static {
    for (final PhotoStyle style : PhotoStyle.values()) {
      placeholderOptions.put(style, AppUtilsKt.glideOptions(style)
          .placeholder(R.drawable.placeholder_no_photo)
          .sizeMultiplier(ResourcesUtils.lowHeapMultiplier));
    }
  }

  private final List<Photo> photos = new ArrayList<>();
  private final Set<PhotoClickListener> listeners = new HashSet<>();
  private final float elevation = 0.0f;
  /**
   * Page width fractions read by getPageWidth; the defaults of 1.0 and 0 make every page full
   * width.
   */
  private float pageScale = 1.0f, edgeScale;
  /**
   * Paddings set in instantiateItem: edgePadding on the outer side of the first and last pages,
   * and horizontalPadding on the right of the other pages.
   */
  private int horizontalPadding, edgePadding;
  private PhotoStyle scaleType = PhotoStyle.FIT_CENTER;
  private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;
  private boolean showSelection = true;

  /**
   * Clear the photo list.
   */
  public final void clear() {
    photos.clear();
    notifyDataSetChanged();
  }

  /**
   * Add photos to the adapter.
   *
   * @param photos Photos to display.
   */
  public final void addPhotos(Collection<Photo> photos) {
    this.photos.addAll(photos);
    notifyDataSetChanged();
  }

  /**
   * Add a listener on photo's selection.
   *
   * @param listener Listener of click events on the gallery.
   */
  public final void addListener(PhotoClickListener listener) {
    // Listeners are kept in a HashSet, so a listener added twice is called once per tap.
    listeners.add(listener);
  }

  /**
   * Set the scale type for every photos into the adapter.
   */
  public final void setScaleType(PhotoStyle scale) {
    scaleType = scale;
    notifyDataSetChanged();
  }

  public final void setBitmapConfig(Bitmap.Config config) {
    bitmapConfig = config;
    notifyDataSetChanged();
  }

  public final void hideSelection() {
    showSelection = false;
    notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    return photos.size();
  }

  @Override
  public final Object instantiateItem(ViewGroup container, final int position) {
    // position must lie between 0 and getCount() - 1, as the pager requests it.
    final Photo item = photos.get(position);

    // Construction
    View view;
    if (elevation > 0.5f) {
      view =
          LayoutInflater.from(container.getContext())
              .inflate(R.layout.item_simple_photo_elevation, container, false);
      ((CardView) view).setCardElevation(elevation);
    } else {
      view =
          LayoutInflater.from(container.getContext())
              .inflate(R.layout.item_simple_photo_noelevation, container, false);
    }

    // Tag with the position to match views and objects
    view.setTag(position);
    // The photo and position are captured when the page is built; a data change rebuilds every
    // page, so a new listener carries the new values.
    view.setOnClickListener(v -> notifyPhotoClicked(item, position, v));

    // Show or hide the selection view
    final View selection = view.findViewById(R.id.item_selection);
    if (showSelection) {
      selection.setVisibility(View.VISIBLE);
    } else {
      selection.setVisibility(View.GONE);
    }

    // Set the horizontal padding
    final int paddingLeft = (position == 0) ? edgePadding : 0;
    // With three photos, page 0 gets edgePadding on the left and horizontalPadding on the right,
    // page 1 gets 0 and horizontalPadding, and page 2 gets 0 and edgePadding; a single photo gets
    // edgePadding on the left and horizontalPadding on the right, because the last-page test
    // excludes position 0.
    final int paddingRight =
        (position == getCount() - 1 && position != 0) ? edgePadding : horizontalPadding;
    view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, view.getPaddingBottom());

    // Setting photo
    final TalrerelImageView imageView =
        (TalrerelImageView) view.findViewById(R.id.item_simple_photo_photo);
    // Only RGB_565 maps to PREFER_RGB_565; any other bitmap config decodes as PREFER_ARGB_8888.
    imageView.set(
        Glide.with(container.getContext())
            .load(FileManager.filePathOrUrl(item.asDocument()))
            .apply(placeholderOptions.get(scaleType)
                        .format(
                            bitmapConfig.equals(Bitmap.Config.RGB_565)
                                ? DecodeFormat
                                    .PREFER_RGB_565
                                : DecodeFormat
                                    .PREFER_ARGB_8888)));

    container.addView(view);
    return view;
  }

  private void notifyPhotoClicked(Photo photo, int position, View view) {
    // Listeners get the photo's own URL, or null when it has none, rather than the file path used
    // for loading.
    final String photoUrl = photo.url().orNull();
    for (final PhotoClickListener listener : listeners) {
      listener.onPhotoClicked(photoUrl, position);
    }
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  @Override
  public final boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the view itself as the key object, so a page matches when both views
    // carry the same position tag.
    return ((Integer) ((View) object).getTag()).intValue() == (Integer) view.getTag();
  }

  @Override
  public final float getPageWidth(int position) {
    // With pageScale 0.8 and edgeScale 0.1, a lone photo gets 1 - 0.1 = 0.9, the first and last
    // pages get 0.9, and the middle pages get 0.8.
    if (getCount() == 1) {
      return 1.0f - edgeScale;

    } else if (position == 0
        || position
            == getCount()
                - 1) {
      return pageScale + edgeScale;

    } else {
      return pageScale;
    }
  }

  @Override
  public final int getItemPosition(Object object) {
    // Every page is reported as changed, so after notifyDataSetChanged each page is rebuilt with the
    // current photos and settings.
    return POSITION_NONE;
  }
}
