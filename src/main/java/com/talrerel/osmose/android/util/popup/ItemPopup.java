/*
 * Shows a popup with name, price, description, a photo pager and action buttons for a furniture
 * piece or a point of interest, inside a container view given at attach. A three-value state
 * records whether the details layout is not inflated, inflated but hidden, or shown. That state is
 * saved in a Bundle under keys prefixed by the creator's toString, so the layout is inflated again
 * after recreation. Callers attach, then call show and hide, and both do nothing while detached.
 * Items come in through PopupItem, and button clicks go out through ItemPopupListener.
 */
package com.talrerel.osmose.android.util.popup;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.views.TalrerelImageButton;
import com.talrerel.osmose.android.util.views.ViewComponent;
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.model.objects.runtime.price.FurniturePrices;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.model.objects.server.PointOfInformation;

import java.util.Collection;

public final class ItemPopup extends ViewComponent {
  /**
   * Keeps the Bundle keys of several popups apart; two creators with equal toString values would
   * share keys.
   */
  private final String keyPrefix;
  private TextView nameView;
  private TextView priceView;
  private TextView descriptionView;
  private View photosView;
  private FixedViewPager photosPager;
  private PhotoPagerAdapter photosAdapter;
  private View backgroundView;
  private AlbumArrows arrowsHelper;
  private TalrerelImageButton infosButton;
  private TalrerelImageButton visualizeButton;
  private TalrerelImageButton closeButton;
  private ViewGroup container;
  /**
   * Read only when the details are inflated, as the last two flags of setCornerRadii2, so a change
   * takes effect only at the next inflation.
   */
  private boolean animationEnabled;
  private PopupState state;

  public ItemPopup(Object creator) {
    keyPrefix = creator.toString();
  }

  private String keyFor(String extra) {
    return keyPrefix + extra;
  }

  @Override
  public final void onAttach2(View activity, @Nullable Bundle savedInstanceState) {
    container = (ViewGroup) activity;

    container.setAlpha(0);

    photosAdapter = new PhotoPagerAdapter();
    photosAdapter.setScaleType(PhotoStyle.FIT_CENTER);
    photosAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888);
    photosAdapter.hideSelection();

    // A new arrows helper is built on every attach, with its own prefixed key so that its saved
    // state does not clash.
    arrowsHelper = new AlbumArrows(keyFor("PopupArrows"), container, R.id.item_popup_next,
        R.id.item_popup_previous);

    // If the bundle lacks the key, state becomes null; null is not NONE, so the details are
    // inflated and inflateDetails then turns the null into CREATED.
    if (savedInstanceState != null) {
      state = (PopupState) savedInstanceState.getSerializable(keyFor("ITEM_POPUP_DETAILS_STATE_KEY"));
    } else {
      state = PopupState.NONE;
    }
    // A popup that was CREATED or DISPLAYED before recreation gets its layout back here, but no
    // item is bound and the alpha stays 0 until show is called again.
    if (state != PopupState.NONE) {
      inflateDetails(savedInstanceState);
    }
  }

  @Override
  public final void onDetach2() {
    container = null;
    photosAdapter = null;
    nameView = null;
    priceView = null;
    descriptionView = null;
    photosView = null;
    backgroundView = null;
    // The pager exists only after inflation, and its arrows are unhooked before the reference is
    // dropped.
    if (photosPager != null) {
      photosPager.setAlbumArrows(null);
      photosPager = null;
    }
    arrowsHelper.release();
    infosButton = null;
    visualizeButton = null;
    closeButton = null;
  }

  /**
   * Writes only while attached, under the same key that onAttach2 reads.
   */
  public void saveState(Bundle saveState) {
    if (attached) {
      saveState.putSerializable(keyFor("ITEM_POPUP_DETAILS_STATE_KEY"), state);
      arrowsHelper.saveState(saveState);
    }
  }

  public void setAnimationEnabled(boolean animationEnabled) {
    this.animationEnabled = animationEnabled;
  }

  /**
   * Inflates on first use. If the popup is already displayed and the mode is ANIMATE, it fades out
   * over 100 ms, binds the new item, then fades in over 100 ms. Otherwise it binds at once and
   * fades in with the caller's mode.
   */
  public void show(ItemPopupListener listener, PopupItem popupItem, ViewUtils.AnimationMode mode) {
    if (!attached) return;

    if (state == PopupState.NONE) {
      inflateDetails(null);
    }
    if (state == PopupState.DISPLAYED && mode == ViewUtils.AnimationMode.ANIMATE) {
      // Fade out the current item, then bind the new one and fade it in
      ViewUtils.AnimationBuilder fadeOut =
          ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_OUT);
      fadeOut.duration = 100L;
      // Binding is deferred until the fade-out ends, so the old content stays visible while it
      // fades.
      fadeOut.endAction = () -> showFadeIn(listener, popupItem);
      fadeOut.start2();
    } else {
      bindItem(listener, popupItem);
      if (attached) {
        ViewUtils.AnimationBuilder fadeIn =
            ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_IN);
        fadeIn.mode = mode;
        fadeIn.start2();
      }
    }
    // Set at once, before any delayed fade-out finishes; a hide during the 100 ms fade resets it
    // to CREATED, and showFadeIn then skips the bind.
    state = PopupState.DISPLAYED;
  }

  private void showFadeIn(ItemPopupListener listener, PopupItem popupItem) {
    // Stops the deferred bind if the popup was detached or hidden while fading out.
    if (!attached || state != PopupState.DISPLAYED) return;
    bindItem(listener, popupItem);
    ViewUtils.AnimationBuilder fadeIn =
        ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_IN);
    fadeIn.duration = 100L;
    fadeIn.start2();
  }

  /**
   * Returns true only when the popup was DISPLAYED. It fades out with the given mode and drops
   * back to CREATED, so the next show reuses the inflated layout. It returns false when detached,
   * not yet inflated, or already hidden.
   */
  public boolean hide(ViewUtils.AnimationMode mode) {
    if (!attached) return false;

    switch (state) {
      case NONE:
      case CREATED: {
        return false;
      }
      default: {
        if (attached) {
          ViewUtils.AnimationBuilder fadeOut =
              ViewUtils.AnimationBuilder.forView(container, ViewUtils.AnimationType.ALPHA_OUT);
          fadeOut.mode = mode;
          fadeOut.start2();
        }
        state = PopupState.CREATED;
        return true;
      }
    }
  }

  /**
   * Called from onAttach2 with the saved bundle and from show with null, so arrow state is
   * restored only in the first case; the container's earlier children are removed first.
   */
  private void inflateDetails(@Nullable Bundle savedInstanceState) {
    container.removeAllViews();
    View root = LayoutInflater.from(container.getContext())
        .inflate(R.layout.item_popup_details, container, false);
    container.addView(root);
    bindViews(root, savedInstanceState);
    // Keeps DISPLAYED from a restored state; any other state, including a null one, becomes
    // CREATED.
    if (state != PopupState.DISPLAYED) {
      state = PopupState.CREATED;
    }
  }

  private void bindViews(View root, @Nullable Bundle savedInstanceState) {
    nameView = root.findViewById(R.id.item_popup_name);
    priceView = root.findViewById(R.id.item_popup_price);
    descriptionView = root.findViewById(R.id.item_popup_description);
    photosView = root.findViewById(R.id.item_popup_details_photos);
    backgroundView = root.findViewById(R.id.item_popup_background);
    // The pixel size of the dimension resource is used as a float radius.
    float cornerRadius = backgroundView.getResources()
        .getDimensionPixelSize(R.dimen.button_rounded_radius);
    ViewUtils.setCornerRadii2(backgroundView, cornerRadius, true, true, animationEnabled,
        animationEnabled);
    photosPager = root.findViewById(R.id.item_popup_photos);
    if (photosPager != null) {
      // Arrow state is restored and hooked up only when the layout has a pager.
      arrowsHelper.restoreState(savedInstanceState);
      photosPager.setAlbumArrows(arrowsHelper);
    }
    infosButton = root.findViewById(R.id.item_popup_infos);
    visualizeButton = root.findViewById(R.id.item_popup_visualize);
    closeButton = root.findViewById(R.id.item_popup_close);
  }

  /**
   * Rebinds every view for the given item. The click lambdas capture this listener and item, so
   * after a rebind the clicks go to the newest ones.
   */
  private void bindItem(ItemPopupListener listener, PopupItem item) {
    nameView.setText(item.getName());
    Optional<String> priceText = item.getPriceText();
    // With no price text, the price view is hidden and its text set to null.
    if (priceText.isPresent()) {
      priceView.setVisibility(View.VISIBLE);
    } else {
      priceView.setVisibility(View.GONE);
    }
    priceView.setText(priceText.orNull());
    descriptionView.setText(item.getDescription().orNull());
    // Cleared first so the photos of the previous item do not stay in the pager.
    photosAdapter.clear();
    photosAdapter.addPhotos(item.getPhotos());
    // An item with no photos hides the whole photo section, but the adapter is still attached
    // below.
    photosView.setVisibility(item.getPhotos().isEmpty()
        ? View.GONE
        : View.VISIBLE);
    // Resets to the first photo for each new item.
    photosPager.page = 0;
    photosPager.setLoopEnabled(true);
    photosPager.setAnimationDuration(400);
    photosPager.setAdapter(photosAdapter);
    infosButton.setVisibility(item.hasDatasheet() ? View.VISIBLE : View.GONE);
    infosButton.setOnClickListener(v -> onInfosClick(listener, item, v));
    visualizeButton.setVisibility(item.isDisplayable() ? View.VISIBLE : View.GONE);
    visualizeButton.setOnClickListener(v -> onVisualizeClick(listener, item, v));
    closeButton.setOnClickListener(v -> onCloseClick(listener, v));
  }

  /**
   * Forwards the item bound at bind time to the listener's showError.
   */
  private static void onInfosClick(ItemPopupListener listener, PopupItem item, View view) {
    listener.showError(item);
  }

  private static void onVisualizeClick(ItemPopupListener listener, PopupItem item, View view) {
    listener.onVisualizeRequested(item);
  }

  private static void onCloseClick(ItemPopupListener listener, View view) {
    listener.onCloseRequested();
  }

  /**
   * One callback for each of the three buttons.
   */
  public interface ItemPopupListener {
    void showError(PopupItem popupItem);

    void onVisualizeRequested(PopupItem popupItem);

    void onCloseRequested();
  }

  /**
   * An absent price hides the price view; an absent description clears the description text.
   */
  public interface PopupItem {
    Optional<String> getPriceText();

    String getName();

    Optional<String> getDescription();

    Collection<Photo> getPhotos();

    boolean hasDatasheet();

    boolean isDisplayable();
  }

  public static final class FurniturePopupItem implements PopupItem {
    public final Furniture furniture;

    public FurniturePopupItem(Furniture furniture) {
      this.furniture = furniture;
    }

    @Override
    public Optional<String> getPriceText() {
      // A price string is given only when the furniture's displayPrice flag allows it.
      if (furniture.displayPrice()) {
        return Optional.of(FurniturePrices.priceAsString(furniture));
      }
      return Optional.absent();
    }

    @Override
    public String getName() {
      return furniture.name();
    }

    @Override
    public Optional<String> getDescription() {
      return furniture.shortDescription();
    }

    @Override
    public Collection<Photo> getPhotos() {
      return furniture.photos();
    }

    @Override
    public boolean hasDatasheet() {
      return furniture.hasDatasheet();
    }

    @Override
    public boolean isDisplayable() {
      return furniture.isDisplayable();
    }
  }

  /**
   * Never has a price, a datasheet or a visualize action, so those views are always hidden for it.
   */
  public static final class PointOfInterestPopupItem implements PopupItem {
    private final PointOfInformation pointOfInterest;

    public PointOfInterestPopupItem(PointOfInformation pointOfInterest) {
      this.pointOfInterest = pointOfInterest;
    }

    @Override
    public Optional<String> getPriceText() {
      return Optional.absent();
    }

    @Override
    public String getName() {
      return pointOfInterest.getName();
    }

    @Override
    public Optional<String> getDescription() {
      // A null description becomes absent.
      return Optional.fromNullable(pointOfInterest.getDescription());
    }

    @Override
    public Collection<Photo> getPhotos() {
      return pointOfInterest.photos();
    }

    @Override
    public boolean hasDatasheet() {
      return false;
    }

    @Override
    public boolean isDisplayable() {
      return false;
    }
  }

  /**
   * The state goes from NONE to CREATED at inflation and to DISPLAYED on show; hide returns it to
   * CREATED, and nothing here sets it back to NONE.
   */
  enum PopupState {
    NONE,
    CREATED,
    DISPLAYED
  }
}
