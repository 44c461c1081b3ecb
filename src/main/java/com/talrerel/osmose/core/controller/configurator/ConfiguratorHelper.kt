/*
 * Declares the chooser-helper contract along with the serializable data classes it builds and
 * reads back. A PartLoadingInfo describes what a chooser targets, and the configurationFor methods
 * turn it into a ChooserConfiguration made of ChooserSection entries. The items methods answer
 * with ChooserResults, whose ChooserSectionData objects are built from a ChooserCategoryData tree.
 * Building a ChooserSectionData links every category in its tree back to it, flattens and sorts
 * the leaf categories, and stamps a section or category header on each item. The selected and
 * loadItem methods then take those sections and items back in.
 */
package com.talrerel.osmose.core.controller.configurator

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.utils.ComparisonUtils
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.Serializable
import java.math.BigDecimal

/**
 * Configuration lookups return Maybe, which can complete without a value. Counts and item lists
 * return Single, so callers subscribe to get every result.
 */
interface ConfiguratorHelper {
    fun chooserConfigurationForTheme(): ChooserPreload
    fun chooserPreload(
        configPoint: PoiEventHandler.PoiDescriptor,
        configuration: Configuration
    ): ChooserPreload

    /**
     * Pairs a chooser mode with the loading info; chooserMode stays null until a caller sets it,
     * while partLoadingInfo always starts as a fresh empty instance.
     */
    class ChooserPreload : Serializable {
        var chooserMode: PartChooserMode? = null
        var partLoadingInfo: PartLoadingInfo = PartLoadingInfo()

        enum class PartChooserMode {
            ACCESSORIES,
            ACCESSORY_SHADES,
            STRUCTURE_SHADES,
            THEMES,
            BOTH
        }
    }

    /**
     * Mutable description of a chooser target. All fields are vars or mutable lists, so an
     * instance used as a hash key must not change afterwards, because its hash would move.
     */
    class PartLoadingInfo : Serializable {
        var mode: PoiEventHandler.PoiDisplayType? = null
        var target: Target? = null
        var targetObject: Any? = null
        var targetInstanceId: Long = 0
        var targetLevel: Long = 0
        var incrementalAnchorId = false
        var configurationInstanceId: List<Long> = ArrayList()
        val targetFilteredLocations: MutableList<PartInstance.PartTarget> = ArrayList()
        val targetOldConfigData: MutableList<Pair<String, String>> = ArrayList()

        /**
         * Equality covers six fields only: configurationInstanceId, target, targetObject,
         * targetInstanceId, targetLevel and targetFilteredLocations. Two infos that differ only in
         * mode, incrementalAnchorId or targetOldConfigData are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // The exact class must match, so any object of another class is unequal even if its
            // fields match.
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            val otherInfo = other as PartLoadingInfo
            if (!ObjectUtils.equal(configurationInstanceId, otherInfo.configurationInstanceId)) {
                return false
            }
            if (!ObjectUtils.equal(target, otherInfo.target)) {
                return false
            }
            if (!ObjectUtils.equal(targetObject, otherInfo.targetObject)) {
                return false
            }
            if (!ObjectUtils.equal(targetInstanceId, otherInfo.targetInstanceId)) {
                return false
            }
            if (!ObjectUtils.equal(targetLevel, otherInfo.targetLevel)) {
                return false
            }
            return ObjectUtils.equal(targetFilteredLocations, otherInfo.targetFilteredLocations)
        }

        override fun hashCode(): Int {
            // Folds the same six fields that equals compares, keeping hashCode consistent with
            // equals; the order of the fold calls decides the value.
            var hash = 0
            hash = ObjectUtils.hash(hash, configurationInstanceId)
            hash = ObjectUtils.hash(hash, target)
            hash = ObjectUtils.hash(hash, targetObject)
            hash = ObjectUtils.hash(hash, targetInstanceId)
            hash = ObjectUtils.hash(hash, targetLevel)
            return ObjectUtils.hash(hash, targetFilteredLocations)
        }

        /**
         * The target enum decides whether targetObject is treated as an accessory. A null
         * targetObject yields null, and a non-Accessory object under ACCESSORY makes the cast
         * throw ClassCastException.
         */
        fun targetAsAccessory(): Accessory? =
            if (target == Target.ACCESSORY) {
                targetObject as Accessory?
            } else {
                null
            }

        /**
         * Maps each filtered location through targetForCompatibility, keeping list order; an empty
         * location list gives an empty result.
         */
        fun targetFilteredLocationsForCompatibility(): List<String> {
            val list = Lists.newArrayListWithCapacity<String>(targetFilteredLocations.size)
            for (target in targetFilteredLocations) {
                list.add(target.targetForCompatibility())
            }
            return list
        }

        enum class Target {
            ACCESSORY, CONFIGURATION, STRUCTURE
        }
    }

    /**
     * The constructor is private, so instances come from from(), which derives the guidance; the
     * display name is computed once when the object is built.
     */
    class ChooserConfiguration private constructor(
        val configurationType: ConfigurationType,
        val sections: List<ChooserSection>,
        val guidance: Optional<String>,
        val partLoadingInfo: PartLoadingInfo
    ) : Serializable {
        val name: String = name(sections, configurationType)

        companion object {
            fun from(
                configurationType: ConfigurationType,
                partLoadingInfo: PartLoadingInfo,
                sections: List<ChooserSection>,
                parentGuidance: String? = null
            ): ChooserConfiguration {
                return ChooserConfiguration(
                    configurationType, sections,
                    guidance = when {
                        // With several sections the parent guidance is used, and null becomes
                        // absent. With exactly one, that section's own guidance wins and
                        // parentGuidance is ignored. For example, sections [A, B] with parent
                        // "Pick one" gives "Pick one", while [A] alone gives A's guidance.
                        sections.size > 1 -> Optional.fromNullable(parentGuidance)
                        sections.size == 1 -> sections[0].guidance
                        else -> Optional.absent()
                    },
                    partLoadingInfo
                )
            }

            // Uses the last section's location name, or a localized title when it is missing or blank
            private fun name(sections: List<ChooserSection>, type: ConfigurationType): String {
                val lastSectionName = sections.lastOrNull()?.locationName
                return if (lastSectionName == null || lastSectionName.isBlank()) {
                    // This when is exhaustive over ConfigurationType, so a new enum value must get
                    // a branch here. SHADES and THEMES share the theme title.
                    when (type) {
                        ConfigurationType.ACCESSORIES -> Model.instance().text(Strings.PART_CHOOSER_ACCESSORY_TITLE)
                        ConfigurationType.SHADES,
                        ConfigurationType.THEMES -> Model.instance().text(Strings.PART_CHOOSER_THEME_TITLE)
                    }
                } else lastSectionName
            }
        }
    }

    /**
     * Sorting uses sectionNumber, locationName, guidance and isSearchEnabled, in that order.
     * equals and hashCode use only sectionNumber and instances.
     */
    class ChooserSection(
        val sectionNumber: Int,
        val instances: List<PartInstance>,
        val locationName: String?,
        val guidance: Optional<String>,
        val isSearchEnabled: Boolean
    ) : Serializable, Comparable<ChooserSection> {

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            if (other !is ChooserSection) {
                return false
            }
            return when {
                sectionNumber != other.sectionNumber -> false
                else -> instances == other.instances
            }
        }

        override fun hashCode(): Int = ObjectUtils.hash(ObjectUtils.hash(0, sectionNumber), instances)

        override operator fun compareTo(other: ChooserSection): Int {
            // Each step only runs on a tie. For sections numbered 2 and 2, the location names
            // decide, then guidance text, then the search flag. Instances never take part in the
            // ordering.
            val comparison = sectionNumber.compareTo(other.sectionNumber)
                .let { if (it == 0) ComparisonUtils.compare(locationName, other.locationName) else it }
                .let { if (it == 0) ComparisonUtils.compare(guidance.orNull(), other.guidance.orNull()) else it }
                .let { if (it == 0) ComparisonUtils.compare(isSearchEnabled, other.isSearchEnabled) else it }
            return comparison
        }
    }

    /**
     * Built from one category tree. Construction wires up back references, flattens and sorts the
     * leaves, and fills headers and allItems before any caller sees the object.
     */
    class ChooserSectionData(
        val chooserConfiguration: ChooserConfiguration,
        val section: Optional<ChooserSection>,
        val content: ChooserCategoryData
    ) : Serializable, Comparable<ChooserSectionData> {
        /**
         * Always assigned by convertItems during init, so it is set once construction returns.
         */
        lateinit var header: Optional<PartChooserItem>
        var isProductRangeEnabled = false
        var productRange: Optional<ChooserCategoryData> = Optional.absent()
        /**
         * Keeps the items of every leaf in sorted-leaf order; an item that appears twice, by
         * PartChooserItem equality, is kept once.
         */
        val allItems: MutableSet<PartChooserItem> = LinkedHashSet()
        val springboardItems: MutableList<ChooserCategoryData> = ArrayList()
        private val flatContent: MutableList<ChooserCategoryData> = ArrayList()

        /**
         * Property initializers run in declaration order before this block, so flatContent and the
         * other collections already exist here. Moving the block above them would leave them
         * uninitialized.
         */
        init {
            // Leaves are gathered in a LinkedHashSet. Two leaves that are equal under
            // ChooserCategoryData.equals (same type, name and shadeCategory) collapse to the
            // first, and the second one's items never reach flatContent. A root with no
            // sub-categories is its own only leaf.
            flatContent.addAll(prepareAndRetrieveLeafs(content))
            // Sorts by ChooserCategoryData.compareTo: DEFAULT categories before SHADE ones, then
            // by name or shade category.
            flatContent.sort()
            convertItems()
        }

        override operator fun compareTo(other: ChooserSectionData): Int {
            // Orders by section, then header, then content. header must already be set, which init
            // guarantees.
            return ObjectUtils.compareOptionals(section, other.section)
                .let { if (it == 0) ObjectUtils.compareOptionals(header, other.header) else it }
                .let { if (it == 0) ObjectUtils.compare(content, other.content) else it }
        }

        // Links every category of the tree to this section and returns the leaf categories
        private fun prepareAndRetrieveLeafs(category: ChooserCategoryData): Set<ChooserCategoryData> {
            // The back reference is set on every node, inner ones included, not only on leaves.
            category.section = this
            val tree: MutableSet<ChooserCategoryData> = LinkedHashSet()
            if (category.hasSubCategories()) {
                for (subCategory in category.subCategories) {
                    tree.addAll(prepareAndRetrieveLeafs(subCategory))
                }
            } else {
                tree.add(category)
            }
            return tree
        }

        private fun convertItems() {
            // A header appears only when there is more than one section and a section is present.
            // For ACCESSORIES it also needs hideAccessorySections to be false. Example: two
            // accessory sections with hiding on give an absent header, while a single-section
            // configuration never gets one.
            header = when {
                chooserConfiguration.sections.size > 1
                        && section.isPresent
                        && chooserConfiguration.configurationType != ConfigurationType.ACCESSORIES
                        || chooserConfiguration.sections.size > 1
                        && section.isPresent
                        && chooserConfiguration.configurationType == ConfigurationType.ACCESSORIES
                        && !ModelConfiguration.hideAccessorySections -> Optional.of(
                    PartChooserItem(
                        section.get().sectionNumber,
                        section.get().locationName
                    )
                )
                else -> Optional.absent()
            }
            // Without the shade springboard, or for non-SHADES types, every item carries the
            // section header. Otherwise each leaf becomes a springboard entry whose items carry a
            // per-category header instead.
            for (entry in flatContent.withIndex()) {
                if (!ModelConfiguration.enableShadeSpringboard ||
                    chooserConfiguration.configurationType != ConfigurationType.SHADES
                ) {
                    for (item in entry.value.items) {
                        item.setSectionHeader(header)
                    }
                } else if (!springboardItems.contains(entry.value)) {
                    springboardItems.add(entry.value)
                    entry.value.categoryHeader = entry.value.shadeCategory
                        ?.let { PartChooserItem(entry.index, it.name()) }
                    for (item in entry.value.items) {
                        item.setSectionHeader(Optional.fromNullable(entry.value.categoryHeader))
                    }
                }
                // Runs for every leaf, including one skipped because it was already a springboard
                // entry.
                allItems.addAll(entry.value.items)
            }
        }

        /**
         * Compares section, header and content only; the mutable product-range, item and
         * springboard fields are ignored, and hashCode uses the same three.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            return when (other) {
                !is ChooserSectionData -> false
                else -> when {
                    !ObjectUtils.equal(section, other.section) -> false
                    !ObjectUtils.equal(header, other.header) -> false
                    else -> ObjectUtils.equal(content, other.content)
                }
            }
        }

        override fun hashCode(): Int =
            ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, section), header), content)
    }

    /**
     * A node holds either items or sub-categories, never both; the add methods enforce this. The
     * photo is resolved to a file path or URL when the object is built.
     */
    class ChooserCategoryData private constructor(
        private val type: ChooserCategoryType,
        val id: Long,
        val isTopCategory: Boolean,
        val name: String,
        val nameWithParents: String,
        photo: Optional<Photo>
    ) : Serializable, Comparable<ChooserCategoryData> {
        var categoryHeader: PartChooserItem? = null
        var section: ChooserSectionData? = null
        /**
         * An absent photo stays absent; a present one is turned into a path or URL string through
         * Model.files() at construction.
         */
        var photo: Optional<String> = Optional.fromNullable(
            if (photo.isPresent) {
                Model.files().filePathOrUrl(photo.get().asDocument())
            } else null
        )
        private val subCategoriesList: ArrayList<ChooserCategoryData> = Lists.newArrayList()
        val items: MutableList<PartChooserItem> = ArrayList()
        var shadeCategory: ShadeCategory? = null

        /**
         * Root form: id -1, marked as top category, with an empty name.
         */
        constructor() : this(
            ChooserCategoryType.DEFAULT,
            -1,
            true,
            "",
            "",
            Optional.absent()
        )

        /**
         * Every category built from a name alone gets id -2. findById(-2) therefore returns the
         * first such category met depth first.
         */
        constructor(name: String) : this(
            ChooserCategoryType.DEFAULT,
            -2,
            false,
            name,
            nameWithParents = name,
            Optional.absent()
        )

        /**
         * Takes id, names and photo from the shade category and keeps the reference, which
         * compareTo, equals and hashCode then use.
         */
        constructor(shadeCategory: ShadeCategory) : this(
            ChooserCategoryType.SHADE,
            shadeCategory.id(),
            false,
            shadeCategory.name(),
            shadeCategory.nameWithParents(),
            shadeCategory.photo()
        ) {
            this.shadeCategory = shadeCategory
        }

        companion object {}

        /**
         * Type ordinal goes first, so DEFAULT (0) sorts before SHADE (1). Ties are broken by name
         * for DEFAULT and by shadeCategory for SHADE.
         */
        override operator fun compareTo(other: ChooserCategoryData): Int {
            return ObjectUtils.compare(type.ordinal, other.type.ordinal)
                .let {
                    if (it == 0) when (type) {
                        ChooserCategoryType.DEFAULT -> ObjectUtils.compare(name, other.name)
                        ChooserCategoryType.SHADE -> ObjectUtils.compare(
                            shadeCategory,
                            other.shadeCategory
                        )
                        else -> throw IllegalArgumentException("Unsupported category type : $type")
                    } else it
                }
        }

        /**
         * Rejects items once any sub-category exists; existing items do not block more items.
         */
        fun add(item: PartChooserItem) {
            if (subCategoriesList.isNotEmpty()) {
                throw IllegalStateException("Cannot add child item to part chooser category : this category already contains sub-categories")
            }
            items.add(item)
        }

        /**
         * Throws when sub-categories exist, even if the given list is empty.
         */
        fun addAll(items: List<PartChooserItem>) {
            if (subCategoriesList.isNotEmpty()) {
                throw IllegalStateException("Cannot add child items to part chooser category : this category already contains sub-categories")
            }
            this.items.addAll(items)
        }

        /**
         * Rejects sub-categories once any item exists, the mirror of the item rules above.
         */
        fun add(subCategory: ChooserCategoryData) {
            if (items.isNotEmpty()) {
                throw IllegalStateException("Cannot add sub-category to part chooser category : this category already contains child items")
            }
            subCategoriesList.add(subCategory)
        }

        fun hasSubCategories(): Boolean {
            return subCategoriesList.isNotEmpty()
        }

        /**
         * Returns the internal list itself under a read-only type, so later add calls show through
         * to holders of this reference.
         */
        val subCategories: List<ChooserCategoryData>
            get() = subCategoriesList

        // Searches this category and then its sub-categories, depth first
        fun findById(categoryId: Long): Optional<ChooserCategoryData> {
            // The first match wins; if neither this node nor any descendant matches, the result is
            // absent.
            if (id == categoryId) {
                return Optional.of(this)
            }
            var result: Optional<ChooserCategoryData> = Optional.absent()
            for (category in subCategories) {
                result = category.findById(categoryId)
                if (result.isPresent) {
                    break
                }
            }
            return result
        }

        private enum class ChooserCategoryType {
            DEFAULT, SHADE
        }

        /**
         * Only type, name and shadeCategory count. Two DEFAULT categories with the same name are
         * equal even if their ids, photos or items differ.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null || javaClass != other.javaClass) {
                return false
            }
            val otherCategory = other as ChooserCategoryData
            if (!ObjectUtils.equal(type, otherCategory.type)) {
                return false
            }
            return if (!ObjectUtils.equal(name, otherCategory.name)) {
                false
            } else ObjectUtils.equal(shadeCategory, otherCategory.shadeCategory)
        }

        override fun hashCode(): Int =
            ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, type), name), shadeCategory)
    }

    /**
     * Holds the built sections and search items; categoryFilter is mutable and starts empty.
     */
    class ChooserResults(
        val sectionData: List<ChooserSectionData>,
        val searchItems: List<SearchItem>,
    ) : Serializable {
        var categoryFilter: List<Long> = emptyList()
    }

    /**
     * Drives the title choice in ChooserConfiguration.name and the header rules in
     * ChooserSectionData.
     */
    enum class ConfigurationType {
        ACCESSORIES, SHADES, THEMES
    }

    fun loadingInfoForShadesOfAccessory(targetAccessory: Accessory, configurationInstanceId: Long): PartLoadingInfo
    fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration>
    fun configurationForShades(
        info: PartLoadingInfo,
        configuration: Configuration
    ): Maybe<ChooserConfiguration>

    fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long>
    fun itemsAsAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration
    ): Single<ChooserResults>

    fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean
    ): Single<ChooserResults>

    fun selectedShadeCategories(
        precomputedSelectedShades: Optional<List<out PartChooserItem>>,
        section: ChooserSectionData
    ): List<ChooserCategoryData>

    fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): List<PartChooserItem>

    fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem>
    fun onItemReSelected(item: PartChooserItem)
    /**
     * One overload takes a single configuration and the other a list; both receive the item
     * together with the chooser sections it came from.
     */
    fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configuration: Configuration
    )

    fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configurations: List<Configuration>
    )

    fun configurationForAccessories(
        info: PartLoadingInfo,
        configuration: Configuration
    ): Maybe<ChooserConfiguration>

    fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults>
    fun itemCountAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration
    ): Single<Long>

    fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>
    ): List<PartChooserItem>

    /**
     * Takes all sections at once and returns a Boolean; isProductRangeEnabled and productRange on
     * ChooserSectionData are the per-section product-range fields defined in this file.
     */
    fun updateProductRangeOfSections(sections: List<ChooserSectionData>): Boolean
}
