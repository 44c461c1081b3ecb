/*
 * Holds a DataLayer for subclasses; invalidate does nothing unless overridden.
 */
package com.talrerel.osmose.core.cache

abstract class BaseDataLayer protected constructor(val dataLayer: DataLayer) {

    open fun invalidate() {
    }
}
