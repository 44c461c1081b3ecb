/*
 * Serves project data read from a JSON document as DataResult objects for the project data layer.
 * Each query method returns an anonymous JsonDataResult: executeRequest walks the projects
 * returned by jsonProjectFrom and adds one map per row, keyed by column index, and fillData copies
 * a row into the output result under those same indices. The two methods of each result must agree
 * on column numbers and types. The provider reports itself as non-persistent storage.
 */
package com.talrerel.osmose.core.json.project

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.tools.json.JsonResult

internal class JsonProjectProvider(provider: JsonProvider) : JsonProviderBase(provider), ProjectProvider {

    /**
     * Yields one row per project, with the project id in column 0.
     */
    override fun allProjectIds(onlyVisible: Boolean): DataResult = object : JsonDataResult() {

        override fun fillData(output: JsonDataResult, input: Map<Int, Any?>) {
            // Column 0 is read as a long because executeRequest stored it with getLong.
            output.putLong(0, input[0])
        }

        override fun executeRequest(output: MutableList<MutableMap<Int, Any?>>) {
            jsonProjectFrom(provider).forEach {
                val map: MutableMap<Int, Any?> = mutableMapOf()
                map[0] = it.getLong("id")
                output.add(map)
            }
        }
    }

    override fun resultsFor(
        onlyVisible: Boolean, onlyHidden: Boolean, projectId: Optional<Long>,
        searchValues: Optional<ProjectSearch>
    ): DataResult = object : JsonDataResult() {

        // Columns are 0 id, 1 name, 2 date, 3 environment type and 4 an empty slot, matching the
        // map built below.
        override fun fillData(output: JsonDataResult, input: Map<Int, Any?>) {
            output.putLong(0, input[0])
            output.putValue(1, input[1])
            output.putValue(2, input[2])
            output.putValue(3, input[3])
            output.putValue(4, input[4])
        }

        override fun executeRequest(output: MutableList<MutableMap<Int, Any?>>) {
            jsonProjectFrom(provider).forEach {
                val map: MutableMap<Int, Any?> = mutableMapOf()
                val id: Long = it.getLong("id")
                // An absent projectId keeps every project; a present one filters to it, so ids 3
                // and 7 with projectId 7 give a single row for 7.
                if (projectId.isPresent && projectId.get() != id) return@forEach
                map[0] = id
                map[1] = it.getString("name")
                map[2] = it.getString("date")
                // The environment type comes from the project's environment object, found through
                // JsonEnvironmentProvider.environmentFrom.
                map[3] = JsonEnvironmentProvider.environmentFrom(it).getString("environment_type")
                // Column 4 is always null here, but fillData still copies it, so each row has five
                // columns.
                map[4] = null
                output.add(map)
            }
        }
    }

    override fun resultsForHiddenProject(): DataResult = object : JsonDataResult() {

        override fun fillData(output: JsonDataResult, input: Map<Int, Any?>) {}

        override fun executeRequest(output: MutableList<MutableMap<Int, Any?>>) {}
    }

    override fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult = object : JsonDataResult() {

        override fun fillData(output: JsonDataResult, input: Map<Int, Any?>) {
            output.putLong(0, input[0])
            output.putLong(1, input[1])
        }

        override fun executeRequest(output: MutableList<MutableMap<Int, Any?>>) {
            jsonProjectFrom(provider).forEach {
                val projectId: Long = it.getLong("id")
                // Only projects in projectIds contribute rows; an empty set yields none.
                if (!projectIds.contains(projectId)) return@forEach
                // The inner it is the configuration, not the project; project 5 with
                // configurations 10 and 11 gives rows (10, 5) and (11, 5).
                it.child("configurations").asList().forEach {
                    val map: MutableMap<Int, Any?> = mutableMapOf()
                    map[0] = it.getLong("id")
                    map[1] = projectId
                    output.add(map)
                }
            }
        }
    }

    override fun deleteProject(projectId: Long): Long = throw NotImplementedException("Not implemented in json provider !")

    override fun isPersistentStorage(): Boolean = false

    override fun createBasicProjectInfo(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun updateBasicProjectInfo(project: Project) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    companion object {

        /**
         * Every query calls this again instead of caching, so each one reads the project list
         * fresh from provider.json.
         */
        fun jsonProjectFrom(provider: JsonProvider): List<JsonResult> =
            provider.json.children("project")
    }
}
