/*
 * Wraps a parsed JSON project export as a data provider and checks its export format version on
 * construction, so that only version 1 gets through. Local data reads go through a
 * JsonLocalProvider built over this instance. Cached data comes from the shared database cache,
 * not from the JSON.
 */
package com.talrerel.osmose.core.controller.utils.json.reader.base

import com.talrerel.osmose.core.controller.exceptions.VersionTooHighException
import com.talrerel.osmose.core.controller.exceptions.VersionTooLowException
import com.talrerel.osmose.core.json.project.JsonLocalProvider
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.providers.CacheProvider
import com.talrerel.osmose.core.datalayer.providers.DataProvider
import com.talrerel.osmose.core.datalayer.providers.LocalProvider
import com.talrerel.osmose.core.tools.json.JsonResult

class JsonProvider(internal val json: JsonResult) : DataProvider {

    private val jsonVersion: Int

    init {
        // The !! makes construction fail with a NullPointerException when getInt yields null for
        // the version key.
        jsonVersion = json.getInt("project_export_version")!!
        // Only export format version 1 can be read
        when {
            jsonVersion > 1 ->
                throw VersionTooHighException("Trying to read a project with version $jsonVersion, highest supported version is 1")
            jsonVersion <= 0 ->
                throw VersionTooLowException("Trying to read a project with version $jsonVersion, lowest supported version is 1")
        }
    }

    override fun local(): LocalProvider = JsonLocalProvider(this)
    override fun getCached(): CacheProvider = Database.cache()
}
