package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer

/**
 * The app's settings the data layers read, as this build sets them: several furniture in a scene,
 * the professional app's price settings, the advanced settings and the user's own captures are on.
 */
class SettingsData(instance: DataLayer) : BaseDataLayer(instance) {

    class Settings {
        @JvmField
        var enableMultimeuble: Boolean = true

        @JvmField
        var enableProApp: Boolean = true

        @JvmField
        var displayAdvancedSettings: Boolean = true

        /** Users may capture their own rooms as project environments. */
        @JvmField
        var enableUserCaptures: Boolean = true

        /** Projects are kept in the local database (the projects screen lists them). */
        @JvmField
        var enableProjectSaving: Boolean = true

        fun isProjectSavingEnabled(): Boolean = enableProjectSaving

        /** The app shows one catalog, opening on its main categories, instead of the catalog list. */
        @JvmField
        var singleCatalog: Boolean = false

        fun isSingleCatalog(): Boolean = singleCatalog

        /** The shade choosers show the product range (the shade category) of the section's choice. */
        @JvmField
        var displayShadeProductRange: Boolean = false

        /** The 3D screen shows the furniture's web link. */
        @JvmField
        var displayWebLinkIn3d: Boolean = false
    }

    private val settings = Settings()

    fun settings(): Settings = settings
}
