package com.talrerel.osmose.android.interfaces.objects

import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewFurniture
import com.talrerel.osmose.core.model.objects.server.FurnitureVariant

/** The actions of a recap's furniture row. */
interface RecapItemListener {
    /** A variant was chosen in the row's spinner (null when the furniture has none selected). */
    fun onVariantSelected(variant: FurnitureVariant?)

    fun onDatasheetClicked(item: ConfigurationViewFurniture)
}
