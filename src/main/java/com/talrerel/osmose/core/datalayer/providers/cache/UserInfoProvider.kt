/*
 * Returns a single DataResult and takes no arguments.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult

interface UserInfoProvider {
    fun result(): DataResult
}
