/*
 * Contract for the catalog navigation screen: a navigation controller over NavigationItem values
 * with BACK, SEARCH and SEE_ALL actions, which is also a view, a home-fragment view and a
 * furniture listener. NavigationMode fixes, per mode, which of the back, search and see-all
 * buttons may appear. The search and see-all checks then combine that flag with app resources and
 * the displayed item. NavigationState is the BaseData returned by data(); it builds
 * FurnitureSearch objects and keeps a visualization flag that update recomputes from the mode and
 * panel state. Parametric input goes through getParametricStore, and listeners are attached and
 * detached through the two Object-typed methods.
 */
package com.talrerel.osmose.android.interfaces.controllers.catalog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter;
import com.talrerel.osmose.android.listeners.FurnitureListener;
import com.talrerel.osmose.android.interfaces.listeners.HomeFragmentViews;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

public interface NavigationView
  extends BaseNavigationController<NavigationItem, NavigationView.NavigationAction>,
    BaseView,
    HomeFragmentViews,
    FurnitureListener {
  /**
   * The action type that fills the controller's generic action parameter.
   */
  enum NavigationAction {
    BACK,
    SEARCH,
    SEE_ALL,
  }

  /**
   * Each constant passes its flags in the order back, search, see-all: HOME shows none of the
   * three buttons, FULLSCREEN hides only back, and DRAWER and VISUALIZATION allow all three.
   */
  enum NavigationMode {
    DRAWER(true, true, true),
    FULLSCREEN(false, true, true),
    HOME(false, false, false),
    VISUALIZATION(true, true, true);

    /**
     * Read directly by callers, unlike the search and see-all flags, which are private and only
     * used inside methods that also check resources.
     */
    public final boolean displayBackButton;
    private final boolean displaySearchButton;
    private final boolean displaySeeAllButton;

    NavigationMode(
      final boolean displayBackButton,
      final boolean displaySearchButton,
      final boolean displaySeeAllButton
    ) {
      this.displayBackButton = displayBackButton;
      this.displaySearchButton = displaySearchButton;
      this.displaySeeAllButton = displaySeeAllButton;
    }

    /**
     * True only when the mode allows search and the search either shows in the catalog or the item
     * already lists search results. Example: DRAWER with hide_search_in_catalog true gives false
     * for a plain item but true for a SEARCH_RESULTS item, while HOME always gives false.
     */
    public final boolean displaySearchButton(
      final Context context,
      final NavigationItem navigationItem
    ) {
      final boolean inSearchResults = navigationItem.displayMode.equals(
        NavigationItem.DisplayMode.SEARCH_RESULTS
      );
      final boolean searchDisplayedInCatalog =
        !context.getResources().getBoolean(R.bool.hide_search_in_catalog);
      return (
        displaySearchButton && (searchDisplayedInCatalog || inSearchResults)
      );
    }

    /**
     * Both the mode flag and the enable_category_see_all_button resource must be true, and the
     * resource is read again on every call.
     */
    public final boolean displaySeeAllButton(final Context context) {
      return (
        displaySeeAllButton &&
        context.getResources().getBoolean(R.bool.enable_category_see_all_button)
      );
    }
  }

  AlbumPresenter getLoadingController();

  void showCatalog(Catalog catalog);

  ParametricStore getParametricStore();

  Optional<ParametricInformation> getParametricInformation();

  @Override
  void displayItem(NavigationItem item);

  @Override
  void displayItem(NavigationItem item, Optional<Category> category);

  NavigationState data();

  boolean isHomeDisplayed();

  boolean isFullscreen();

  @Override
  NavigationMode getNavigationMode();

  boolean isBackButtonEnabled();

  /** Opens the configuration in the 3D screen (after the parametric choice when it needs one). */
  void onConfigurationVisualizeClicked(Configuration configuration, boolean isParametricOutput);

  /** Opens the furniture in the 3D screen, added to its scene when the navigation is in it. */
  void onFurnitureVisualizeClicked(Furniture furniture, boolean isParametricOutput);

  /** Puts the furniture in the cart (after the parametric choice when it needs one). */
  void onFurnitureAddToCartClicked(Furniture furniture, boolean isParametricOutput);

  /** Bookmarks the furniture, or removes its bookmark. */
  void onFurnitureBookmarkClicked(Furniture furniture);

  /** Opens the furniture's web page. */
  void onFurnitureWebClicked(Furniture furniture);

  /** Opens a new project on the server capture. */
  void onServerCaptureClicked(ServerCapture serverCapture);

  void initController(
    boolean addToBackStack,
    BaseFragment.FragmentOpeningMode openingMode,
    final FragmentManager fragmentManager
  );

  @Override
  void removeItem(NavigationItem item);

  /** Tells the listener what it listens to: the navigation's items and buttons, the search closed, the title. */
  void attachListener(Object listener);

  void detachListener(Object listener);

  /**
   * Navigation data whose search type is FurnitureSearch, plus a visualization flag that stays
   * false until update is called.
   */
  final class NavigationState extends BaseData<NavigationItem, NavigationAction, FurnitureSearch> {

    private boolean visualization;

    public final boolean isVisualization() {
      return visualization;
    }

    /**
     * The flag is stored rather than computed on read, so update must run again whenever the mode
     * or either panel state changes. Example: VISUALIZATION with sidePanel false and
     * focusOnFurniture true gives true, and DRAWER with both true gives false.
     */
    public final void update(
      final NavigationMode navigationMode,
      final boolean sidePanel,
      final boolean focusOnFurniture
    ) {
      visualization =
        navigationMode.equals(NavigationMode.VISUALIZATION) &&
        (sidePanel || focusOnFurniture);
    }

    @Override
    public final FurnitureSearch createSearch() {
      // A new FurnitureSearch instance is built on each call.
      return new FurnitureSearch();
    }
  }
}
