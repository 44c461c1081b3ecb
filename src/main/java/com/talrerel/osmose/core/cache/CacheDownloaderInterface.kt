/*
 * Declares one method taking an APIEndpoint, an ApiCall and an isLast flag.
 */
package com.talrerel.osmose.core.cache

import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall

interface CacheDownloaderInterface {
    fun addSpecialPostCall(apiEndpoint: APIEndpoint, call: ApiCall, isLast: Boolean)
}
