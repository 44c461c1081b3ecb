package com.talrerel.osmose.core.app.modules

/**
 * The platform's analytics module, and the events the core reports to it.
 */
interface AnalyticsApp {
    enum class Event { START, SEND_WEB_FORM }

    enum class EventActions { BOOKMARK_ADDED, BOOKMARK_REMOVED }

    enum class SearchEvents { PRODUCT_SEARCH }
}
