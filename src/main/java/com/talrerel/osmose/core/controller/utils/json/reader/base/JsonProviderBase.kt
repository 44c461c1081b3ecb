/*
 * Base for classes that share one JsonProvider, exposed to their subclasses.
 */
package com.talrerel.osmose.core.controller.utils.json.reader.base

open class JsonProviderBase(protected val provider: JsonProvider)
