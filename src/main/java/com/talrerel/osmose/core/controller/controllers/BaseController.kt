package com.talrerel.osmose.core.controller.controllers

/**
 * A controller a view attaches to while it is shown and detaches from when it goes away.
 */
interface BaseController {

    /** Which controller instance a screen or a navigation step talks to. */
    enum class ControllerInstanceKey {
        ALBUM,
        BARCODES,
        BOOKMARKS_IN_ACTIVITY,
        BOOKMARKS_IN_VISUALIZATION,
        CART_IN_ACTIVITY,
        CATALOG_DATASHEET_IN_VISUALIZATION,
        CATALOG_IN_ACTIVITY,
        CATALOG_IN_DRAWER,
        CATALOG_IN_HOME_PRIMARY,
        CATALOG_IN_HOME_SECONDARY,
        CATALOG_IN_VISUALIZATION,
        CATALOG_REPLACEMENT_IN_VISUALIZATION,
        CATALOG_SEARCH_IN_DRAWER,
        CHOOSER_ACCESSORIES,
        CHOOSER_SHADES,
        CHOOSER_THEMES,
        COLLECTION_IN_VISUALIZATION,
        DATASHEET_IN_ACTIVITY,
        DATASHEET_IN_DRAWER,
        DATASHEET_IN_VISUALIZATION,
        DATASHEET_REPLACEMENT_IN_VISUALIZATION,
        DATASHEET_SEARCH_IN_DRAWER,
        HOME,
        MULTI_CATALOG_IN_VISUALIZATION,
        PROJECTS_IN_ACTIVITY,
        PROJECTS_IN_DRAWER,
        RECAP_CART,
        RECAP_ONLY,
        RECAP_PROJECT,
        RECAP_SEND,
        SENDER_IN_ACTIVITY,
        SETTINGS_IN_ACTIVITY,
        SETTINGS_IN_VISUALIZATION,
        VISUALIZATION,
    }

    fun attach(listener: Any)

    fun detach(listener: Any)
}
