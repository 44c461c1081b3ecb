package com.talrerel.osmose.android.runtimeObjects.navigation.choosers

import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.utils.ObjectUtils
import java.io.Serializable

/**
 * Identity of one chooser screen: display mode, section position and category id together; the
 * constructor with a display mode alone builds a screen of no section or category, the other one
 * builds one from a section index and a category.
 */
class ChooserNavigationItem(
    val displayMode: DisplayMode,
    val sectionIndex: Int? = null,
    private val categoryId: Long? = null,
) : BaseNavigation.NavigationItem, Serializable {
    override fun reloadSearchOnExit(): Boolean = false

    /**
     * A category with sub categories opens as a list of categories, otherwise as a list of its
     * items.
     */
    constructor(sectionIndex: Int, category: ConfiguratorHelper.ChooserCategoryData) : this(
        if (category.hasSubCategories()) DisplayMode.CATEGORIES_OF_SECTION else DisplayMode.ITEMS_OF_CATEGORY,
        sectionIndex,
        category.id,
    )

    /**
     * Null when no section index is set or the index is outside the origin's sections, never an
     * exception.
     */
    fun findSection(origin: ChooserController.ChooserData): ConfiguratorHelper.ChooserSectionData? =
        sectionIndex?.let { origin.sections.getOrNull(it) }

    /** Returns -1 when no category is set.  */
    fun categoryId(): Long = categoryId ?: -1

    fun findCategory(origin: ChooserController.ChooserData): ConfiguratorHelper.ChooserCategoryData? =
        categoryId?.let {
            // Null when the section is missing or the id is not found in its content.
            findSection(origin)?.content?.findById(it)?.orNull()
        }

    /**
     * All three fields must match, so the same category under two section indices gives two
     * distinct items.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ChooserNavigationItem) {
            if (!ObjectUtils.areEqual(displayMode, other.displayMode)) {
                return false
            }
            if (!ObjectUtils.areEqual(sectionIndex, other.sectionIndex)) {
                return false
            }
            return ObjectUtils.areEqual(categoryId, other.categoryId)
        }
        return false
    }

    /**
     * Must combine the same three fields as equals so equal items hash alike.
     */
    override fun hashCode(): Int =
        ObjectUtils.hash(ObjectUtils.hash(ObjectUtils.hash(0, displayMode), sectionIndex), categoryId)

    enum class DisplayMode(private val displaysSearchResults: Boolean) {
        ALL_ITEMS_WITH_SECTIONS(true),

        SPRINGBOARD_ITEMS(true),

        /**
         * Used for a category that has sub categories.
         */
        CATEGORIES_OF_SECTION(false),

        /**
         * Used for a category that has no sub category.
         */
        ITEMS_OF_CATEGORY(true);

        fun displaysSearchResults(): Boolean = displaysSearchResults
    }
}
