/*
 * Contract for creating local tags, linking them to taggables, looking them up and unlinking them.
 */
package com.talrerel.osmose.core.datalayer.providers.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.tools.Pair

interface LocalTagProvider {
    /**
     * The returned Long has the same type as the tag ids taken by linkTagsToTaggables and
     * deleteTags.
     */
    fun createTag(toCreate: LocalTag): Long

    fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>)

    /**
     * Tag and taggable type are Optional filters, so a lookup may omit either.
     */
    fun dataResultFor(tagToFind: Optional<LocalTag>, taggableType: Optional<Taggable.TaggableType>, taggableIds: Collection<Long>): DataResult

    fun deleteTags(type: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long>)
}
