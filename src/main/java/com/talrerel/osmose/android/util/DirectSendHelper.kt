/*
 * Works out, once per process, whether this build offers direct sending and which sender versions
 * back it. getDirectSendMode reads a resource id and maps it to a mode. The main and secondary
 * getters build on that mode and on SenderHelper's version. Each result is cached in a field of
 * this object and never reset, so later calls ignore the context they are given.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.projects.SenderVersion

object DirectSendHelper {
    /**
     * Cached mode; null until the first getDirectSendMode call.
     */
    private var directSendMode: DirectSendMode? = null

    /**
     * Separate flag because null is a valid cached result (disabled) and cannot mark "not yet
     * computed".
     */
    private var mainDirectSendInitialized: Boolean = false
    private var mainDirectSend: SenderVersion? = null
    fun getMainDirectSend(context: Context): SenderVersion? {
        if (mainDirectSendInitialized) {
            return mainDirectSend
        }
        mainDirectSend = if (getDirectSendMode(context) == DirectSendMode.DISABLED) {
            null
        } else {
            var directSend = SenderHelper.getSenderVersion(context)
            // When the sender supports mail, the main slot becomes MAIL and the real sender moves
            // to the secondary slot.
            if (directSend.enableMail()) {
                directSend = SenderVersion.MAIL
            }
            directSend
        }
        mainDirectSendInitialized = true
        return mainDirectSend
    }

    private var secondaryDirectSendInitialized: Boolean = false
    private var secondaryDirectSend: SenderVersion? = null
    fun getSecondaryDirectSend(context: Context): SenderVersion? {
        if (secondaryDirectSendInitialized) {
            return secondaryDirectSend
        }
        // Computing the main value first also fills its cache, so both getters agree on the mode.
        val mainDirectSend = getMainDirectSend(context)
        // Only offered next to a main sender, and only when the sender supports mail
        secondaryDirectSend =
                if (mainDirectSend == null) {
                    null
                } else {
                    val directSend = SenderHelper.getSenderVersion(context)
                    if (directSend.enableMail()) directSend else null
                }
        secondaryDirectSendInitialized = true
        return secondaryDirectSend
    }

    fun getDirectSendMode(context: Context): DirectSendMode {
        directSendMode?.let { return it }
        // Any id other than the three known ones falls back to DISABLED.
        directSendMode = when (context.resourceId2(R.id.direct_sender_style_value)) {
            R.id.direct_sender_style_disabled -> DirectSendMode.DISABLED
            R.id.direct_sender_style_enabled -> DirectSendMode.ENABLED
            R.id.direct_sender_style_link -> DirectSendMode.LINK
            else -> DirectSendMode.DISABLED
        }
        return directSendMode!!
    }

    fun isEnabled(context: Context): Boolean {
        return getDirectSendMode(context) != DirectSendMode.DISABLED
    }

    enum class DirectSendMode {
        DISABLED, ENABLED, LINK
    }
}
