/*
 * A single-callback contract for requesting a reset of AR tracking.
 */
package com.talrerel.osmose.core.controller.listeners

interface ConfiguratorARListener {
    fun resetTracking()
}
