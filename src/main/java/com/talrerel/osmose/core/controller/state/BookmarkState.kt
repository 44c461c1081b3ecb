package com.talrerel.osmose.core.controller.state

/**
 * The configurator's bookmark button: hidden, or shown with the furniture bookmarked (enabled) or
 * not (disabled).
 */
enum class BookmarkState(val isButtonDisplayed: Boolean) {
    Hidden(false),
    Enabled(true),
    Disabled(true),
}
