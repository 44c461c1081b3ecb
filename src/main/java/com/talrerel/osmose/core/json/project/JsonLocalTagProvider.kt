/*
 * Answers the tag queries of the local provider for a project read from an export. Lookups yield
 * an empty JsonDataResult.Rows, and creating, linking or deleting tags throws
 * NotImplementedException.
 */
package com.talrerel.osmose.core.json.project

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException

/**
 * An export holds no tags (ProjectWriter writes none): every search finds none.
 */
internal class JsonLocalTagProvider(provider: JsonProvider) : JsonProviderBase(provider), LocalTagProvider {
    /**
     * The filters are ignored. The request adds no row, so the first move returns false for any
     * tag, type or ids, empty ones included.
     */
    override fun dataResultFor(
        tagToFind: Optional<LocalTag>, taggableType: Optional<Taggable.TaggableType>, taggableIds: Collection<Long>
    ): DataResult = JsonDataResult.Rows {}

    /**
     * Writes throw, since nothing in the export can be changed.
     */
    override fun createTag(toCreate: LocalTag): Long = throw NotImplementedException("Not implemented in json provider !")

    override fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun deleteTags(type: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long>) {
        throw NotImplementedException("Not implemented in json provider !")
    }
}
