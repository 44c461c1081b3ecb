package com.talrerel.osmose.core.app.modules

import com.google.common.base.Optional

/**
 * The id of the user the content server knows, kept from the last user infos downloaded.
 */
object UserIdentity {
    var userId: Optional<String> = Optional.absent()
        private set

    fun update(newUserId: Optional<String>) {
        userId = newUserId
    }
}
