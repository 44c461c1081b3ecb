/*
 * Hands out two provider groups: the local providers and the cached data providers.
 */
package com.talrerel.osmose.core.datalayer.providers

interface DataProvider {

    fun local(): LocalProvider

    fun getCached(): CacheProvider
}
