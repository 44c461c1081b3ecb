package com.talrerel.osmose.core.datalayer.utils

import com.google.common.cache.Cache
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.BaseTarget
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.tools.interfaces.BiFunction
import com.talrerel.osmose.core.tools.interfaces.Func1
import com.talrerel.osmose.core.utils.functions.TriFunction

/**
 * Fills the targets (zones or assembly locations) of modifiables: the targets linked to each
 * modifiable's fileable for its container (its dressing or assembly).
 */
object DataRequest {
    class DataRequestParams {
        /** Per fileable id, the ids of the targets read for it, each with the container it was read for. */
        lateinit var cache: Cache<Long, Map<Long, Long>>
        lateinit var modifiables: Collection<Modifiable>
        lateinit var catalog: Catalog
        lateinit var modifiableType: Modifiable.ModifiableType
        /** Rows of the targets linked to fileables (of a type, by ids) for containers (by ids). */
        lateinit var fileablesQuery: TriFunction<String, Collection<*>, Collection<*>, DataResult>
        /** Rows of the targets of the given ids. */
        lateinit var idsQuery: Func1<Collection<Long>, DataResult>
        lateinit var rowMapper: BiFunction<DataResult, Catalog, out BaseTarget>
        /** The container id of a row of [fileablesQuery]. */
        lateinit var secondaryIdOf: Func1<DataResult, Long>
        /** The fileable id of a row of [fileablesQuery]. */
        lateinit var fileableIdOf: Func1<DataResult, Long>
    }

    /**
     * Puts into each modifiable (with a container) the targets of its fileable for its container.
     * Fileables already read for their containers are read back by target ids from the cache;
     * the others are read through [DataRequestParams.fileablesQuery] and kept in the cache.
     */
    @JvmStatic
    fun execute(params: DataRequestParams) {
        val type = params.modifiableType
        val modifiables = params.modifiables.filter { it.containerId(type).isPresent }
        if (modifiables.isEmpty()) return
        val fileableType = modifiables.first().fileableInfo.first
        val byFileable = modifiables.groupBy { it.fileableInfo.second }
        val links = HashMap<Long, Map<Long, Long>>()
        val toRead = HashSet<Long>()
        for ((fileableId, ofFileable) in byFileable) {
            val known = params.cache.getIfPresent(fileableId)
            if (known != null && ofFileable.all { known.containsValue(it.containerId(type).get()) }) links[fileableId] = known
            else toRead += fileableId
        }
        val targets = HashMap<Long, BaseTarget>()
        if (toRead.isNotEmpty()) {
            val containerIds = toRead.flatMap { byFileable.getValue(it) }.map { it.containerId(type).get() }.toSet()
            val read = HashMap<Long, MutableMap<Long, Long>>()
            params.fileablesQuery.apply(fileableType, toRead, containerIds).use { result ->
                while (result.moveToNext()) {
                    val target = params.rowMapper.apply(result, params.catalog)
                    targets[target.id()] = target
                    read.getOrPut(params.fileableIdOf.call(result)) { HashMap() }[target.id()] = params.secondaryIdOf.call(result)
                }
            }
            for (fileableId in toRead) {
                val all = (params.cache.getIfPresent(fileableId) ?: emptyMap()) + (read[fileableId] ?: emptyMap())
                params.cache.put(fileableId, all)
                links[fileableId] = all
            }
        }
        val missing = links.values.flatMap { it.keys }.filterNot { it in targets }.toSet()
        if (missing.isNotEmpty()) {
            params.idsQuery.call(missing).use { result ->
                while (result.moveToNext()) params.rowMapper.apply(result, params.catalog).let { targets[it.id()] = it }
            }
        }
        for ((fileableId, ofFileable) in links) {
            for (modifiable in byFileable.getValue(fileableId)) {
                val containerId = modifiable.containerId(type).get()
                for ((targetId, linkContainerId) in ofFileable) {
                    if (linkContainerId == containerId) targets[targetId]?.let { modifiable.targets(type)[targetId] = it }
                }
            }
        }
    }
}
