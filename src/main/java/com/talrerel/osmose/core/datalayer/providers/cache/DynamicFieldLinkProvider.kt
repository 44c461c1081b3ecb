/*
 * Returns one DataResult for many fieldable ids. Every id in a call is read with the same
 * FieldableType.
 */
package com.talrerel.osmose.core.datalayer.providers.cache

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.fields.FieldableType

interface DynamicFieldLinkProvider {
    fun resultsFor(fieldableIds: Collection<Long>, fieldableType: FieldableType): DataResult
}
