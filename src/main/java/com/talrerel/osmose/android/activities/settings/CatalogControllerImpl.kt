/*
 * Drives a catalog browsing screen by building navigation items for catalogs, categories,
 * furniture and parametric steps. In HOME mode the item opens in a new CatalogActivity; otherwise
 * it is pushed onto the navigation stack held in the state returned by data(). The display mode
 * comes only from the instance key. Furniture actions such as add to cart and visualize first load
 * a Configuration, then either push a parametric configuration item when choices are still missing
 * or run the final action at once. bind must run before navigation calls since they use
 * baseActivity and data(); parametric data survives instance-state saving and is reset once the
 * stack holds no parametric dimension item.
 */
package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.google.common.base.Optional
import com.google.common.collect.Sets
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.BaseData
import com.talrerel.osmose.android.interfaces.controllers.catalog.CloseListener as CatalogButtonListener
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView as CatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView.NavigationAction as CatalogButtons
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView.NavigationMode as CatalogDisplayMode
import com.talrerel.osmose.android.interfaces.controllers.catalog.ParametricStore as CatalogControllerParametric
import com.talrerel.osmose.android.interfaces.controllers.catalog.CatalogTitleListener
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter as DatasheetController
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.ContentType
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.DisplayMode
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem.ItemAction as ParametricEndAction
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationFragmentFactory
import com.talrerel.osmose.android.util.BookmarksHelper
import com.talrerel.osmose.android.util.CartHelper
import com.talrerel.osmose.android.util.AndroidConfigOpener as ConfigOpener
import com.talrerel.osmose.android.util.ErrorConverter
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.tools.interfaces.Action0
import com.talrerel.osmose.core.tools.interfaces.Action1
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.controller.states.ProjectState.LoadMode
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.ConfigurationLoader
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import io.reactivex.functions.Consumer

/**
 * Implementation of [CatalogController]
 */
class CatalogControllerImpl(instanceKey: ViewKey) : BaseNavigationControllerImpl<CatalogItem, CatalogButtons, FurnitureSearch>(instanceKey), CatalogController {
    /**
     * Its parametricData drives getParametricInformation and needsParametricInfo; it receives a
     * back-reference to this controller in bind and loses it in unbind.
     */
    private val parametric = CatalogControllerParametricImpl()
    private val listeners = CatalogListeners()
    /**
     * Set only through initController; when true, isBackButtonEnabled returns false whatever the
     * visualization state.
     */
    private var isMultiCatalogMode: Boolean = false

    /**
     * A listener implementing both interfaces lands in both sets, and every listener is still
     * passed on to the base class; the sets ignore a repeated registration.
     */
    override fun attachListener(listener: Any) {
        if (listener is CatalogButtonListener) {
            listeners.buttons.add(listener)
        }
        if (listener is CatalogTitleListener) {
            listeners.title.add(listener)
        }
        super.attachListener(listener)
    }

    /**
     * Removes from both sets without a type check; removing an object a HashSet does not hold
     * changes nothing, so any listener may be passed.
     */
    override fun detachListener(listener: Any) {
        listeners.buttons.remove(listener)
        listeners.title.remove(listener)
        super.detachListener(listener)
    }

    /**
     * Recomputes visibility and enabled state of BACK, SEARCH and SEE_ALL for the given item, and
     * does nothing while detached. Example: a DIRECT_CHILDREN item showing CATEGORIES, with search
     * allowed by catalog and mode, shows SEARCH but leaves it disabled, since it is enabled only
     * for SEARCH_RESULTS.
     */
    override fun updateMainButtonsInternal(item: CatalogItem) {
        if (isAttached()) {
            val itemDisplayMode = item.displayMode
            val catalogDisplay = itemDisplayMode === DisplayMode.BOOKMARKS
            // Categories count as shown only for DIRECT_CHILDREN or SPRINGBOARD items whose
            // content is CATEGORIES or MAIN_CATEGORIES; this gates both SEARCH and SEE_ALL.
            val showingCategories = (itemDisplayMode === DisplayMode.DIRECT_CHILDREN
                    || itemDisplayMode === DisplayMode.SPRINGBOARD)
                    && (item.contentType === ContentType.CATEGORIES
                    || item.contentType === ContentType.MAIN_CATEGORIES)
            val searchEnabled = (DataLayer.catalogs().isSearchEnabled(Optional.fromNullable(item.catalog)) && getNavigationMode().displaySearchButton(baseActivity, item))
            val previousItem = data().navigation.previousItem
            // Outside visualization the back button is always allowed by this check; in
            // visualization only when a previous item exists to return to.
            val backButtonMode = !data().isVisualization || previousItem != null
            data().buttons.setVisible(CatalogButtons.BACK, getNavigationMode().displayBackButton
                    && backButtonMode)
            // Bookmark displays never show SEARCH, even when search is enabled.
            data().buttons.setVisible(CatalogButtons.SEARCH, searchEnabled && !catalogDisplay
                    && (item.contentType === ContentType.FURNITURES || showingCategories))
            data().buttons.setEnabled(CatalogButtons.SEARCH, itemDisplayMode === DisplayMode.SEARCH_RESULTS)
            data().buttons.setVisible(CatalogButtons.SEE_ALL, getNavigationMode().displaySeeAllButton(baseActivity) && showingCategories)
        }
    }

    override fun createNavigation() {
        // The controller is passed twice to the factory, with the container id set during
        // initController.
        data().navigation = NavigationFragmentFactory(containerId, this, this, instanceKey)
    }

    override fun createDataInternal(): BaseData<CatalogItem, CatalogButtons, FurnitureSearch> {
        return CatalogController.NavigationState()
    }

    /**
     * The flag is stored before delegating, so the base initialization, which hosts navigation in
     * fragment_catalog_container, runs with it already set.
     */
    override fun initController(isMultiCatalogMode: Boolean, openingMode: FragmentOpeningMode,
                                fragmentManager: FragmentManager) {
        this.isMultiCatalogMode = isMultiCatalogMode
        initController(R.id.fragment_catalog_container, openingMode, fragmentManager)
    }

    /**
     * Maps this catalog key to its datasheet key and fetches that controller from the activity;
     * both visualization catalog keys share DATASHEET_IN_VISUALIZATION, and keys without a
     * counterpart, such as the home or bookmark keys, throw IllegalArgumentException.
     */
    override fun getLoadingController(): DatasheetController {
        val key: ViewKey
        when (instanceKey) {
            ViewKey.CATALOG_IN_ACTIVITY -> key = ViewKey.DATASHEET_IN_ACTIVITY
            ViewKey.CATALOG_IN_DRAWER -> key = ViewKey.DATASHEET_IN_DRAWER
            ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION, ViewKey.CATALOG_IN_VISUALIZATION -> key = ViewKey.DATASHEET_IN_VISUALIZATION
            ViewKey.CATALOG_SEARCH_IN_DRAWER -> key = ViewKey.DATASHEET_SEARCH_IN_DRAWER
            ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION -> key = ViewKey.DATASHEET_REPLACEMENT_IN_VISUALIZATION
            else -> throw IllegalArgumentException("Unsuported instance key : " + instanceKey)
        }

        return baseActivity.controllerFor(key) as DatasheetController
    }

    override fun getParametricStore(): CatalogControllerParametric {
        return parametric
    }

    /**
     * Absent until the parametric data reports itself exportable, so cart and configuration
     * loading receive no parametric info before then.
     */
    override fun getParametricInformation(): Optional<ParametricInformation> {
        return if (!parametric.parametricData.isExportable) {
            Optional.absent()
        } else Optional.of(parametric.parametricData.export())
    }

    /**
     * Base binding runs first so baseActivity exists; the state then gets the navigation mode, the
     * bottom-UI flag and the fullscreen resource flag before the store is linked back here.
     */
    override fun bind(activity: BaseActivity) {
        super.bind(activity)
        data().update(getNavigationMode(), useConfiguratorBottomUI(),
                activity.resources.getBoolean(R.bool.enable_configurator_fullscreen_catalog))
        parametric.setCatalogController(this)
    }

    /**
     * Only the parametric store writes to the bundle in this hook, and the restore hook below
     * reads the same store back.
     */
    override fun onSaveInstanceStateInternal(outState: Bundle) {
        parametric.saveInstanceState(outState)
    }

    override fun onRetrieveInstanceStateInternal(savedState: Bundle) {
        parametric.restoreInstanceState(savedState)
    }

    override fun unbind() {
        super.unbind()
        // Clearing the back-reference after the base unbind keeps the store from reaching a
        // detached controller.
        parametric.controller = null
    }

    /**
     * The scan stops at the first PARAMETRIC_DIMENSIONS or PARAMETRIC_DIMENSIONS_OPTISSIME item;
     * if none is found, including on an empty stack, the collected parametric choices are
     * discarded.
     */
    override fun onNavigationChangedInternal(newNavigation: ArrayList<CatalogItem>) {
        super.onNavigationChangedInternal(newNavigation)
        var noParametricDimensions = true
        for (item in newNavigation) {
            if (item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS
                    || item.displayMode === DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME) {
                noParametricDimensions = false
                break
            }
        }
        if (noParametricDimensions) {
            parametric.parametricData.reset()
        }
    }

    /**
     * The cast holds because createDataInternal builds a NavigationState.
     */
    override fun data(): CatalogController.NavigationState {
        return super.baseData() as CatalogController.NavigationState
    }

    /**
     * Besides answering, it notifies every title listener when the mode is DRAWER or FULLSCREEN;
     * the other modes return false without notifying anyone.
     */
    override fun isHomeDisplayed(): Boolean {
        if (getNavigationMode() === CatalogDisplayMode.DRAWER || getNavigationMode() === CatalogDisplayMode.FULLSCREEN) {
            for (listener in listeners.title) {
                listener.onChanged()
            }
            return true
        }
        return false
    }

    override fun isFullscreen(): Boolean {
        // True only when a current item exists and it is in CATALOGS_FOR_SEARCH mode.
        val currentNavigationItem = data().navigation.currentItem
        return currentNavigationItem != null && currentNavigationItem.displayMode === DisplayMode.CATALOGS_FOR_SEARCH
    }

    /**
     * Derived only from instanceKey, so it stays constant for this controller; any key not listed
     * falls back to FULLSCREEN, the same as CATALOG_IN_ACTIVITY.
     */
    override fun getNavigationMode(): CatalogDisplayMode {
        when (instanceKey) {
            ViewKey.BOOKMARKS_IN_VISUALIZATION, ViewKey.CATALOG_DATASHEET_IN_VISUALIZATION, ViewKey.CATALOG_IN_VISUALIZATION, ViewKey.CATALOG_REPLACEMENT_IN_VISUALIZATION, ViewKey.COLLECTION_IN_VISUALIZATION -> return CatalogDisplayMode.VISUALIZATION
            ViewKey.CATALOG_IN_HOME_PRIMARY, ViewKey.CATALOG_IN_HOME_SECONDARY -> return CatalogDisplayMode.HOME
            ViewKey.CATALOG_IN_ACTIVITY -> return CatalogDisplayMode.FULLSCREEN
            ViewKey.CATALOG_IN_DRAWER, ViewKey.CATALOG_SEARCH_IN_DRAWER -> return CatalogDisplayMode.DRAWER
            else -> return CatalogDisplayMode.FULLSCREEN
        }
    }

    override fun isBackButtonEnabled(): Boolean {
        return !isMultiCatalogMode && data().isVisualization
    }

    /**
     * Does nothing if closing an action mode consumed the tap, and reports a generic error when no
     * company is found for the catalog. The item opens as SEARCH_RESULTS while the current item is
     * CATALOGS_FOR_SEARCH, otherwise as DIRECT_CHILDREN.
     */
    override fun showCatalog(catalog: Catalog) {
        if (baseActivity.closeActionMode()) return
        val company = BookmarkService.getCompany(catalog)
        if (company == null) {
            baseActivity.onError(ErrorBuilder.fromThrowable(NullPointerException("Cannot find company of catalog !"))
                    .with(catalog)
                    .withMessage(getFlavorString(R.string.error_generic))
                    .error)
            return
        }
        val toDisplay = CatalogItem(catalog, company, if (isFullscreen()) DisplayMode.SEARCH_RESULTS else DisplayMode.DIRECT_CHILDREN)
        if (getNavigationMode() === CatalogDisplayMode.HOME) {
            CatalogActivity.start(baseActivity, toDisplay)
        } else {
            data().navigation.push(toDisplay)
        }
    }

    /**
     * Catalog and company come from origin; if either is missing and a category is given, the
     * catalog is found from the category id and the company from that catalog. If either is still
     * missing, a generic error is reported and nothing opens.
     */
    override fun displayItem(origin: CatalogItem, category: Optional<Category>) {
        if (!isAttached() || baseActivity.closeActionMode()) return
        var catalog = origin.catalog
        var company = origin.company
        if ((catalog == null || company == null) && category.isPresent) {
            catalog = DataLayer.catalogs().getCatalogOfCategory(category.get().id())
            if (catalog != null) {
                company = BookmarkService.getCompany(catalog)
            }
        }
        if (catalog == null || company == null) {
            baseActivity.onError(ErrorBuilder.fromThrowable(IllegalArgumentException(getFlavorString(R.string.error_generic)))
                    .error)
            return
        }
        val toDisplay: CatalogItem
        // navigating categories on parametric category
        if (category.isPresent && category.get().parametricEntryPoint().needsParametricData()) {
            // A category whose parametric entry point needs data gets an item built from company
            // and category alone, without the catalog.
            toDisplay = CatalogItem.forParametricCategory(company, category.get())
        } else { // regular category browsing
            toDisplay = CatalogItem(catalog, company, category, DisplayMode.DIRECT_CHILDREN)

        }
        if (getNavigationMode() === CatalogDisplayMode.HOME) {
            CatalogActivity.start(baseActivity, toDisplay)
        } else {
            data().navigation.push(toDisplay)
        }
    }

    /**
     * Shows the origin again with all descendants instead of only direct children.
     */
    override fun displayItem(origin: CatalogItem) {
        if (!isAttached() || baseActivity.closeActionMode()) return
        val navigation = CatalogItem(origin, DisplayMode.ALL_CHILDREN)
        if (getNavigationMode() === CatalogDisplayMode.HOME) {
            CatalogActivity.start(baseActivity, navigation)
        } else {
            data().navigation.push(navigation)
        }

    }

    /**
     * From a SEARCH_RESULTS item it notifies every close listener and does not navigate; from any
     * other item it pushes a copy of that item in SEARCH_RESULTS mode.
     */
    override fun removeItem(origin: CatalogItem) {
        if (!isAttached() || baseActivity.closeActionMode()) return
        if (origin.displayMode === DisplayMode.SEARCH_RESULTS) {
            for (listener in listeners.buttons) {
                listener.onClose()
            }
        } else {
            data().navigation.push(CatalogItem(origin, DisplayMode.SEARCH_RESULTS))
        }
    }

    /**
     * Needs a current item, or the !! throws. The furniture item reuses the current catalog and
     * company with an absent string. Only CATALOG_IN_ACTIVITY pushes it locally; every other
     * instance, HOME or not, starts a CatalogActivity.
     */
    override fun onFurnitureSelected(item: Furniture) {
        if (!isAttached() || baseActivity.closeActionMode()) return
        val current = data().navigation.currentItem!!
        val navigation = CatalogItem(current.catalog,
                current.company, item.id(), Optional.absent<String>())
        if (instanceKey !== ViewKey.CATALOG_IN_ACTIVITY) {
            CatalogActivity.start(baseActivity, navigation)
        } else {
            data().navigation.push(navigation)
        }
    }

    /**
     * For parametric output, walks the stack from top to bottom and stops at the first
     * non-parametric item; after the cart call that item is pushed again. If every item is
     * parametric, the bottom item is kept; with an empty stack or non-parametric output nothing is
     * pushed.
     */
    override fun onFurnitureAddToCartClicked(furniture: Furniture, isParametricOutput: Boolean) {
        var current: CatalogItem? = null
        if (isParametricOutput) {
            val items = data().navigation.items
            for (i in items.indices.reversed()) {
                current = items[i]
                if (!current!!.displayMode.isParametricDisplay) {
                    break
                }
            }
        }
        val c = Optional.fromNullable(current)

        // The loaded configuration handed to the lambda is not read; the cart call uses the
        // furniture id and the current parametric information.
        takeActionOnFurniture(furniture.id(), isParametricOutput,
                ParametricEndAction.ADD_TO_CART) { complete ->
            CartHelper.addFurnitureToCart(subscriptions,
                    baseActivity, baseActivity, furniture.id(),
                    getParametricInformation())
            if (c.isPresent) {
                data().navigation.push(c.get())
            }
        }
    }

    override fun onFurnitureBookmarkClicked(furniture: Furniture) {
        // On success the activity refreshes its bookmark filters; failures are reported with the
        // furniture attached.
        BookmarksHelper.updateBookmark(furniture, subscriptions, Action1 { baseActivity.applyFilters(Refreshable.BOOKMARKS) }
        ) { f -> baseActivity.onError(ErrorBuilder.fromThrowable(f)
                .with(furniture)
                .error) }
    }

    override fun onFurnitureVisualizeClicked(furniture: Furniture, isParametricOutput: Boolean) {
        takeActionOnFurniture(furniture.id(), isParametricOutput, ParametricEndAction.VISUALIZE
        ) { finalConfiguration -> onConfigurationReadyToVisualize(finalConfiguration) }
    }

    override fun onConfigurationVisualizeClicked(configuration: Configuration,
                                                 isParametricOutput: Boolean) {
        takeActionOnConfiguration(configuration, isParametricOutput,
                ParametricEndAction.VISUALIZE) { finalConfiguration -> onConfigurationReadyToVisualize(finalConfiguration) }
    }

    /**
     * Loads the furniture's configuration asynchronously with the current parametric info under
     * subscriptions; a loaded configuration continues through takeActionOnConfiguration, and a
     * load error goes to the activity.
     */
    private fun takeActionOnFurniture(furnitureId: Long, isParametricOutput: Boolean,
                                      parametricEndAction: ParametricEndAction, targetedAction: (Configuration) -> Unit) {
        ConfigurationLoader.load(furnitureId, getParametricInformation(),
                subscriptions, Consumer<Configuration> { config -> takeActionOnConfiguration(config, isParametricOutput, parametricEndAction, targetedAction) },
                Consumer<Throwable> { e -> baseActivity.onError(ErrorBuilder.fromThrowable(e).error) })
    }

    /**
     * Needs a current item when parametric info is missing: the pushed configuration item carries
     * the end action so the chosen action can follow the parametric choices. Otherwise the action
     * runs immediately.
     */
    private fun takeActionOnConfiguration(configuration: Configuration,
                                          isParametricOutput: Boolean, parametricEndAction: ParametricEndAction,
                                          targetedAction: (Configuration) -> Unit) {
        // ask parametric choice
        if (needsParametricInfo(configuration, isParametricOutput)) {
            val current = data().navigation.currentItem
            data().navigation.push(CatalogItem.forConfiguration(
                    current!!.catalog,
                    current.company,
                    configuration,
                    parametricEndAction))
        } else {
            targetedAction(configuration)
        }
    }

    /**
     * A non-parametric configuration never needs info. A parametric one needs it unless info is
     * present and either postFurnitureData is false or the call comes from parametric output.
     * Example: parametric, info present, postFurnitureData true, isParametricOutput false gives
     * true, so the parametric screen is pushed.
     */
    private fun needsParametricInfo(configuration: Configuration,
                                    isParametricOutput: Boolean): Boolean {
        var record = configuration.isParametric
        if (record && getParametricInformation().isPresent && (!parametric.parametricData.postFurnitureData || isParametricOutput)) {
            record = false
        }
        return record
    }

    override fun onFurnitureWebClicked(furniture: Furniture) {
        // Opens the web page only when the furniture has a URL.
        if (furniture.hasUrl()) UrlOpener.openUrl(baseActivity, furniture.url().get())
    }

    /**
     * Builds a new project whose environment is a server capture and hands it to the opener for
     * creation and display; failures are reported with the project attached.
     */
    override fun onServerCaptureClicked(serverCapture: ServerCapture) {
        val project = Project()
        project.environment().serverCaptures().set(Optional.of(serverCapture))
        project.environment().setType(EnvironmentType.SERVER_CAPTURE)
        ConfiguratorOpener.displayProjectAfterCreation(subscriptions, Consumer<Throwable> { f -> baseActivity.onError(ErrorBuilder.fromThrowable(f)
                .with(project)
                .error) }, project)
    }

    /**
     * In VISUALIZATION with a COLLECTION_FOR_REPLACEMENT current item that holds a configuration,
     * that configuration is replaced by the new one and the item is updated, so no configurator
     * opens. Otherwise the configurator opens with a clean load outside visualization and added
     * configurations inside it.
     */
    private fun onConfigurationReadyToVisualize(configuration: Configuration) {
        val current = data().navigation.currentItem
        var shouldOpenConfigurator = true
        if (getNavigationMode() === CatalogDisplayMode.VISUALIZATION
                && current!!.displayMode === DisplayMode.COLLECTION_FOR_REPLACEMENT) {
            val toReplace = current!!.configuration
            if (toReplace.isPresent) {
                shouldOpenConfigurator = false
                current.setConfiguration(Optional.of(configuration))
                ConfiguratorOpener.replaceConfig(subscriptions,
                        toReplace.get(), configuration, Optional.absent<Action0>(), Consumer<Throwable> { e -> baseActivity.onError(ErrorConverter.toTalrerelError(e, baseActivity)) })
            }
        }
        if (shouldOpenConfigurator) {
            ConfigOpener.displayConfig(baseActivity, subscriptions, configuration, if (getNavigationMode() !== CatalogDisplayMode.VISUALIZATION)
                LoadMode.CLEAN_LOAD_CONFIG
            else
                LoadMode.ADD_CONFIGURATIONS,
                    baseActivity::onError)
        }
    }

    /**
     * Filled by attachListener according to interface type; being hash sets, each listener is held
     * once and notification order follows set iteration.
     */
    private class CatalogListeners {
        val buttons = Sets.newHashSet<CatalogButtonListener>()
        val title = Sets.newHashSet<CatalogTitleListener>()
    }
}
