/*
 * Builds the part chooser's data for the accessories, shades and themes of furniture
 * configurations. A chosen point first becomes a ChooserPreload that holds a PartLoadingInfo and a
 * chooser mode. The configurationFor methods turn that info into numbered ChooserSections. The
 * items and itemCount methods then fetch accessories, shades or themes per section through the
 * data layer and group them into categories, and convertItems packs them into ChooserResults with
 * search items. The selected methods find the current selection per section, which drives section
 * header photos, selected categories and product ranges. Section numbers tie sections, items,
 * selections and search filters together, and most methods need the controller field to be set
 * first.
 */
package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator as Controllers
import com.talrerel.osmose.core.controller.common.SelectionHelper
import com.talrerel.osmose.core.app.modules.ControllerApp.FeatureFlag
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserPreload
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserResults
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.PartLoadingInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.data.loading.LoadingLevel
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.cache.ShadeCache
import com.talrerel.osmose.core.database.cache.manager.CacheManager
import com.talrerel.osmose.core.datalayer.cached.DressingThemeLinkData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemBasic
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemMultiple
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemSeparator
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItemString
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.BasePart
import com.talrerel.osmose.core.model.objects.server.ServerTag
import com.talrerel.osmose.core.model.objects.server.ServerTagBase
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.functions.BiFunction

import java.math.BigDecimal

class ConfiguratorHelperImpl : ConfiguratorHelper {
    /**
     * Supplies the part manager, the chooser view and the final loadItem call. Most methods
     * dereference it with !!, so it must be assigned before they run, or they throw
     * NullPointerException. It is internal, so only code in the same module can set it.
     */
    internal var controller: ConfiguratorControllerImpl? = null

    /**
     * Decides what the chooser offers for a clicked point. Two flags start from the furniture
     * config and are then adjusted by the display type. A point without names becomes a
     * shades-only preload. The old accessory system stores sorted name pairs. The new system
     * checks the target's overridable accessory locations. At the end, the mode is either the
     * shades of an accessory already on the point, BOTH, ACCESSORIES, or a shades-only preload.
     */
    override fun chooserPreload(
        configPoint: PoiEventHandler.PoiDescriptor, configuration: Configuration
    ): ChooserPreload {
        val chooserPreload = initChooserPreload(configuration, configPoint)
        val accessoryConfig = configuration.furniture().accessoryConfig()

        // handle accessories (old & new system)
        var shadesAllowed = configuration.furniture().shadeConfig().isConfigurable
        // Starts as the opposite of accessory configurability. It is only read in the new-system
        // check that looks for an accessory already on the point.
        var accessoriesAllowed = !accessoryConfig.isConfigurable
        // REPLACE and ADD points never offer shades, SHADE points force accessoriesAllowed, and
        // POI_CLASSIC keeps the configured values. Any other display type is rejected.
        when (configPoint.displayType) {
            PoiEventHandler.PoiDisplayType.REPLACE,
            PoiEventHandler.PoiDisplayType.ADD -> {
                shadesAllowed = false
            }
            PoiEventHandler.PoiDisplayType.SHADE -> {
                accessoriesAllowed = true
            }
            PoiEventHandler.PoiDisplayType.POI_CLASSIC -> {}
            else -> throw IllegalArgumentException("Unsupported config point mode : " + configPoint.displayType)
        }
        // Without root or parent names there is no location to place an accessory. A new preload
        // is built from scratch, with mode STRUCTURE_SHADES or ACCESSORY_SHADES depending on the
        // target. The flags computed above play no part in that case.
        if (configPoint.parentNames.isEmpty() || configPoint.rootNames.isEmpty())
            return chooserPreloadForShades(configPoint, configuration)
        // Names are consumed pairwise by index, so both lists must have the same length.
        if (configPoint.rootNames.size != configPoint.parentNames.size) {
            throw IllegalArgumentException(
                "Cannot process location ids and names : different list size"
            )
        }

        // Only the new-system branch sets this. It becomes true when the target has no overridable
        // accessory location.
        var emptyLocationAllow = false
        if (!accessoryConfig.useNewSystem) {
            // Old Accessory Sytem :

            // compute target data
            val targetOldConfigData = ArrayList<Pair<String, String>>()
            // Pairs rootNames[i] with parentNames[i]. For example, roots [b, a] with parents [B,
            // A] give (b,B),(a,A), which the sort below reorders to (a,A),(b,B) by root name.
            for (i in configPoint.rootNames.indices) {
                targetOldConfigData.add(
                    Pair(configPoint.rootNames[i], configPoint.parentNames[i])
                )
            }
            // sort it : data needed by computation !
            targetOldConfigData.sortWith(Comparator { left, right -> left.first.compareTo(right.first) })
            // configurationForAccessories later builds one section per stored pair, numbered in
            // this sorted order.
            chooserPreload.partLoadingInfo.targetOldConfigData.addAll(targetOldConfigData)
        } else {
            // Compute New Shade logic
            chooserPreload.partLoadingInfo.run {
                // Inside run, target and targetObject belong to the partLoadingInfo. Any other
                // target, such as CONFIGURATION, leaves shadesAllowed and emptyLocationAllow
                // unchanged.
                when (target) {
                    PartLoadingInfo.Target.ACCESSORY, PartLoadingInfo.Target.STRUCTURE -> {
                        // initChooserPreload set this to the structure for a root point, or to the
                        // accessory found by instance id otherwise. Both are used through the
                        // Modifiable interface.
                        val modifiable = targetObject as Modifiable
                        val targetsToUse = ObjectUtils.toArray(targetFilteredLocationsForCompatibility())
                        val overridableTargets = modifiable.overridableTargets<AssemblyLocation>(
                            Modifiable.ModifiableType.ACCESSORIES, *targetsToUse
                        )

                        // Shades stay allowed only if the point can carry them. With no
                        // overridable location, a point that also has no filtered location counts
                        // as generic and keeps shades; otherwise one of its filtered locations
                        // must allow the shade panel. With overridable locations, one of those
                        // must allow it.
                        if (shadesAllowed) {
                            shadesAllowed =
                                if (overridableTargets.isEmpty()) {
                                    // No Overridable location : neighbour
                                    val filteredTargets = modifiable.filteredTargets<AssemblyLocation>(
                                        Modifiable.ModifiableType.ACCESSORIES, *targetsToUse
                                    )
                                    if (filteredTargets.isEmpty()) { // most generic loading point.
                                        true
                                    } else { // check if we are on a shade-compatible point.
                                        filteredTargets.any { it.allowShadePanel() }
                                    }
                                } else {
                                    // overridable point : shades only where a location allows the shade panel.
                                    overridableTargets.any { it.allowShadePanel() }
                                }
                        }

                        // No overridable location means an accessory may go on an empty location.
                        // This lets the accessory-shades check below run even when
                        // accessoriesAllowed is false.
                        emptyLocationAllow = overridableTargets.isEmpty()
                    }
                    else -> false
                }
            }
        }

        if (accessoryConfig.isConfigurable) {
            // All three must hold: the new system is in use, shades survived the checks, and
            // either the location is empty or accessories are allowed. Only then can an accessory
            // already sitting on the point switch the chooser to that accessory's shades.
            if (accessoryConfig.useNewSystem && shadesAllowed && (emptyLocationAllow || accessoriesAllowed)) {
                // it's the best place to check if we have an accessory :
                val accessories = configuration.accessoriesOnLocation(
                    chooserPreload.partLoadingInfo.targetInstanceId,
                    chooserPreload.partLoadingInfo.targetFilteredLocations
                )
                // When several accessories share the location, only the first one returned is
                // used.
                val accessoryOnSamePoint =
                    if (accessories.isEmpty()) Optional.absent<Accessory>() else Optional.of(accessories[0])
                if (accessoryOnSamePoint.isPresent) {
                    chooserPreload.chooserMode = ChooserPreload.PartChooserMode.ACCESSORY_SHADES
                    // Replaces the loading info with one aimed at the accessory itself, in SHADE
                    // mode. It keeps the first configuration instance id, which initChooserPreload
                    // took from the point's rootId.
                    chooserPreload.partLoadingInfo = loadingInfoForShadesOfAccessory(
                        accessoryOnSamePoint.get(), chooserPreload.partLoadingInfo.configurationInstanceId[0]
                    )
                    return chooserPreload
                }
            }
            // Accessories are configurable. BOTH also offers shades when they passed every check
            // above.
            chooserPreload.chooserMode =
                if (shadesAllowed) ChooserPreload.PartChooserMode.BOTH
                else ChooserPreload.PartChooserMode.ACCESSORIES
        } else {
            // Accessories are not configurable. The result is a fresh shades-only preload when
            // shades are allowed, otherwise the ACCESSORIES mode is kept.
            if (shadesAllowed) return chooserPreloadForShades(configPoint, configuration)
            chooserPreload.chooserMode = ChooserPreload.PartChooserMode.ACCESSORIES
        }
        return chooserPreload
    }

    /**
     * Starts again from initChooserPreload, so nothing set on the caller's preload, such as
     * old-system name pairs, is carried over.
     */
    private fun chooserPreloadForShades(
        configPoint: PoiEventHandler.PoiDescriptor, configuration: Configuration
    ): ChooserPreload {
        val chooserPreload = initChooserPreload(configuration, configPoint)
        chooserPreload.chooserMode =
            if (chooserPreload.partLoadingInfo.target == PartLoadingInfo.Target.STRUCTURE) {
                ChooserPreload.PartChooserMode.STRUCTURE_SHADES
            } else {
                ChooserPreload.PartChooserMode.ACCESSORY_SHADES
            }
        return chooserPreload
    }

    /**
     * Common base of every point-driven preload. The mode, ids, anchor and filtered locations come
     * straight from the descriptor, and the target kind follows from the object id.
     */
    private fun initChooserPreload(
        configuration: Configuration, configPoint: PoiEventHandler.PoiDescriptor
    ): ChooserPreload {
        val chooserPreload = ChooserPreload()
        chooserPreload.partLoadingInfo.mode = configPoint.displayType
        chooserPreload.partLoadingInfo.targetInstanceId = configPoint.objectId

        // An objectId of -1 marks the root structure; any other value names an accessory instance.
        val isRoot = chooserPreload.partLoadingInfo.targetInstanceId == -1L
        val structure = configuration.structure()
        val accessory =
            configuration.accessoryForInstanceId(chooserPreload.partLoadingInfo.targetInstanceId)
                .orNull()
        chooserPreload.partLoadingInfo.configurationInstanceId = mutableListOf(configPoint.rootId)
        chooserPreload.partLoadingInfo.targetObject = if (isRoot) structure else accessory
        // The accessory's location level, or 0 when no accessory, relationship or location is
        // found. The old accessory system places new parts one level deeper than this.
        chooserPreload.partLoadingInfo.targetLevel =
            accessory?.relationship()?.location()?.level ?: 0L
        chooserPreload.partLoadingInfo.target =
            if (isRoot) PartLoadingInfo.Target.STRUCTURE else PartLoadingInfo.Target.ACCESSORY

        // Built from the anchor id and the root names. The new-system checks pass these locations
        // to overridableTargets and filteredTargets through
        // targetFilteredLocationsForCompatibility.
        chooserPreload.partLoadingInfo.targetFilteredLocations.addAll(
            PartInstance.PartTarget.from(configPoint.incrementalAnchorID, configPoint.rootNames)
        )
        chooserPreload.partLoadingInfo.incrementalAnchorId = configPoint.incrementalAnchorID
        return chooserPreload
    }

    /**
     * The theme preload covers every selected configuration of the project rather than one point.
     * It has no target object, so the location checks of chooserPreload never apply to it.
     */
    override fun chooserConfigurationForTheme(): ChooserPreload {
        val preload = ChooserPreload()
        preload.partLoadingInfo.mode = PoiEventHandler.PoiDisplayType.POI_CLASSIC
        preload.partLoadingInfo.target = PartLoadingInfo.Target.CONFIGURATION
        // Fails fast with NullPointerException when no controller is set, even though only the
        // project state is read afterwards.
        controller!!
        val configurations = ProjectState.selectedConfigurations()
        preload.partLoadingInfo.configurationInstanceId =
            configurations.mapTo(ArrayList()) { it.instanceId() }
        preload.chooserMode = ChooserPreload.PartChooserMode.THEMES
        return preload
    }

    /**
     * Used by chooserPreload when an accessory already sits on the chosen point. The target
     * instance id is the accessory's relationship id, and the level comes from its relationship's
     * location.
     */
    override fun loadingInfoForShadesOfAccessory(
        targetAccessory: Accessory,
        configurationInstanceId: Long
    ): PartLoadingInfo {
        val loadingInfo = PartLoadingInfo()
        loadingInfo.mode = PoiEventHandler.PoiDisplayType.SHADE
        loadingInfo.target = PartLoadingInfo.Target.ACCESSORY
        loadingInfo.targetObject = targetAccessory
        loadingInfo.targetLevel = targetAccessory.relationship().location().level
        loadingInfo.targetInstanceId = targetAccessory.relationship().id()
        loadingInfo.configurationInstanceId = mutableListOf(configurationInstanceId)
        return loadingInfo
    }

    /**
     * Applies a chosen item to one configuration, then hands it to the controller with the ids and
     * instances the new accessory replaces. For an accessory, every instance in the given sections
     * except the part's own relationship is collected. When applyPart returned true, the theme's
     * accessory target for each such instance is cleared first. A shade is applied to the theme
     * instance and replaces nothing. A theme goes straight to the controller with empty lists.
     */
    override fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configuration: Configuration
    ) {
        // Stays empty unless the item is an accessory, so shades and themes pass two empty lists
        // to the controller.
        var linkedData: Pair<List<Long>, List<PartInstance>> = Pair(emptyList(), emptyList())

        val furniture = configuration.furniture()
        // The selection is recorded on the furniture before any type check, so it is recorded even
        // when an unsupported type is then rejected.
        SelectionHelper.onItemSelected(furniture, item)

        when (item.type()) {
            PartChooserItem.PartChooserItemType.PART_ITEM -> {
                when (item.part().partType()) {
                    ModelType.accessory -> {
                        val modifyChoice =
                            configuration.assemblyThemeInstance().applyPart(item.part())
                        val instanceToDelete = ArrayList<Long>()
                        val instances = ArrayList<PartInstance>()
                        locations.forEach { section ->
                            section.instances.forEach { instance ->
                                if (item.part().relationship() != instance) {
                                    if (modifyChoice) {
                                        configuration.assemblyThemeInstance().clearTarget(
                                            Modifiable.ModifiableType.ACCESSORIES, instance
                                        )
                                    }
                                    // The id queued for deletion is the instance's compatibility
                                    // target id. The two lists grow together, so their indices
                                    // stay aligned.
                                    instanceToDelete.add(instance.compatibility().targetId)
                                    instances.add(instance)
                                }
                            }
                        }
                        linkedData = Pair(instanceToDelete, instances)
                    }
                    ModelType.shade -> {
                        configuration.themeInstance().applyPart(item.part())
                    }
                    else -> {
                        throw IllegalArgumentException("Unsupported part type " + item.part().partType())
                    }
                }
                controller!!.loadItem(
                    configuration.instanceId(), item, linkedData.first, linkedData.second
                )
            }
            PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                controller!!.loadItem(
                    configuration.instanceId(), item, linkedData.first, linkedData.second
                )
            }
            else -> {
                throw IllegalArgumentException("Unsupported item type " + item.type())
            }
        }
    }

    /**
     * Select in batch by applying the same item to multiple configurations
     */
    override fun loadItem(
        item: PartChooserItem, locations: List<ChooserSection>,
        configurations: List<Configuration>
    ) {
        // Each configuration goes through the single-configuration loadItem in list order, so the
        // controller is called once per configuration.
        configurations.forEach { loadItem(item, locations, it) }
    }

    override fun onItemReSelected(item: PartChooserItem) {
        // Picking the item that is already selected changes no data; only the chooser view is
        // refreshed.
        controller!!.chooser.refresh()
    }

    /**
     * Turns loading info into accessory sections. In the new system, each overridable accessory
     * location of the target becomes one section filled with that location's part instances. In
     * the old system, each stored name pair becomes one section placed one level below the target.
     * The returned Maybe always holds a value, and an unsupported target throws at call time
     * rather than through the Maybe.
     */
    override fun configurationForAccessories(
        info: PartLoadingInfo, configuration: Configuration
    ): Maybe<ChooserConfiguration> {
        return if (configuration.furniture().accessoryConfig().useNewSystem) {
            // The furniture's assembly id must be present, since get() throws otherwise. It is
            // passed to every location as the base of its part instances.
            val nextLocation = configuration.furniture().assemblyId().get()

            when (info.target) {
                PartLoadingInfo.Target.ACCESSORY, PartLoadingInfo.Target.STRUCTURE -> {
                    val targets = ArrayList<AssemblyLocation>()
                    targets.addAll(
                        (info.targetObject as Modifiable).overridableTargets(
                            Modifiable.ModifiableType.ACCESSORIES,
                            *ObjectUtils.toArray(info.targetFilteredLocationsForCompatibility())
                        )
                    )
                    // Links each overridable location to the filtered targets that match it. The
                    // result is looked up per location when that location's part instances are
                    // built.
                    val targetLocation = AssemblyLocation.filterOverridableTargets(
                        targets, info.targetFilteredLocations
                    )

                    // Sections are numbered from 0 in the order of the overridable locations.
                    // Accessory sections pass false as the last argument, while shade sections
                    // pass true.
                    Flowable.create<ChooserSection>(
                        { emitter ->
                            // one section per overridable location
                            var sectionNumber = 0
                            for (location in targets) {
                                emitter.onNext(
                                    ChooserSection(
                                        sectionNumber++,
                                        location.partInstances(
                                            nextLocation, info.targetInstanceId,
                                            targetLocation[location], configuration
                                        ),
                                        location.name(configuration, info.targetAsAccessory()),
                                        Optional.absent(),
                                        false
                                    )
                                )
                            }
                            emitter.onComplete()
                        }, BackpressureStrategy.BUFFER
                    ).toList()
                        .map { chooserSections ->
                            ChooserConfiguration.from(ConfigurationType.ACCESSORIES, info, chooserSections)
                        }
                        .toMaybe()
                }
                else -> throw IllegalArgumentException("Unsuported target type : " + info.target)
            }
        } else {
            // Old Accessories
            val sections = ArrayList<ChooserSection>()
            // Numbers follow the sorted order of targetOldConfigData built in chooserPreload.
            var sectionsNumber = 0
            // In each name pair, the root name becomes the part target and the parent name becomes
            // the section's name. The location sits at targetLevel + 1 under the target instance,
            // and each section holds one partial old-system instance.
            info.targetOldConfigData.forEach { target ->
                val partLocation = PartInstance.PartLocation(
                    info.targetLevel + 1L, info.targetInstanceId,
                    PartInstance.PartTarget.fromAsList(info.incrementalAnchorId, target.first)
                )
                sections.add(
                    ChooserSection(
                        sectionsNumber++, mutableListOf(
                            PartInstance.oldAccessorySystemPartial(partLocation)
                        ), target.second, Optional.absent(), false
                    )
                )
            }
            Maybe.just(ChooserConfiguration.from(ConfigurationType.ACCESSORIES, info, sections))
        }
    }

    /**
     * Pairs each section with the accessories the data layer returns for it. Each pair becomes one
     * ItemToConvert with a single flat category of items numbered like the section. Accessories
     * get no search items, so the search provider returns an empty list.
     */
    override fun itemsAsAccessories(
        chooserConfiguration: ChooserConfiguration, configuration: Configuration
    ): Single<ChooserResults> {
        // cache() lets both inputs of the zip below share one subscription to the section list.
        val sectionObservable = Flowable.fromIterable(chooserConfiguration.sections).cache()
        // concatMap keeps the accessory lists in section order, so zipWith pairs the n-th section
        // with the n-th list.
        val filteredItems = sectionObservable.zipWith(
            sectionObservable.concatMap { section ->
                DataLayer.accessories().accessoriesFor(configuration, section)
            },
            BiFunction { section: ChooserSection, accessories: List<Accessory> ->
                Pair(section, accessories)
            }
        ).toList()
            .flatMapPublisher { result ->
                val itemsToConvert = ArrayList<ItemToConvert>()
                result.forEach { pair ->
                    val itemToConvert = ItemToConvert()
                    itemToConvert.section = Optional.of(pair.first)
                    val category = ChooserCategoryData()
                    pair.second.forEach { accessory ->
                        category.add(PartChooserItem(pair.first.sectionNumber, accessory))
                    }
                    itemToConvert.items.add(category)
                    itemsToConvert.add(itemToConvert)
                }
                Flowable.fromIterable(itemsToConvert)
            }

        return convertItems(chooserConfiguration, filteredItems) { mutableListOf() }
    }

    /**
     * Packs every ItemToConvert into ChooserResults. Each item with categories becomes one
     * ChooserSectionData with a flattened root category, and the product-range flag and product
     * ranges are refreshed as items are added. The instances of all sections go to searchProvider,
     * which builds the search items.
     */
    private fun convertItems(
        chooserConfiguration: ChooserConfiguration,
        filteredItems: Flowable<ItemToConvert>,
        searchProvider: (List<PartInstance>) -> List<SearchItem>
    ): Single<ChooserResults> {
        return filteredItems.toList().map { items ->
            val chooserSections = ArrayList<ChooserSectionData>()
            val partInstances = ArrayList<PartInstance>()
            for (item in items) {
                if (item.items.isNotEmpty()) {
                    // skip the levels holding a single category
                    while (item.items.size == 1 && item.items[0].hasSubCategories()) {
                        item.items = item.items[0].subCategories.toMutableList()
                    }
                    // A single top category is used as it is. A single non-top category is
                    // replaced by a new root that holds its items. Several categories are wrapped
                    // under a new root, and an empty list gives an empty root.
                    val rootCategory: ChooserCategoryData
                    if (item.items.isNotEmpty()) {
                        if (item.items.size == 1) {
                            if (item.items[0].isTopCategory) {
                                rootCategory = item.items[0]
                            } else {
                                rootCategory = ChooserCategoryData()
                                rootCategory.addAll(item.items[0].items)
                            }
                        } else {
                            rootCategory = ChooserCategoryData()
                            for (category in item.items) {
                                rootCategory.add(category)
                            }
                        }
                    } else {
                        rootCategory = ChooserCategoryData()
                    }
                    chooserSections.add(ChooserSectionData(chooserConfiguration, item.section, rootCategory))
                }
                // Product ranges show only when the setting is on and some section's content has
                // subcategories. The flag is rewritten on every section built so far after each
                // item, so the last pass covers all sections.
                val productRangeEnabled = DataLayer.configuration().settings().displayShadeProductRange &&
                        chooserSections.any { it.content.hasSubCategories() }
                chooserSections.forEach { it.isProductRangeEnabled = productRangeEnabled }
                // Recomputes each section's product range from the current selection. The returned
                // change flag is not needed here.
                updateProductRangeOfSections(chooserSections)
                // Items without a section, such as the single theme item, give no instances to the
                // search provider.
                if (item.section.isPresent) {
                    partInstances.addAll(item.section.get().instances)
                }
            }
            // searchProvider runs once, after all items, with the instances of every section.
            ChooserResults(chooserSections, searchProvider(partInstances))
        }
    }

    /**
     * Maps each section number to the category ids of the shade items in it; non-shade items are
     * ignored. A shade with no category adds -2. With includeParents, every ancestor id is added
     * too. For example, a shade in section 1 with category 7, whose parent is 3, gives {1: {7,
     * 3}}, or {1: {7}} without parents.
     */
    private fun allCategoriesOf(
        items: List<PartChooserItem>,
        includeParents: Boolean
    ): MutableMap<Int, MutableSet<Long>> {
        val map = LinkedHashMap<Int, MutableSet<Long>>()
        items.forEach { shadeItem ->
            if (shadeItem.type() == PartChooserItem.PartChooserItemType.PART_ITEM &&
                shadeItem.part().partType() == ModelType.shade
            ) {
                val shadesOfTheSection =
                    map.getOrPut(shadeItem.sectionNumber().toInt()) { mutableSetOf() }
                val shade = shadeItem.part() as Shade
                if (shade.shadeCategories().isEmpty()) {
                    // -2 stands for a shade without any category and is kept apart from -1, the
                    // key itemsAsShades gives its default category.
                    shadesOfTheSection.add(-2L)
                } else {
                    shade.shadeCategories().forEach { category ->
                        shadesOfTheSection.add(category.id())
                        if (includeParents) {
                            var parent = category.parent()
                            while (parent.isPresent) {
                                shadesOfTheSection.add(parent.get().id())
                                parent = parent.get().parent()
                            }
                        }
                    }
                }
            }
        }
        return map
    }

    /**
     * Returns every item of the section whose part or theme has the given id. Several items can
     * match, because a shade is listed once under each of its categories. Items without a type are
     * skipped.
     */
    private fun findSelectedItem(sectionData: ChooserSectionData, itemId: Long): MutableList<PartChooserItem> {
        val parts = ArrayList<PartChooserItem>()
        sectionData.allItems.forEach { item ->
            when (item.type() ?: return@forEach) {
                PartChooserItem.PartChooserItemType.PART_ITEM -> {
                    if (item.part().id() == itemId) {
                        parts.add(item)
                    }
                }
                PartChooserItem.PartChooserItemType.THEME_ITEM -> {
                    if (item.theme().id() == itemId) {
                        parts.add(item)
                    }
                }
                else -> {}
            }
        }
        return parts
    }

    /**
     * Indexes section data by section number. Data without a section is stored under 0, and a
     * later entry with the same number replaces the earlier one.
     */
    private fun sectionsDataByNumber(sections: List<ChooserSectionData>): MutableMap<Int, ChooserSectionData> {
        val data = LinkedHashMap<Int, ChooserSectionData>()
        sections.forEach { section ->
            if (section.section.isPresent) {
                data[section.section.get().sectionNumber] = section
            } else {
                data[0] = section
            }
        }
        return data
    }

    /**
     * Without section data, a selected accessory is returned as a newly built item rather than one
     * taken from the displayed sections.
     */
    private fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration, configuration: Configuration
    ): List<PartChooserItem> = selectedAccessories(chooserConfiguration, configuration, emptyList())

    /**
     * Returns the items of at most one selected accessory. Sections are scanned in order, and the
     * first instance with a selected accessory ends the scan. When section data exists for that
     * section, the matching displayed items are returned, possibly several. Otherwise a new item
     * is built from the part.
     */
    override fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): List<PartChooserItem> {
        val items = ArrayList<PartChooserItem>()
        val sectionsData = sectionsDataByNumber(chooserSections)
        var accessory = Optional.absent<FurniturePart>()
        for (section in chooserConfiguration.sections) {
            for (instance in section.instances) {
                accessory = controller!!.partManager.selectedPart(
                    configuration.instanceId(), instance, ModelType.accessory, true
                )
                if (!accessory.isPresent) {
                    continue
                }
                val sectionData = sectionsData[section.sectionNumber]
                if (sectionData == null) {
                    // The cast expects the selected part to be a BasePart.
                    items.add(PartChooserItem(section.sectionNumber, accessory.get() as BasePart))
                } else {
                    items.addAll(findSelectedItem(sectionData, accessory.get().id()))
                }
                // Stops at the first instance with a selection; the check after the inner loop
                // then returns, so later sections are never read.
                break
            }
            if (accessory.isPresent) {
                return items
            }
        }
        return items
    }

    /**
     * Builds the shade search panel. The tags of the given shades are read from the shade cache,
     * kept only for the furniture's catalog and deduplicated. They are then split into simple tags
     * and groups of tags sharing a category. After sorting, each becomes a search item followed by
     * a separator, and a free-text item ends the list. Each item's selection is restored from the
     * current shade search by its position.
     */
    fun searchItemsForShades(
        configuration: Configuration, partLoadingInfo: PartLoadingInfo, shadeIds: Set<Long>
    ): List<SearchItem> {
        val simpleTags = ArrayList<ServerTagBase>()
        val categorized = HashMap<String, ServerTag.ServerTags>()
        val catalog = configuration.furniture().catalog()
        val shadeCache = Database.cache().getCache(CacheManager.Cache.SHADES) as ShadeCache
        val tags = shadeIds.flatMap { shadeCache.tagsOf(it) }.filter { it.catalog() == catalog }.distinct()
        tags.forEach { item ->
            if (item.isCategorized) {
                // Categorized tags that share a category or name are gathered into one ServerTags
                // group; the first such tag creates the group.
                categorized[item.categoryOrName()]?.also { it.add(item) }
                    ?: categorized.put(item.categoryOrName(), ServerTag.ServerTags(item))
            } else {
                simpleTags.add(item)
            }
        }

        val shadeSearch = controller!!.partManager.shadeSearch(partLoadingInfo)

        val tagsToAdd = ArrayList<ServerTagBase>()
        tagsToAdd.addAll(simpleTags)
        tagsToAdd.addAll(categorized.values)
        // Uses the natural order of ServerTagBase, so single tags and groups are sorted together.
        tagsToAdd.sort()
        val tagItems = ArrayList<SearchItem>()
        val labelAll = Model.instance().text(Strings.SEARCH_ITEM_ALL)
        // Numbers every item, including separators and the choices of a group. The same number is
        // used to restore each item's selection.
        var position = 0L
        tagsToAdd.forEach { item ->
            when (item.type()) {
                ServerTagBase.ServerTagType.CATEGORIZED -> {
                    val mutableTags = item as ServerTag.ServerTags
                    val searchItemMultiple =
                        SearchItemMultiple(
                            configuration.furniture().catalog(),
                            labelAll,
                            mutableTags.category(),
                            (position++).toInt()
                        )
                    searchItemMultiple.addChoices(mutableTags.tags())
                    // For example, a group taking position 0 with 3 choices reserves 1 to 3 for
                    // them. Its separator then gets 4, and the next item starts at 5.
                    position += searchItemMultiple.subItems().size
                    searchItemMultiple.loadSelection(
                        shadeSearch.selectedTagIdsForGroup(searchItemMultiple.position)
                    )
                    tagItems.add(searchItemMultiple)
                    tagItems.add(SearchItemSeparator(position++))
                }
                ServerTagBase.ServerTagType.SIMPLE -> {
                    // A simple tag takes one position and its separator the next.
                    val searchItemBasic = SearchItemBasic(item as ServerTag, position++)
                    searchItemBasic.loadSelection(
                        shadeSearch.selectedTagIdsForGroup(searchItemBasic.position)
                    )
                    tagItems.add(searchItemBasic)
                    tagItems.add(SearchItemSeparator(position++))
                }
                else -> throw IllegalArgumentException("Unsupported tag type : " + item.type())
            }
        }
        // The free-text item takes the position after the last separator, has no separator of its
        // own, and is filled with the current search string.
        val searchItemString = SearchItemString(
            ModelConfiguration.capitalizedWithColon(Strings.SEARCH_STRING_LABEL), position
        )
        searchItemString.setValue(shadeSearch.currentSearchString())
        tagItems.add(searchItemString)
        return tagItems
    }

    /**
     * Builds one shade section per overridable SHADES zone of the target. The Maybe is empty when
     * the furniture has no dressing id. In SHADE mode the zones are narrowed by the target's
     * filtered locations; other modes query with no model group ids. The zone guidance of the
     * parent location, when present, is passed along with the configuration.
     */
    override fun configurationForShades(
        info: PartLoadingInfo, configuration: Configuration
    ): Maybe<ChooserConfiguration> {
        val furnitureId = configuration.furniture().getDressingId()
        if (!furnitureId.isPresent) {
            return Maybe.empty()
        }
        val dressingId = configuration.furniture().getDressingId().get()

        return when (info.target) {
            PartLoadingInfo.Target.ACCESSORY, PartLoadingInfo.Target.STRUCTURE -> {
                val modelGroupIds: Array<String> = if (info.mode == PoiEventHandler.PoiDisplayType.SHADE)
                    ObjectUtils.toArray(info.targetFilteredLocationsForCompatibility())
                else arrayOf()

                val results = ArrayList<Zone>()
                results.addAll(
                    (info.targetObject as Modifiable).overridableTargets(
                        Modifiable.ModifiableType.SHADES, *modelGroupIds
                    )
                )
                // Links each zone to its matching filtered targets. Each zone's entry is passed to
                // partInstances together with the dressing id.
                val targetZones = Zone.filterOverridableTargets(results, info.targetFilteredLocations)
                val parentLocation = (info.targetObject as Modifiable).parentLocation()
                val zonesGuidance: String? =
                    if (parentLocation.isPresent) parentLocation.get().zonesGuidance().orNull() else null

                Flowable.create<ChooserSection>(
                    { emitter ->
                        // one section per overridable zone
                        var sectionNumber = 0
                        // Sections are numbered from 0 in zone order. Shade items, selections and
                        // the search's section filter all refer to sections by this number.
                        for (zone in results) {
                            emitter.onNext(
                                ChooserSection(
                                    sectionNumber++,
                                    zone.partInstances(
                                        dressingId, info.targetInstanceId,
                                        targetZones[zone], configuration
                                    ),
                                    zone.name(configuration, info.targetAsAccessory()),
                                    Optional.absent(),
                                    true
                                )
                            )
                        }
                        emitter.onComplete()
                    }, BackpressureStrategy.BUFFER
                ).toList()
                    .map { chooserSections ->
                        ChooserConfiguration.from(
                            ConfigurationType.SHADES, info, chooserSections, zonesGuidance
                        )
                    }
                    .toMaybe()
            }
            else -> throw IllegalArgumentException("Cannot load shades for the given target : " + info.target)
        }
    }

    /**
     * Sums the shade counts of the sections that pass the shade search's section filter. With no
     * sections the result is 0 and the search is never read. flatMapSingle may finish counts in
     * any order, which does not change the sum.
     */
    override fun itemCountAsShades(
        chooserConfiguration: ChooserConfiguration, configuration: Configuration
    ): Single<Long> {
        if (chooserConfiguration.sections.isEmpty()) return Single.just(0L)
        val shadeSearch = controller!!.partManager
            .shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
        val locationDataObservable = Flowable.fromIterable<ChooserSection>(chooserConfiguration.sections)
            .filter { shadeSearch.matchesSection(it.sectionNumber.toLong()) }
        return locationDataObservable
            .flatMapSingle { section -> DataLayer.shadeData().count(configuration, section, shadeSearch) }
            .reduce(0L) { first, second -> first + second }
    }

    override fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean
    ): Single<ChooserResults> {
        // With search disabled, the empty search output is used for section filtering, shade
        // lookup and the category filter instead of the controller's search.
        val shadeSearch = if (isSearchEnabled) {
            controller!!.partManager.shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
        } else {
            ShadeSearch.ShadeSearchOutput.empty()
        }
        // Filtered sections are cached so the zip below and concatMap share them. concatMap keeps
        // the shade lists in section order, so the n-th list pairs with the n-th section.
        val locationDataObservable = Flowable.fromIterable(chooserConfiguration.sections)
            .filter { shadeSearch.matchesSection(it.sectionNumber.toLong()) }
            .cache()
        val shadesObservable = locationDataObservable.concatMap { section ->
            DataLayer.shadeData().shadesFor(configuration, section, shadeSearch, surfaceToFill)
        }
        // Rooms always show shades without a price; other configurations show them unless the
        // HIDE_THEME_WITHOUT_PRICE flag is on.
        val showWithoutPrice = if (!configuration.isRoom()) {
            val hideThemesWithoutPricing =
                Controllers.controllerApp().isFeatureEnabled(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)
            !hideThemesWithoutPricing
        } else true
        val filteredItems = locationDataObservable.zipWith(
            shadesObservable,
            BiFunction { section: ChooserSection, shades: List<Shade> -> Pair(section, shades) }
        ).toList()
            .flatMapPublisher { result ->
                val allShades = ArrayList<Shade>()
                for (pair in result) {
                    allShades.addAll(pair.second)
                }
                // All shades of all sections are loaded at LoadingLevel.ALL in one call before
                // their categories and prices are read below.
                DataLayer.shadeData().load(allShades, LoadingLevel.ALL, false)
                val itemsToConvert = ArrayList<ItemToConvert>()
                for (pair in result) {
                    val section = pair.first
                    val sectionShades = pair.second
                    val itemToConvert = ItemToConvert()
                    itemToConvert.section = Optional.of(section)
                    // Per section: shades without a category go to otherCategory under key -1.
                    // allCategories holds every category met, leafCategories those a shade lists
                    // directly, and topCategories those without a parent.
                    var otherCategory: ChooserCategoryData? = null
                    val allCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    val leafCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    val topCategories = LinkedHashMap<Long, ChooserCategoryData>()
                    for (shade in sectionShades) {
                        // A shade without a price is dropped only when showWithoutPrice is false.
                        if (showWithoutPrice || shade.priceForPreparation() != BigDecimal.ZERO) {
                            // Categories are used only when the global display setting is on and
                            // the shade has at least one; otherwise the shade goes to the default
                            // category.
                            val useCategories = ModelConfiguration.displayShadeCategoriesInChoosers &&
                                    shade.shadeCategories().isNotEmpty()
                            if (useCategories) {
                                for (shadeCategory in shade.shadeCategories()) {
                                    // processCategory registers the category and all its ancestors
                                    // first, so the leaf lookup below finds an entry for each
                                    // category of the shade.
                                    processCategory(shadeCategory, false, allCategories, leafCategories, topCategories)
                                }
                            } else {
                                if (otherCategory == null) {
                                    otherCategory = ChooserCategoryData(
                                        Model.instance().text(Strings.PART_CHOOSER_DEFAULT_CATEGORY)
                                    )
                                }
                                allCategories[-1L] = otherCategory
                                leafCategories[-1L] = otherCategory
                                topCategories[-1L] = otherCategory
                            }
                            if (useCategories) {
                                for (shadeCategory in shade.shadeCategories()) {
                                    // A shade with several categories is added once to each of
                                    // them, so it can appear several times in one section.
                                    leafCategories[shadeCategory.id()]!!.add(
                                        PartChooserItem(section.sectionNumber, shade)
                                    )
                                }
                            } else {
                                leafCategories[-1L]!!.add(PartChooserItem(section.sectionNumber, shade))
                            }
                        }
                    }
                    // Only top categories are passed on, since the others are reached through
                    // their parents. filterShades may narrow them to the selected shade category.
                    itemToConvert.items.addAll(filterShades(topCategories))
                    itemsToConvert.add(itemToConvert)
                }
                Flowable.fromIterable(itemsToConvert)
            }

        // Gathers the shade ids of every section's instances, deduplicated in first-seen order, to
        // build the tag search panel.
        return convertItems(chooserConfiguration, filteredItems) { partInstances ->
            val shadeIds = LinkedHashSet<Long>()
            for (instance in partInstances) {
                shadeIds.addAll(DataLayer.shadeData().shadeIdsFor(configuration, instance))
            }
            searchItemsForShades(configuration, chooserConfiguration.partLoadingInfo, shadeIds)
        }.map { chooserResult ->
            val selectedParts: Collection<PartChooserItem> =
                selectedShades(chooserConfiguration, configuration, chooserResult.sectionData)
            // show the photo of the selected part in the header of its section
            val selectedPartsBySection = LinkedHashMap<Long, FurniturePart>()
            for (selectedItem in selectedParts) {
                selectedPartsBySection[selectedItem.sectionNumber()] = selectedItem.part()
            }
            for (section in chooserResult.sectionData) {
                if (section.header.isPresent) {
                    val header = section.header.get()
                    val part = selectedPartsBySection[header.sectionNumber()]
                    header.setPhoto(if (part == null) Optional.absent() else part.photo())
                }
            }
            // Uses the search's category ids, or the single id -1 when the search has no
            // categories.
            chooserResult.categoryFilter = if (shadeSearch.hasCategories(false)) {
                shadeSearch.categoryIds(false)
            } else {
                listOf(-1L)
            }
            chooserResult
        }
    }

    /**
     * Registers a shade category and, recursively, its ancestors, adds each one to its parent's
     * children, and returns its data. A known category is returned at once; a direct call still
     * marks it as a leaf. For example, category 7 with parent 3 and no grandparent: 7 is created
     * and marked as a leaf, 3 is created as a parent without being a leaf, 3 becomes top, and 7 is
     * added to 3.
     */
    private fun processCategory(
        shadeCategory: ShadeCategory,
        isParent: Boolean,
        allCategories: MutableMap<Long, ChooserCategoryData>,
        leafCategories: MutableMap<Long, ChooserCategoryData>,
        topCategories: MutableMap<Long, ChooserCategoryData>
    ): ChooserCategoryData {
        allCategories[shadeCategory.id()]?.let {
            if (!isParent) {
                leafCategories[shadeCategory.id()] = it
            }
            // Returning early keeps a category from being added to its parent a second time.
            return it
        }
        val chooserCategory = ChooserCategoryData(shadeCategory)
        allCategories[shadeCategory.id()] = chooserCategory

        // A category reached only as a parent is not marked as a leaf; it becomes one once a
        // shade lists it directly.
        if (!isParent) {
            leafCategories[shadeCategory.id()] = chooserCategory
        }
        shadeCategory.parent().apply {
            if (isPresent) {
                processCategory(get(), true, allCategories, leafCategories, topCategories).add(
                    chooserCategory
                )
            } else {
                topCategories[shadeCategory.id()] = chooserCategory
            }
        }

        return chooserCategory
    }

    /**
     * Unlike selectedAccessories, every instance of every section is checked, so one selected
     * shade per instance can be returned. With section data for the section, the matching
     * displayed items are returned; otherwise a new item is built from the part.
     */
    override fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): MutableList<PartChooserItem> {
        val items = ArrayList<PartChooserItem>()
        val sectionsData = sectionsDataByNumber(chooserSections)
        for (section in chooserConfiguration.sections) {
            for (instance in section.instances) {
                val shade = controller!!.partManager.selectedPart(
                    configuration.instanceId(), instance, ModelType.shade, true
                )
                if (shade.isPresent) {
                    val sectionData = sectionsData[section.sectionNumber]
                    if (sectionData == null) {
                        items.add(PartChooserItem(section.sectionNumber, shade.get() as BasePart))
                        continue
                    }
                    items.addAll(findSelectedItem(sectionData, shade.get().id()))
                }
            }
        }
        return items
    }

    /**
     * Returns the displayed categories of one section that contain its selected shades, ancestors
     * included. The selected shades come from the caller when given. Otherwise they are looked up
     * in the first configuration of the section's loading info. No section, no configuration id,
     * or no matching configuration gives an empty list.
     */
    override fun selectedShadeCategories(
        precomputedSelectedShades: Optional<List<out PartChooserItem>>,
        section: ChooserSectionData
    ): List<ChooserCategoryData> {
        if (!section.section.isPresent) return emptyList()
        val sectionTree = section.section.get()
        val chooserCategoryData = ArrayList<ChooserCategoryData>()

        val selectedShades: MutableList<out PartChooserItem> =
            if (precomputedSelectedShades.isPresent) {
                // Copied into a mutable list so the filtering below never changes the caller's
                // list.
                precomputedSelectedShades.get().toMutableList()
            } else {
                val itemIDs = section.chooserConfiguration.partLoadingInfo.configurationInstanceId
                if (itemIDs.isEmpty()) return emptyList()
                val optConfig = controller!!.partManager.configurations.byInstanceId(itemIDs[0])
                if (!optConfig.isPresent) return emptyList()
                selectedShades(section.chooserConfiguration, optConfig.get(), listOf(section))
            }
        // keep only the parts of this section
        val iterator = selectedShades.iterator()
        // Keeps only items numbered like this section, since a precomputed selection may span
        // several sections.
        while (iterator.hasNext()) {
            if (iterator.next().sectionNumber() != sectionTree.sectionNumber.toLong()) {
                iterator.remove()
            }
        }
        // Includes parent ids, so an ancestor category of a selected shade is returned when it is
        // displayed. Ids missing from the section's content are skipped.
        val shadeCategories = allCategoriesOf(selectedShades, true)[sectionTree.sectionNumber]
        if (shadeCategories != null) {
            for (categoryId in shadeCategories) {
                val category = section.content.findById(categoryId)
                if (category.isPresent) {
                    chooserCategoryData.add(category.get())
                }
            }
        }
        return chooserCategoryData
    }

    /**
     * Themes use one section numbered 0, with no instances and an empty name. Its last argument
     * follows the theme search setting.
     */
    override fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration> {
        return Maybe.just(
            ChooserConfiguration.from(
                ConfigurationType.THEMES,
                partLoadingInfo,
                listOf(
                    ChooserSection(
                        0,
                        emptyList(),
                        "",
                        Optional.absent(),
                        ModelConfiguration.enableThemeSearch
                    )
                )
            )
        )
    }

    /**
     * Counts the themes of the first selected configuration only, filtered by the current search.
     * No selection gives 0.
     */
    override fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long> {
        controller!!
        val configurations = ProjectState.selectedConfigurations()
        if (configurations.isEmpty()) {
            return Single.just(0L)
        }
        val shadeSearch = controller!!.partManager
            .shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
        return DataLayer.dressings().getThemeCount(configurations[0], shadeSearch)
    }

    /**
     * Lists the themes of the first selected configuration that match the search, as one flat
     * category in section 0. Themes without a price are dropped unless the configuration is a room
     * or the flag is off. Search items come from the shades linked to the configuration's themes.
     * No selection gives empty results.
     */
    override fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults> {
        controller!!
        val configurations = ProjectState.selectedConfigurations()
        if (configurations.isEmpty()) {
            return Single.just(ChooserResults(mutableListOf(), mutableListOf()))
        }
        // Same rule as for shades: rooms always show themes without a price, other configurations
        // only when HIDE_THEME_WITHOUT_PRICE is off.
        var showWithoutPrice = false
        val configuration = configurations[0]
        if (!configuration.isRoom()) {
            if (!Controllers.controllerApp().isFeatureEnabled(FeatureFlag.HIDE_THEME_WITHOUT_PRICE)) {
                showWithoutPrice = true
            }
        } else {
            showWithoutPrice = true
        }
        val shadeSearch = controller!!.partManager
            .shadeSearch(chooserConfiguration.partLoadingInfo).simplifiedOutput()
        val filteredItems = DataLayer.dressings().getThemes(configuration, shadeSearch)
            .filter { theme -> showWithoutPrice || theme.priceForPreparation() != BigDecimal.ZERO }
            .toList()
            .toFlowable()
            .map { themes ->
                val itemToConvert = ItemToConvert()
                val category = ChooserCategoryData()
                // Every theme uses section number 0, the single section built by
                // configurationForThemes.
                themes.forEach { theme -> category.add(PartChooserItem(0, theme)) }
                itemToConvert.items.add(category)
                itemToConvert
            }

        return convertItems(chooserConfiguration, filteredItems) {
            val shadeIds = (DataLayer.instance().dataLayerOf(DataLayer.DataLayerType.THEME_LINKS) as DressingThemeLinkData)
                .linkedShadeIds(DataLayer.dressings().getThemeIdsNow(configuration))
            searchItemsForShades(configuration, chooserConfiguration.partLoadingInfo, shadeIds)
        }.map { chooserResult ->
            chooserResult.categoryFilter = if (shadeSearch.hasCategories(false)) {
                shadeSearch.categoryIds(false)
            } else {
                listOf(-1L)
            }
            chooserResult
        }
    }

    /**
     * Without section data, a selected theme is returned as a newly built item.
     */
    private fun selectedThemes(): List<PartChooserItem> {
        return selectedThemes(emptyList())
    }

    /**
     * A theme counts as selected only when every selected configuration uses the same theme; one
     * configuration that differs clears it. For example, themes [T, T] give T, [T, U] give
     * nothing, and no selection gives nothing.
     */
    override fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem> {
        controller!!
        val selectedConfigurations = ProjectState.selectedConfigurations()
        val items = ArrayList<PartChooserItem>()
        val selectedItems = sectionsDataByNumber(chooserSections)
        var selectedTheme = Optional.absent<Theme>()
        if (selectedConfigurations.isNotEmpty()) {
            for (i in selectedConfigurations.indices) {
                val configuration = selectedConfigurations[i]
                if (i == 0) {
                    selectedTheme = configuration.themeInstance().theme()
                } else if (selectedTheme != configuration.themeInstance().theme()) {
                    selectedTheme = Optional.absent()
                    break
                }
            }
        }

        if (selectedTheme.isPresent) {
            // Theme items live in section 0, so the displayed section data is looked up under that
            // number.
            val section0 = selectedItems[0]
            if (section0 == null) {
                items.add(PartChooserItem(0, selectedTheme.get()))
            } else {
                items.addAll(findSelectedItem(section0, selectedTheme.get().id()))
            }
        }
        return items
    }

    /**
     * Groups the sections by chooser configuration and sets each section's product range to the
     * first displayed category holding the current selection. Returns true if any range changed.
     * When no section has product ranges enabled, no selection is read and every range becomes
     * absent.
     */
    override fun updateProductRangeOfSections(sections: List<ChooserSectionData>): Boolean {
        val sectionsByConfiguration =
            LinkedHashMap<ChooserConfiguration, MutableList<ChooserSectionData>>()
        var isEnabled = false
        sections.forEach { data ->
            val sectionData =
                sectionsByConfiguration.getOrPut(data.chooserConfiguration) { ArrayList() }
            sectionData.add(data)
            // One enabled section turns on the lookup for every configuration in the list.
            isEnabled = isEnabled or data.isProductRangeEnabled
        }
        var hasChanged = false
        for ((chooserConfiguration, sectionsOfConfiguration) in sectionsByConfiguration) {
            var configuration = Optional.absent<Configuration>()
            var categoriesBySection: Map<Int, Set<Long>>? = null
            if (isEnabled) {
                val loadingInfo = chooserConfiguration.partLoadingInfo
                if (loadingInfo.configurationInstanceId.isNotEmpty()) {
                    configuration = controller!!.partManager.configurations
                        .byInstanceId(loadingInfo.configurationInstanceId[0])
                    if (configuration.isPresent) {
                        // The single-argument selectedAccessories and selectedThemes use no
                        // section data, while shades receive every section passed in.
                        val selectedItems = when (chooserConfiguration.configurationType) {
                            ConfigurationType.ACCESSORIES ->
                                selectedAccessories(chooserConfiguration, configuration.get())
                            ConfigurationType.SHADES ->
                                selectedShades(chooserConfiguration, configuration.get(), sections)
                            ConfigurationType.THEMES -> selectedThemes()
                            else -> throw IllegalArgumentException(
                                "Unsupported configuration type : " + chooserConfiguration.configurationType
                            )
                        }
                        // Only direct categories count here, not their ancestors; an uncategorized
                        // shade contributes -2.
                        categoriesBySection = allCategoriesOf(selectedItems, false)
                    }
                }
            }
            for (sectionData in sectionsOfConfiguration) {
                var productRange = Optional.absent<ChooserCategoryData>()
                if (sectionData.section.isPresent) {
                    var categoryIds: Set<Long>? =
                        categoriesBySection?.get(sectionData.section.get().sectionNumber)
                    // Falls back to the furniture's default product range when the selection gives
                    // no category for this section.
                    if (categoryIds == null && configuration.isPresent) {
                        // fall back on the default product range of the furniture
                        if (configuration.get().furniture().defaultProductRangeId().isPresent) {
                            categoryIds = setOf(configuration.get().furniture().defaultProductRangeId().get())
                        }
                    }
                    if (categoryIds != null) {
                        // The first id found in the section content wins, so the insertion order
                        // of the set decides between several.
                        for (categoryId in categoryIds) {
                            productRange = sectionData.content.findById(categoryId)
                            if (productRange.isPresent) {
                                break
                            }
                        }
                    }
                }
                // Compares before assigning, so the return value reports whether anything changed.
                val changed = !ObjectUtils.equal(sectionData.productRange, productRange)
                sectionData.productRange = productRange
                hasChanged = hasChanged or changed
            }
        }
        return hasChanged
    }

    /**
     * When the part manager has a selected shade category and one of the top categories carries
     * the same id, only that category is kept. Otherwise all top categories pass unchanged.
     */
    private fun filterShades(input: MutableMap<Long, ChooserCategoryData>): Collection<ChooserCategoryData> {
        if (controller!!.partManager.selectedShadeCategory().isPresent) {
            val selectedCategory = controller!!.partManager.selectedShadeCategory().get()
            for (categoryData in input.values) {
                val shadeCategory = categoryData.shadeCategory
                if (shadeCategory != null && shadeCategory.id() == selectedCategory.id()) {
                    return listOf(categoryData)
                }
            }
            return input.values
        }
        return input.values
    }

    /**
     * Per-section holder between the data layer results and convertItems. The items list is
     * reassigned while single-category levels are skipped.
     */
    private class ItemToConvert {
        internal var section: Optional<ChooserSection> = Optional.absent()
        internal var items: MutableList<ChooserCategoryData> = ArrayList()
    }
}
