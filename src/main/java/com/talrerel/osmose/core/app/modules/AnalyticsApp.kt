package com.talrerel.osmose.core.app.modules

/**
 * The platform's analytics module, and the events the core reports to it.
 */
interface AnalyticsApp {
    enum class Event { CREATE_PROJECT, START, SEND_WEB_FORM, SEND_QUOTE, SEND_CART }

    enum class EventActions { BOOKMARK_ADDED, BOOKMARK_REMOVED }

    enum class SearchEvents { PRODUCT_SEARCH }

    /** Reports the event, with its label when it has one (a furniture's reference, a search text). */
    fun track(event: Enum<*>, label: String?)
}
