/*
 * Picks how a project is sent and the label for that action. getSenderVersion reads the
 * SenderVersion from a resource value once and caches it for the life of the process.
 * getFlavorString then maps that version and a SenderStrings key to a string resource and returns
 * context.getFlavorString for it.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.projects.SenderVersion

object SenderHelper {
    /*************
     * CACHE
     *************/
    private var senderVersion: SenderVersion? = null


    /*************
     * PUBLIC
     *************/
    enum class SenderStrings {
        SEND
    }

    fun getSenderVersion(context: Context): SenderVersion {
        var version = senderVersion
        if (version == null) {
            val senderVersionResource = ResourcesUtils.getResourceId2(context, R.id.sender_style_value)
            version = when (senderVersionResource) {
                R.id.sender_style_connector ->
                    SenderVersion.CONNECTOR
                R.id.sender_style_furniture_link ->
                    SenderVersion.FURNITURE_LINK
                R.id.sender_style_store_form ->
                    SenderVersion.STORE_FORM
                R.id.sender_style_mail ->
                    SenderVersion.MAIL
                R.id.sender_style_webview_form ->
                    SenderVersion.WEBVIEW_FORM
                else ->
                    SenderVersion.MAIL
            }
        }
        // On the cached path, version already equals senderVersion, so this write changes nothing.
        senderVersion = version
        return version
    }

    fun getFlavorString(context: Context, senderVersion: SenderVersion, key: SenderStrings): String {
        val resourceId: Int
        when (key) {
            SenderStrings.SEND ->
                resourceId =
                    when (senderVersion) {
                        SenderVersion.CONNECTOR ->
                            R.string.generate_quote
                        SenderVersion.FURNITURE_LINK ->
                            R.string.see_on_website
                        SenderVersion.MAIL ->
                            R.string.send_by_mail
                        SenderVersion.STORE_FORM ->
                            R.string.send_to_store
                        SenderVersion.WEBVIEW_FORM ->
                            R.string.request_quote
                        else ->
                            R.string.send_by_mail
                    }
            else ->
                throw IllegalArgumentException("Unsupported sender string : " + key.name)
        }
        return context.getFlavorString(resourceId)
    }
}
