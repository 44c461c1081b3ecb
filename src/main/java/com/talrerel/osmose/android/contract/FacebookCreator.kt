/*
 * Hands out a FacebookConnector for a Context, but it always returns null.
 */
package com.talrerel.osmose.android.contract

import android.content.Context

object FacebookCreator {

    fun retrieveFacebookConnector(context: Context): FacebookConnector? {
        return null
    }

}
