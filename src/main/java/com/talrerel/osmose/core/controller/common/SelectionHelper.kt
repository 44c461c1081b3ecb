package com.talrerel.osmose.core.controller.common

import com.talrerel.osmose.core.controller.application.AnalyticsSender
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Furniture

/** What the user picks in the choosers, reported to the analytics: the kind of item, with the furniture's reference and the item. */
object SelectionHelper {
    @JvmStatic
    fun onItemSelected(furniture: Furniture, item: PartChooserItem) {
        AnalyticsSender.analytics?.track(item.type(), furniture.reference() + " " + item.text())
    }
}
