package com.talrerel.osmose.android.database

import android.content.Context
import com.google.common.base.Optional
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp

/**
 * What the database asks of the app on Android: whether a catalog was downloaded on this device
 * (the cache database holds a refresh date), and how the download reads the server, a setting of
 * the app's resources.
 */
class AndroidDatabaseProvider(private val context: Context) : DatabaseApp {

    override val isDownloaded: Boolean
        get() = Database.cache().lastUpdate(Optional.absent()).blockingGet().isPresent

    override fun useServerDiff(): Boolean = context.resources.getBoolean(R.bool.database_use_server_diff)
}
