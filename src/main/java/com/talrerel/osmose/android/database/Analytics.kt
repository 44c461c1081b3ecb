package com.talrerel.osmose.android.database

import android.content.Context
import android.util.Log
import com.talrerel.osmose.android.util.PreferencesWrapper
import com.talrerel.osmose.core.app.modules.AnalyticsApp

/**
 * The screens the user opens and the core's events, tracked while the user accepts the analytics
 * (the ANALYTICS_STATE setting of the terms of use). No analytics service is served here: they are
 * logged, and nothing leaves the app.
 */
object Analytics : AnalyticsApp {
    enum class AnalyticsPage { HOME, CATALOG, CART, FAVORITE, QRCODE }

    /** Listens to what the user does with items and projects, for the analytics. */
    interface Listener

    private var enabled = true

    /** Takes the user's choice, as the settings keep it (accepted until refused). */
    @JvmStatic
    fun configure(context: Context) {
        enabled = PreferencesWrapper(context).getBoolean("ANALYTICS_STATE", true)
    }

    @JvmStatic
    fun track(page: AnalyticsPage) {
        if (enabled) Log.i("Analytics", "page ${page.name}")
    }

    @JvmStatic
    fun trackPage(page: AnalyticsPage) = track(page)

    /** The core's events (the app's analytics module), logged as the pages are, with their label. */
    override fun track(event: Enum<*>, label: String?) {
        if (enabled) Log.i("Analytics", "event ${event.name}" + if (label == null) "" else " $label")
    }
}
