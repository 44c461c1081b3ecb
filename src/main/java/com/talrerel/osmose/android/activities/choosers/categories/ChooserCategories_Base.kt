/*
 * Builds and maintains the category list of a chooser tree screen. prepareItems works in two
 * stages: it first flattens every section's subcategories into adapter items, then returns a
 * callback that runs only through withViewOrSkip. That callback adds a bottom spacer, takes the
 * list's photo style from the first category and hands the items to the adapter.
 * refreshPartSelection mirrors the current part choices as a multi-selection in the list. onCreate
 * must run before refreshPartSelection, because it builds the selection tracker around the adapter
 * that the base class has created by then.
 */
package com.talrerel.osmose.android.activities.choosers.categories

import android.os.Bundle
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.chooser.navigation.tree.AbstractChooserTreeFragment as ChooserContentTree_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserNavigationCategoryAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.items.BaseItem
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.core.enums.PhotoStyle
import eu.davidea.viewholders.FlexibleViewHolder

abstract class ChooserCategories_Base(controllerInstanceKey: ViewKey) :
    ChooserContentTree_Base<ChooserNavigationCategoryAdapter>(controllerInstanceKey) {

    /**
     * Multi-selection tracker over the adapter's items; it stays null until onCreate, so
     * refreshPartSelection called earlier would throw on the !! access.
     */
    private var mActionMode: RecyclerActionMode<BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder>>? =
        null

    override fun createAdapter(
        configuration: Configuration,
        isHorizontal: Boolean
    ): ChooserNavigationCategoryAdapter {
        return ChooserNavigationCategoryAdapter(this, isHorizontal)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built after super.onCreate so that the adapter already exists; adapter!! throws if it is
        // still null.
        mActionMode =
            RecyclerActionMode(
                adapter!! as ItemAdapter<BaseItem<ConfiguratorHelper.ChooserCategoryData, out FlexibleViewHolder>>,
                RecyclerActionMode.SelectionMode.MULTIPLE_SELECTION
            )
    }

    override fun prepareItems(
        sections: List<ConfiguratorHelper.ChooserSectionData>,
        categories: Map<ConfiguratorHelper.ChooserSectionData, ConfiguratorHelper.ChooserCategoryData>
    ): () -> Unit {
        // The outer lambda collects the items and returns an inner lambda that applies them; when
        // the default behaviour is used instead, the result is an empty action.
        return withViewAndDefaultBehavior({ {} }) { _ ->
            val items = Lists.newArrayList<BaseItem<ConfiguratorHelper.ChooserCategoryData, FlexibleViewHolder>>()
            if (!categories.isEmpty()) {
                // Only the subcategories become items, not the map's category entries themselves;
                // for example, two entries with 3 and 2 subcategories give 5 items.
                for (parent in categories.values) {
                    for (item in parent.subCategories) {
                        items.add(adapter!!.toItem(item))
                    }
                }
            }
            {
                withViewOrSkip {
                    // The spacer is added only in footer mode and only when there is at least one
                    // real item, so an empty list gets no spacer.
                    if (bottomSpaceUsesFooter && !items.isEmpty()) {
                        items.add(
                            adapter!!.SpaceItem(
                                bottomSpace
                            )
                        )
                    }
                    if (!categories.isEmpty()) { // set the photo style of this list by getting the photo style of the first chooser category
                        val category: ConfiguratorHelper.ChooserCategoryData =
                            categories.values.first()
                        val configuration: Configuration = data().firstConfiguration()
                        val photoStyle: PhotoStyle
                        // A category that has a shade category decides the style itself; otherwise
                        // the catalog-wide shade category style of the first configuration's
                        // furniture is used.
                        val shadeCategory: ShadeCategory? = category.shadeCategory
                        photoStyle =
                            if (shadeCategory != null) shadeCategory.photoStyle(false)
                            else configuration
                                .furniture()
                                .catalog()
                                .shadeCategoriesPhotoStyle()
                        adapter!!.photoStyle = photoStyle
                    }
                    adapter!!.updateItems(items)
                }
            }
        }
    }

    override fun refreshPartSelection(items: MutableList<out PartChooserItem>) {
        withViewOrSkip {
            // Posted to the recycler so that it runs later on its message queue; all selections
            // are cleared first, so only categories that match the given parts end up selected.
            dataRecycler.post {
                mActionMode!!.adapterClearSelection()
                // When the navigation item finds no section, the list is left with no selection.
                val sectionData = navigationItem.findSection(data())
                if (sectionData != null) {
                    for (category in ServiceLocator.configurator().helper().selectedShadeCategories(
                        Optional.of(items),
                        sectionData
                    )) {
                        // Each matching shade category is mapped to its adapter item and marked,
                        // so several can be selected at once.
                        mActionMode!!.setItemSelected(
                            adapter!!.toItem(
                                category
                            )
                        )
                    }
                }
            }
        }
    }
}
