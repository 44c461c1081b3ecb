/*
 * Drives one chooser panel for accessories, shades or themes, with the kind fixed from the
 * controller key at construction. A load finds the configuration named first in the part loading
 * info. It then asks the configurator helper for the chooser configuration and its items, and on
 * the main thread fills the shared ChooserData before notifying container, items and navigation
 * listeners in that order. Searching, picking a part and refreshing the selection all reuse the
 * stored chooser configuration, so they do nothing until a load has completed. The navigation is
 * created in initNavigation and read through a guard, because it may not be set yet.
 */
package com.talrerel.osmose.android.activities.settings

import com.google.common.base.Optional
import com.talrerel.osmose.android.adapters.SearchAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemsListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.listeners.PartChooserListener
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.AccessoriesNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ShadesNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ThemesNavigation
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.ErrorConverter
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserResults
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.PartLoadingInfo
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The controller of a chooser panel: accessories, shades or themes as its view key names. It
 * loads, through the configurator's helper, the sections and items offered for the part a loading
 * info names, tells the panel, navigation and content screens, and puts the item the user picks
 * into the configuration.
 */
internal class ChooserControllerImpl(instanceKey: BaseView.ViewKey) : BaseControllerImpl(instanceKey),
    ChooserController, PartChooserListener, SearchAdapter.SearchListener, NavigationListener<ChooserNavigationItem>,
    BaseNavigation.FragmentManagerProvider {
    /**
     * Set by initNavigation and handed to the navigation through getFragmentManager; it stays null
     * before the first initNavigation call.
     */
    private var fragmentManager: FragmentManager? = null
    private val data = ChooserController.ChooserData()
    /**
     * Holds the running load or search subscription under this controller's key; each new load or
     * search replaces it there, and onDestroy unsubscribes.
     */
    private val subscriptions = SubscriptionHelper()
    /**
     * Linked sets ignore duplicate registrations and keep the order of attachment, so listeners
     * are notified in the order they attached.
     */
    private val itemsListeners = LinkedHashSet<ChooserItemsListener>()
    private val containerListeners = LinkedHashSet<ChooserContainerListener>()
    private val navigationListeners = LinkedHashSet<ChooserNavigationListener>()
    /**
     * The last chooser configuration delivered by onLoaded; while it is null, search, part choice
     * and selection refresh return early.
     */
    private var chooserConfiguration: ChooserConfiguration? = null

    /**
     * Built once at construction; any controller key other than the three chooser keys throws, so
     * the later when blocks need no else branch.
     */
    private val type: ConfigurationType = when (instanceKey.key()) {
        BaseView.ControllerKey.CHOOSER_ACCESSORIES -> ConfigurationType.ACCESSORIES
        BaseView.ControllerKey.CHOOSER_SHADES -> ConfigurationType.SHADES
        BaseView.ControllerKey.CHOOSER_THEMES -> ConfigurationType.THEMES
        else -> throw IllegalArgumentException("Not a chooser : ${instanceKey.name}")
    }

    override fun data(): ChooserController.ChooserData = data

    /**
     * Cleared by each new load and set by onSearchChanged, so it tells whether the current items
     * come from a search.
     */
    override var isSearching = false

    /**
     * A content screen made once the items are loaded lists them as soon as its views are made
     * (the attach comes before them), with the configuration's choice selected.
     */
    override fun attach(listener: ChooserItemsListener) {
        itemsListeners.add(listener)
        // When the data is not ready yet, nothing is scheduled here; the listener is reached later
        // by onLoaded's onDataReady.
        if (data.isReady) {
            AndroidSchedulers.mainThread().scheduleDirect {
                // The listener may be detached before the posted task runs; this check then skips
                // it.
                if (listener in itemsListeners) {
                    listener.onDataReady()
                    refreshPartSelection()
                }
            }
        }
    }

    override fun detachView(listener: ChooserItemsListener) {
        itemsListeners.remove(listener)
    }

    override fun addListener(listener: ChooserContainerListener) {
        containerListeners.add(listener)
    }

    override fun removeListener(listener: ChooserContainerListener) {
        containerListeners.remove(listener)
    }

    override fun addListener(listener: ChooserNavigationListener) {
        navigationListeners.add(listener)
    }

    override fun removeListener(listener: ChooserNavigationListener) {
        navigationListeners.remove(listener)
    }

    override fun sections(): List<ChooserSection> = chooserConfiguration?.sections ?: emptyList()

    override fun load(loadingInfo: PartLoadingInfo) {
        // With no configuration id, or none in the project, the load is skipped and the previous
        // data stays as it was.
        val configuration = configurationOf(loadingInfo) ?: return
        val helper = ServiceLocator.configurator().helper()
        data.configuration = configuration
        // Marks the data as loading before listeners are told, so an attach during the load does
        // not post onDataReady with stale sections.
        data.isReady = false
        data.isRefreshing = true
        isSearching = false
        // Every loop over listeners iterates a copy, because a callback that attaches or detaches
        // a listener would otherwise modify the LinkedHashSet during iteration and throw
        // ConcurrentModificationException.
        for (listener in ArrayList(itemsListeners)) listener.startLoading()
        val chooser = when (type) {
            ConfigurationType.ACCESSORIES -> helper.configurationForAccessories(loadingInfo, configuration)
            ConfigurationType.SHADES -> helper.configurationForShades(loadingInfo, configuration)
            ConfigurationType.THEMES -> helper.configurationForThemes(loadingInfo)
        }
        // Each chooser configuration the helper emits is paired with its loaded items. Both are
        // delivered together on the main thread, so onLoaded never sees items from one
        // configuration with sections from another.
        subscriptions.replace(this) {
            chooser
                .flatMapSingle { loaded -> items(loaded, configuration, false).map { results -> Pair(loaded, results) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (loaded, results) -> onLoaded(loaded, results) }, ::onError)
        }
    }

    /**
     * Only the shades helper receives the search flag; for accessories and themes a search reloads
     * the same items as a plain load.
     */
    private fun items(chooser: ChooserConfiguration, configuration: Configuration, search: Boolean): Single<ChooserResults> {
        val helper = ServiceLocator.configurator().helper()
        return when (type) {
            ConfigurationType.ACCESSORIES -> helper.itemsAsAccessories(chooser, configuration)
            ConfigurationType.SHADES -> helper.itemsAsShades(chooser, configuration, Optional.absent(), search)
            ConfigurationType.THEMES -> helper.itemsAsTheme(chooser)
        }
    }

    /**
     * Runs on the main thread for both loads and searches, and rebuilds the sections and the
     * category index from scratch each time.
     */
    private fun onLoaded(chooser: ChooserConfiguration, results: ChooserResults) {
        chooserConfiguration = chooser
        data.sections.clear()
        data.sections.addAll(results.sectionData)
        data.sectionsByCategoryId.clear()
        // Maps every category id, including nested subcategories, to the sections that contain it.
        // For example, a section whose category 1 has subcategory 2, which has subcategory 3, is
        // listed under 1, 2 and 3; a LinkedHashMap keeps ids in first-seen order.
        val sectionsByCategory = LinkedHashMap<Long, MutableList<ChooserSectionData>>()
        for (section in results.sectionData) {
            for (categoryId in categoryIds(section.content)) {
                sectionsByCategory.getOrPut(categoryId) { ArrayList() }.add(section)
            }
        }
        data.sectionsByCategoryId.putAll(sectionsByCategory)
        data.isReady = true
        data.isRefreshing = false
        data.needsRefresh = true
        data.shouldAnimate = true
        data.originalGuidance = chooser.guidance
        data.searchItems = results.searchItems
        // Search is offered when at least one section of the chooser allows it; prepareViews
        // recomputes the same flag.
        data.display.searchEnabled = chooser.sections.any { it.isSearchEnabled }
        // The container listeners learn the sections first, then the content screens list the
        // items, then the selection is marked, and finally the navigation is told the items are
        // ready.
        for (listener in ArrayList(containerListeners)) listener.onSectionsReady(chooser)
        for (listener in ArrayList(itemsListeners)) listener.onDataReady()
        refreshPartSelection()
        onItemsReady()
    }

    /**
     * Depth-first and parent-first, for example [1, 2, 3] for the chain above; a category with no
     * subcategories yields only its own id.
     */
    private fun categoryIds(category: ChooserCategoryData): List<Long> =
        listOf(category.id) + category.subCategories.flatMap(::categoryIds)

    private fun onError(error: Throwable) {
        data.isRefreshing = false
        // Errors are shown only while the controller is attached to an activity; otherwise they
        // are dropped after clearing the refreshing flag.
        if (isAttached()) baseActivity.onError(ErrorConverter.toTalrerelError(error, baseActivity))
    }

    /** The configuration the chooser offers items for: the first of its loading info. */
    private fun configurationOf(loadingInfo: PartLoadingInfo): Configuration? {
        val instanceId = loadingInfo.configurationInstanceId.firstOrNull() ?: return null
        return ServiceLocator.configurator().data().project.getConfiguration(instanceId, false).orNull()
    }

    /** The search's criteria changed: the items are listed again as the search finds them. */
    override fun onSearchChanged() {
        val chooser = chooserConfiguration ?: return
        val configuration = configurationOf(chooser.partLoadingInfo) ?: return
        // Uses the stored chooser configuration's loading info, so a search before any completed
        // load does nothing.
        isSearching = true
        subscriptions.replace(this) {
            items(chooser, configuration, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results -> onLoaded(chooser, results) }, ::onError)
        }
    }

    override fun onPartChosen(item: PartChooserItem) {
        val chooser = chooserConfiguration ?: return
        val configuration = configurationOf(chooser.partLoadingInfo) ?: return
        // The helper applies the chosen item to the configuration; the selection is then refreshed
        // so the screens show the new choice.
        ServiceLocator.configurator().helper().loadItem(item, chooser.sections, configuration)
        refreshPartSelection()
    }

    /**
     * The selected items come from the helper for the current kind. For example, two selected
     * shades with texts "Oak" and "Walnut" give the title "Oak, Walnut"; no selection gives an
     * absent title.
     */
    override fun refreshPartSelection() {
        val chooser = chooserConfiguration ?: return
        val configuration = configurationOf(chooser.partLoadingInfo) ?: return
        val helper = ServiceLocator.configurator().helper()
        val selected = when (type) {
            ConfigurationType.ACCESSORIES -> helper.selectedAccessories(chooser, configuration, data.sections)
            ConfigurationType.SHADES -> helper.selectedShades(chooser, configuration, data.sections)
            ConfigurationType.THEMES -> helper.selectedThemes(data.sections)
        }
        // Each listener gets its own copy of the list, so no listener's changes reach another
        // listener or the title built below.
        for (listener in ArrayList(itemsListeners)) listener.refreshPartSelection(ArrayList(selected))
        data.currentSelectionDisplay =
            if (selected.isEmpty()) Optional.absent() else Optional.of(selected.joinToString(", ") { it.text() })
        for (listener in ArrayList(navigationListeners)) listener.currentSelectionTitleChanged()
    }

    /** The sections' product ranges follow the content shown; the screens list them again on a change. */
    override fun onContentAvailable() {
        if (!data.isReady) return
        if (ServiceLocator.configurator().helper().updateProductRangeOfSections(data.sections)) {
            for (listener in ArrayList(itemsListeners)) listener.onDataReady()
        }
    }

    /** A content list got its items: the configuration's choice shows selected in it. */
    override fun adapterDataChanged(empty: Boolean) {
        if (!empty) refreshPartSelection()
    }

    override fun onItemsReady() {
        for (listener in ArrayList(navigationListeners)) listener.onItemsReady()
    }

    override fun initNavigation(containerId: Int, fragmentManager: FragmentManager, firstLoad: Boolean) {
        this.fragmentManager = fragmentManager
        // On a first load, or when no navigation was ever set, a new one is built; otherwise the
        // existing navigation is refreshed and kept.
        val kept = if (firstLoad) null else navigation()
        if (kept != null) {
            kept.refresh()
            return
        }
        data.navigation = when (type) {
            ConfigurationType.ACCESSORIES -> AccessoriesNavigation(containerId, this, this, instanceKey)
            ConfigurationType.SHADES -> ShadesNavigation(containerId, this, this, instanceKey)
            ConfigurationType.THEMES -> ThemesNavigation(containerId, this, this, instanceKey)
        }
        // Makes the next refreshNavigation call onItemsReady once the data is ready, so the new
        // navigation shows the items.
        data.needsRefresh = true
    }

    /**
     * Reading the navigation before initNavigation sets it throws
     * UninitializedPropertyAccessException; this turns that case into null.
     */
    private fun navigation(): BaseNavigation<ChooserNavigationItem>? =
        try {
            data.navigation
        } catch (notSet: UninitializedPropertyAccessException) {
            null
        }

    override fun getFragmentManager(): FragmentManager? = fragmentManager

    /**
     * Resetting clears the navigation when one exists and flags the data for a navigation refresh.
     */
    private val navigationState = object : ChooserController.NavigationState() {
        override fun reset() {
            navigation()?.clear()
            data.needsRefresh = true
        }
    }

    override fun navigationState(): ChooserController.NavigationState = navigationState

    /** The item the navigation shows: its screen, its buttons and guidance follow. */
    override fun onNavigationChanged(newItem: ChooserNavigationItem, direction: ViewUtils.Direction?) {
        for (listener in ArrayList(navigationListeners)) {
            // Generic types are erased, so the safe cast only checks the raw interface; navigation
            // listeners that do not also implement it are skipped.
            @Suppress("UNCHECKED_CAST")
            (listener as? NavigationListener<ChooserNavigationItem>)?.onNavigationChanged(newItem, direction)
        }
        refreshButtons()
        for (listener in ArrayList(navigationListeners)) listener.productRangeStateChanged()
    }

    override fun prepareViews() {
        data.display.searchEnabled = sections().any { it.isSearchEnabled }
        data.originalGuidance = chooserConfiguration?.guidance ?: Optional.absent()
    }

    override fun setGuidance(guidance: Optional<String>) {
        data.sectionGuidance = guidance
        for (listener in ArrayList(navigationListeners)) listener.guidanceChanged()
    }

    override fun refreshSelection() = refreshPartSelection()

    override fun refreshNavigation() {
        // Only acts when the data is loaded and a refresh was flagged by a load, a navigation
        // rebuild or a reset.
        if (data.isReady && data.needsRefresh) onItemsReady()
    }

    override fun refreshPrice() {
        if (data.isReady) for (listener in ArrayList(itemsListeners)) listener.onDataReady()
    }

    override fun refreshButtons() {
        // With no navigation or no current item there are no buttons to update.
        val currentItem = navigation()?.getCurrentItem() ?: return
        for (listener in ArrayList(navigationListeners)) {
            @Suppress("UNCHECKED_CAST")
            (listener as? NavigationButtonsListener<ChooserNavigationItem>)?.updateButtons(currentItem)
        }
    }

    /**
     * Stops the pending load or search, so no results are delivered after the controller is
     * destroyed.
     */
    override fun onDestroy() = subscriptions.unsubscribe()
}
