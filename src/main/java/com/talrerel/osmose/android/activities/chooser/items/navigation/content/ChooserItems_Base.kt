/*
 * Adapts the settings each concrete chooser declares (its column count, default photo style,
 * circular photos and alpha selection) to the hooks ChooserItems reads, and takes the mini layout
 * from a boolean resource. View set-up is handed to SetupChooserView through withViewOrSkip, and
 * preparing items returns an action for the caller to run later rather than applying it at once.
 */
package com.talrerel.osmose.android.activities.chooser.items.navigation.content

import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content.Chooser_Base
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog

/**
 * The content screen of the accessories, shades and themes choosers: its list is set up and
 * filled by ChooserItemsBase's steps, with the grid and photo settings each chooser gives.
 */
abstract class ChooserItems_Base(controllerInstanceKey: ViewKey) :
    ChooserItemsBase<Chooser_Base.BaseView>(controllerInstanceKey) {
    protected abstract val numberOfColumns: Int

    protected abstract fun defaultPhotoStyle(catalog: Catalog): PhotoStyle

    protected abstract fun useCircularPhotos(): Boolean

    protected abstract fun useAlphaSelection(): Boolean

    /** The small items' layout (photo and name only). */
    protected val isMini: Boolean
        get() = resources.getBoolean(R.bool.part_chooser_mini_content)

    /**
     * Each hook from here on only forwards to its matching abstract member, so a subclass sets
     * these values once and the shared list steps read them.
     */
    override fun columnCount(): Int = numberOfColumns

    override fun photoStyleFor(catalog: Catalog): PhotoStyle = defaultPhotoStyle(catalog)

    override fun alphaSelection(): Boolean = useAlphaSelection()

    override fun circularPhotos(): Boolean = useCircularPhotos()

    override fun miniContent(): Boolean = isMini

    override fun onCreateViewInternal() = withViewOrSkip(SetupChooserView())

    override fun prepareItems(
        sections: List<ChooserSectionData>,
        categories: Map<ChooserSectionData, ChooserCategoryData>
    ): () -> Unit {
        // Starts as NoOpAction, so the caller gets an action to run even when the block below does
        // not run and CollectChooserItems never supplies one.
        var apply: () -> Unit = NoOpAction
        withViewOrSkip { apply = CollectChooserItems(sections, categories)(this, NoOpActionProvider) }
        return apply
    }
}
