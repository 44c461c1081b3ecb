/*
 * Enumerates sender variants, each fixing two flags at construction: whether a screenshot is
 * needed and whether a secondary mail send is enabled.
 */
package com.talrerel.osmose.core.controller.projects

enum class SenderVersion(
    private val needsScreenshot: Boolean,
    private val enableSecondaryMailSend: Boolean
) {
    CART(
        needsScreenshot = true,
        enableSecondaryMailSend = false
    ),
    CONNECTOR(
        needsScreenshot = false,
        enableSecondaryMailSend = true
    ),
    FURNITURE_LINK(
        needsScreenshot = false,
        enableSecondaryMailSend = false
    ),
    MAIL(
        needsScreenshot = true,
        enableSecondaryMailSend = false
    ),
    STORE_FORM(
        needsScreenshot = true,
        enableSecondaryMailSend = false
    ),
    WEBVIEW_FORM(
        needsScreenshot = false,
        enableSecondaryMailSend = true
    );

    fun needsScreenshot(): Boolean = needsScreenshot

    /**
     * Returns the secondary mail send flag; only CONNECTOR and WEBVIEW_FORM return true.
     */
    fun enableMail(): Boolean = enableSecondaryMailSend
}
