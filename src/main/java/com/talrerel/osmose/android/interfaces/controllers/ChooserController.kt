package com.talrerel.osmose.android.interfaces.controllers

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * The controller of a chooser panel (accessories, shades or themes): holds what its navigation and
 * content screens show.
 */
interface ChooserController {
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

    /** The chooser's content: its sections, in the order they are shown. */
    class ChooserData {
        val sections: MutableList<ConfiguratorHelper.ChooserSectionData> = ArrayList()

        /** The sections holding each category, by the category's id. */
        val sectionsByCategoryId: MutableMap<Long, List<ConfiguratorHelper.ChooserSectionData>> = HashMap()

        /** True once the sections are loaded. */
        var isReady = false

        /** Whether the next listing animates in (the first after a load). */
        var shouldAnimate = false

        /** The items the content screen lists now. */
        var displayedItems: List<Optionable> = ArrayList()

        /** The configuration the chooser offers items for (the first its sections were loaded for). */
        fun firstConfiguration(): Configuration {
            val instanceId = sections.first().chooserConfiguration.partLoadingInfo.configurationInstanceId.first()
            return ServiceLocator.configurator().data().project.getConfiguration(instanceId, false).get()
        }

        fun containsCategory(categoryId: Optional<Long>): Boolean =
            categoryId.isPresent && sectionsByCategoryId.containsKey(categoryId.get())
    }
}
