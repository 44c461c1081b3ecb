/*
 * Only deletes unused zone links and has no read method.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

interface ZoneLinkProvider {
    fun deleteUnusedZoneLinks()
}
