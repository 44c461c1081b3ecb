/*
 * Saves the tab as its enum constant's name in the state bundle, under the key passed through
 * convertSavedStateTag, and reads it back under that same key. init sets normal fragment opening
 * and marks the controller ready.
 */
package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogController
import com.talrerel.osmose.android.interfaces.controllers.catalog.MultiCatalogTab

/** Keeps the tab the multi-catalog panel shows, the catalog's at first, across the screen's recreation. */
class MultiCatalogControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), MultiCatalogController {
    override var tab = MultiCatalogTab.CATALOG

    override fun init() {
        fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
        ready = true
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        val saved = savedState?.getString(convertSavedStateTag(TAB_KEY))
        // A missing bundle or key keeps the current tab. valueOf throws on a name that no constant
        // has.
        if (saved != null) tab = MultiCatalogTab.valueOf(saved)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(convertSavedStateTag(TAB_KEY), tab.name)
    }

    private companion object {
        const val TAB_KEY = "MultiCatalog_Tab_Key"
    }
}
