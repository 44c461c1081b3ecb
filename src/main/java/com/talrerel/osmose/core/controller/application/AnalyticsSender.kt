package com.talrerel.osmose.core.controller.application

import com.talrerel.osmose.core.app.modules.AnalyticsApp
import com.talrerel.osmose.core.model.objects.server.Furniture

/**
 * Sends the controllers' analytics events to the platform's analytics module, once the app's
 * start has set it; before that, events are dropped.
 */
object AnalyticsSender {
    @JvmStatic
    var analytics: AnalyticsApp? = null

    @JvmStatic
    fun track(event: AnalyticsApp.Event) {
        analytics?.track(event, null)
    }

    @JvmStatic
    fun sendProductEvent(action: AnalyticsApp.EventActions, furniture: Furniture) {
        analytics?.track(action, furniture.reference())
    }

    @JvmStatic
    fun sendSearchEvent(event: AnalyticsApp.SearchEvents, query: String) {
        analytics?.track(event, query)
    }
}
