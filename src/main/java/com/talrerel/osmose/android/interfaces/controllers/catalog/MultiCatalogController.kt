package com.talrerel.osmose.android.interfaces.controllers.catalog

import com.talrerel.osmose.android.interfaces.controllers.BaseView

/** The 3D screen's multi-catalog panel: which of its tabs (bookmarks, catalog, collection) it shows. */
interface MultiCatalogController : BaseView {
    var tab: MultiCatalogTab
}
