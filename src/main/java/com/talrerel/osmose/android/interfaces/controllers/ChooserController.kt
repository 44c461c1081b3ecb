package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The controller of a chooser panel (accessories, shades or themes): holds what its navigation and
 * content screens show.
 */
interface ChooserController : ItemAdapter.DataChangeListener {
    fun data(): ChooserData

    /** Whether the chooser lists the results of a search. */
    val isSearching: Boolean

    /** A content screen listens to the chooser from its attach to its detach. */
    fun attach(listener: ChooserItemsListener)

    fun detachView(listener: ChooserItemsListener)

    /** The configurator's news, as a content screen passes them on. */
    fun onContentAvailable()

    fun onItemsReady()

    fun refreshPartSelection()

    /** The chooser's panel and navigation screens listen from their attach to their detach. */
    fun addListener(listener: ChooserContainerListener)

    fun removeListener(listener: ChooserContainerListener)

    fun addListener(listener: ChooserNavigationListener)

    fun removeListener(listener: ChooserNavigationListener)

    /** Loads the chooser's sections and items for the part the loading info names. */
    fun load(loadingInfo: ConfiguratorHelper.PartLoadingInfo)

    /** The sections of the part loaded last (none before a load). */
    fun sections(): List<ConfiguratorHelper.ChooserSection>

    /**
     * Shows the chooser's navigation in the container of the fragment manager: from its first
     * item on a first load, else the one kept from before.
     */
    fun initNavigation(containerId: Int, fragmentManager: FragmentManager, firstLoad: Boolean)

    /** Readies the data the navigation screen shows before its views are made. */
    fun prepareViews()

    /** The guidance of the section shown (absent: the chooser's own). */
    fun setGuidance(guidance: Optional<String>)

    /** The configuration's choice changed: its items show selected, its names in the title. */
    fun refreshSelection()

    /** Shows the items again from their first page when they were loaded anew. */
    fun refreshNavigation()

    /** The prices changed: the items are listed again with them. */
    fun refreshPrice()

    /** The navigation's buttons follow the item shown again. */
    fun refreshButtons()

    /** Where the chooser's navigation stands, as the panel holding it sets it. */
    fun navigationState(): NavigationState

    abstract class NavigationState {
        /** The navigation shows in a panel of tabs (Chooser_Container). */
        var inContainer = false

        /** Takes the navigation back to its first level, for a tab shown anew. */
        abstract fun reset()
    }

    /** The buttons of a chooser's navigation. */
    enum class ChooserButtons {
        BACK,
        SEARCH,
    }

    /** The state of the navigation screen: its search panel and which tab shows. */
    class Display {
        var searchEnabled = false
        var searchActive = false
        var productRangeSelected = false
    }

    /** The chooser's content: its sections, in the order they are shown. */
    class ChooserData {
        val sections: MutableList<ConfiguratorHelper.ChooserSectionData> = ArrayList()

        /** The sections holding each category, by the category's id. */
        val sectionsByCategoryId: MutableMap<Long, List<ConfiguratorHelper.ChooserSectionData>> = HashMap()

        /** True once the sections are loaded. */
        var isReady = false

        /** True while the sections load. */
        var isRefreshing = false

        /** The items were loaded anew: the navigation shows them again from their first page. */
        var needsRefresh = false

        /** The screens the navigation shows, set up by initNavigation. */
        lateinit var navigation: BaseNavigation<ChooserNavigationItem>

        /** What the navigation screen shows around its content. */
        val display = Display()

        /** The chooser's guidance, and the one of the section shown. */
        var originalGuidance: Optional<String> = Optional.absent()
        var sectionGuidance: Optional<String> = Optional.absent()

        /** The names of the items the configuration holds, for the title above the items. */
        var currentSelectionDisplay: Optional<String> = Optional.absent()

        /** The search's criteria and the shade search they run, when the chooser searches. */
        var searchItems: List<SearchItem> = ArrayList()
        var shadeSearch: Optional<ShadeSearch> = Optional.absent()

        /** Whether the next listing animates in (the first after a load). */
        var shouldAnimate = false

        /** The items the content screen lists now. */
        var displayedItems: List<Optionable> = ArrayList()

        /** The configuration the chooser's last load offers items for, whether it found sections or none. */
        var configuration: Configuration? = null

        /** The configuration the chooser offers items for (the first its last load names). */
        fun firstConfiguration(): Configuration = configuration!!

        fun containsCategory(categoryId: Optional<Long>): Boolean =
            categoryId.isPresent && sectionsByCategoryId.containsKey(categoryId.get())
    }
}
