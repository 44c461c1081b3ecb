package com.talrerel.osmose.core.controller.analytics

import com.talrerel.osmose.core.controller.application.AnalyticsSender

/**
 * The analytics session of the running app: ready once the app's start has given the analytics
 * sender its platform module (AppOpeningManager closes a link's screen only then).
 */
class AnalyticsSession private constructor() {
    val isReady: Boolean
        get() = AnalyticsSender.analytics != null

    companion object {
        private val current = AnalyticsSession()

        @JvmStatic
        fun current(): AnalyticsSession = current
    }
}
