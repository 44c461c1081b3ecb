/*
 * Binds the views of a screen with three catalog tabs, keeps a map from each tab to its button,
 * and places the button bar above or below the fragment container. The lateinit view fields are
 * set only in bindViews, so they must not be read before it runs. Afterwards free empties the
 * button map but leaves the view fields pointing at their views.
 */
package com.talrerel.osmose.android.activities.background

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton

class MultiCatalogView(root: View) : FragmentViewContent(root) {
    internal lateinit var fragmentContainer: View
    internal lateinit var buttonsDivider: View
    internal lateinit var bottomDivider: View
    internal lateinit var buttonsContainer: LinearLayout

    /**
     * Keys are the BOOKMARKS, CATALOG and COLLECTION tabs, filled by bindViews; the map is empty
     * before bindViews and after free.
     */
    internal val buttons: HashMap<MultiCatalogTab, TalrerelButton> = HashMap()

    override fun bindViews(savedState: Bundle?) {
        buttons[MultiCatalogTab.BOOKMARKS] = root.findViewById(R.id.multi_catalog_bookmarks_button)
        val main: TalrerelButton = root.findViewById(R.id.multi_catalog_main_button)
        // The main button's label comes from getFlavorString on the catalog string, which
        // overrides whatever text the layout set.
        main.text = main.context.getFlavorString(R.string.catalog)
        buttons[MultiCatalogTab.CATALOG] = main
        buttons[MultiCatalogTab.COLLECTION] = root.findViewById(R.id.multi_catalog_collection_button)
        fragmentContainer = root.findViewById(R.id.multi_catalog_container)
        buttonsDivider = root.findViewById(R.id.multi_catalog_divider)
        bottomDivider = root.findViewById(R.id.multi_catalog_divider_bottom)
        buttonsContainer = root.findViewById(R.id.multi_catalog_buttons)

        // When the flag is on, the order from the top is divider, buttons, bottom divider, then
        // the fragment container. When it is off, the container starts at the parent's top and
        // ends above the divider, which sits above the buttons, which sit above the bottom
        // divider. Each cast needs the view's parent to be a RelativeLayout, or it throws.
        if (root.resources.getBoolean(R.bool.enable_configurator_catalog_top_navigation)) {
            (buttonsDivider.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            (buttonsContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, buttonsDivider.id)
            (bottomDivider.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, buttonsContainer.id)
            (fragmentContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.BELOW, bottomDivider.id)
        } else {
            (fragmentContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, buttonsDivider.id)
            (fragmentContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP)
            (buttonsDivider.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, buttonsContainer.id)
            (buttonsContainer.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ABOVE, bottomDivider.id)
        }
    }

    /**
     * Only the map is cleared; the view fields keep their references.
     */
    override fun free() {
        buttons.clear()
    }
}
