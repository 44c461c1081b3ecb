/*
 * Reads and writes tags linked to taggable objects through the storage's local tag provider.
 * getTags runs one query for a batch of taggables and, depending on the mode, either attaches each
 * row's tag to its owning taggable or collects the tags into a list; fill is the attaching
 * shortcut. updateTagsNow compares a taggable's in-memory tags with the stored ones inside one
 * transaction, unlinks the ones that are gone and links the new ones, creating or finding unsaved
 * tags first. TagSubscriber streams every tag of one taggable type into a Single. Every query row
 * is read as taggable id, tag id, label and colour.
 */
package com.talrerel.osmose.core.datalayer.local

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

class LocalTagData(instance: DataLayer) : BaseDataLayer(instance) {
    enum class TagRequestMode {
        FILL,
        GET
    }

    class TagSubscriber<T>(private val localTagData: LocalTagData, private val taggableType: Taggable.TaggableType) : SingleOnSubscribe<List<LocalTag>> {

        /**
         * Only the type filter is set, so the query is not limited to particular taggables.
         */
        override fun subscribe(subscriber: SingleEmitter<List<LocalTag>>) {
            val result = localTagData.provider.dataResultFor(
                Optional.absent<LocalTag>(),
                Optional.of<Taggable.TaggableType>(this.taggableType),
                emptyList()
            )
            val tags: MutableList<LocalTag> = Lists.newArrayList<LocalTag>()
            try {
                // Reading stops early once the Single is disposed, and no value is emitted after
                // disposal.
                while (!subscriber.isDisposed && result.moveToNext()) {
                    tags.add(LocalTagData.extractTag(result).second)
                }
                if (!subscriber.isDisposed) {
                    subscriber.onSuccess(tags)
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                // The cursor is closed on success, error and disposal alike.
                result.close()
            }
        }
    }

    fun fill(taggables: List<Taggable<LocalTag>>) {
        getTags(taggables, TagRequestMode.FILL)
    }

    fun updateTagsNow(taggable: Taggable<LocalTag>) {
        Database.storage().executeInTransaction(
            {
                val storedTags =
                    DataLayer.localTagData().getTags(Lists.newArrayList(taggable), TagRequestMode.GET)
                val tagsToRemove: MutableList<Long> = Lists.newArrayList<Long>()
                // GET mode never returns null, so the non-null assertion holds here.
                for (storedTag in storedTags!!) {
                    // Membership relies on LocalTag equality; tags missing from memory are
                    // collected by id for unlinking.
                    if (!taggable.tags().contains(storedTag)) {
                        tagsToRemove.add(storedTag.id())
                    }
                }
                this.provider.deleteTags(taggable.taggableType(), taggable.taggableId(), tagsToRemove)
                val tagsToAdd: MutableList<Pair<Taggable<*>, Long>> =
                    Lists.newArrayList<Pair<Taggable<*>, Long>>()
                for (tag in taggable.tags()) {
                    if (!storedTags.contains(tag)) {
                        // A negative id marks a tag that is not stored yet. createOrFindTag
                        // assigns its id before the next line reads it, so the link uses the real
                        // id.
                        if (tag.id() <= -1) {
                            createOrFindTag(this, tag)
                        }
                        tagsToAdd.add(Pair<Taggable<*>, Long>(taggable, tag.id()))
                    }
                }
                this.provider.linkTagsToTaggables(tagsToAdd)
            }
        )
    }

    // FILL adds the found tags to the given taggables and returns null; GET returns the found tags.
    fun getTags(
        taggables: List<Taggable<LocalTag>>,
        mode: TagRequestMode
    ): List<LocalTag>? {
        val linkTagsToTaggables = mode == TagRequestMode.FILL
        // An empty input returns before taggables[0] is read: null for FILL, an empty list for
        // GET.
        if (taggables.isEmpty()) {
            if (linkTagsToTaggables) {
                return null
            } else {
                return Lists.newArrayList<LocalTag>()
            }
        }
        val taggableResults = if (!linkTagsToTaggables) mutableListOf<LocalTag>() else null

        // Keys are taggable ids, so a duplicate id keeps only the taggable that was added last.
        val taggableMap: MutableMap<Long, Taggable<LocalTag>> =
            Maps.newHashMapWithExpectedSize<Long, Taggable<LocalTag>>(taggables.size)

        for (taggable in taggables) {
            taggableMap.put(taggable.taggableId(), taggable)
        }

        // The type filter comes from the first taggable only, so all taggables in the batch are
        // expected to share that type.
        val dataResult = this.provider.dataResultFor(
            Optional.absent<LocalTag>(),
            Optional.of<Taggable.TaggableType>(taggables[0].taggableType()),
            taggableMap.keys
        )

        try {
            while (dataResult.moveToNext()) {
                val tag = LocalTagData.extractTag(dataResult)
                if (linkTagsToTaggables) {
                    // Assumes every returned row belongs to one of the requested ids; an unknown
                    // id makes the assertion throw.
                    taggableMap.get(tag.first)!!.tags().add(tag.second)
                } else {
                    taggableResults!!.add(tag.second)
                }
            }
        } finally {
            dataResult.close()
        }
        return taggableResults
    }

    private val provider: LocalTagProvider
        get() = Database.storage().localTag()

    companion object {

        // Column 0 is the taggable id (0 when null), 1 the tag id, 2 the label, 3 the colour. A
        // null tag id makes the assertion throw.
        private fun extractTag(result: DataResult): Pair<Long, LocalTag> {
            val taggableId = result.asLongOrZero(0)
            var id = result.asLongOrNull(1)
            val label = result.asStringOrEmpty(2)
            val color = result.asStringOrEmpty(3)
            return Pair<Long, LocalTag>(taggableId, LocalTag(id!!, label, color))
        }

        private fun createOrFindTag(provider: LocalTagData, tag: LocalTag) {
            val dataResult =
                provider.provider.dataResultFor(Optional.of<LocalTag>(tag), Optional.absent<Taggable.TaggableType>(), emptyList())
            try {
                // Only the first matching row is used, and its column 1 becomes the tag's id.
                if (dataResult.moveToNext()) {
                    tag.setId(dataResult.asLongOrZero(1))
                }
            } finally {
                dataResult.close()
            }
            // Example: a tag with id -1 and no matching row keeps id -1, so createTag stores it
            // and its returned id replaces -1.
            if (tag.id() < 0) {
                tag.setId(provider.provider.createTag(tag))
            }
        }
    }
}
