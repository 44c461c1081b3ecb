/*
 * Answers the environment queries of the local provider from an exported project. Room and
 * server-capture lookups go through idOf, which walks the export on the first move and yields one
 * single-column row per matching project. Every capture, mask and file query returns a result with
 * no rows, and every write throws NotImplementedException. JsonConfigurationProvider also uses the
 * companion's environmentFrom to reach rooms.
 */
package com.talrerel.osmose.core.json.project

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.controller.utils.json.writer.ConfigurationWriter
import com.talrerel.osmose.core.controller.utils.json.writer.EnvironmentWriter
import com.talrerel.osmose.core.controller.utils.json.writer.ProjectWriter
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData.CaptureSavingMode
import com.talrerel.osmose.core.datalayer.providers.local.EnvironmentProvider
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException
import com.talrerel.osmose.core.tools.json.JsonResult

/**
 * The environments of an export's projects: a room (its configuration's export id) or a server
 * capture; an export holds no user or white page captures (EnvironmentWriter writes none), so
 * those and their masks are never found.
 */
internal class JsonEnvironmentProvider(provider: JsonProvider) : JsonProviderBase(provider), EnvironmentProvider {

    /**
     * Keeps every exported project whose id matches, so duplicate project ids give one row each. A
     * project whose read gives null adds no row. Each row holds the id in column 0.
     */
    private fun idOf(projectId: Long, read: (JsonResult) -> Long?): DataResult = JsonDataResult.Rows { output ->
        JsonProjectProvider.jsonProjectFrom(provider).filter { it.getLong(ProjectWriter.PROJECT_ID) == projectId }.forEach {
            read(environmentFrom(it))?.let { id -> output.add(mutableMapOf(0 to id)) }
        }
    }

    override fun resultsForRooms(projectId: Long): DataResult = idOf(projectId) {
        // The room's configuration id, or null when the environment has no room entry.
        it.child(EnvironmentWriter.ROOM)?.getLong(ConfigurationWriter.CONFIGURATION_ID)
    }

    override fun resultsForServerCaptures(projectId: Long): DataResult = idOf(projectId) {
        // Checks that the child exists, then reads the id from the environment entry under that
        // same name. Without the child, the result is null.
        if (it.child(EnvironmentWriter.SERVER_CAPTURE) != null) it.getLong(EnvironmentWriter.SERVER_CAPTURE) else null
    }

    /**
     * No rows whatever the type or id: the request adds nothing, so the first move returns false.
     */
    override fun resultsForBaseCaptures(type: BaseCapture.CaptureType, projectId: Long): DataResult = JsonDataResult.Rows {}

    override fun resultsForMask(type: BaseCapture.CaptureType, captureId: Long): DataResult = JsonDataResult.Rows {}

    override fun resultsForCaptureFiles(type: BaseCapture.CaptureType, projectId: Long): DataResult = JsonDataResult.Rows {}

    override fun resultsForMaskFiles(type: BaseCapture.CaptureType, captureIds: List<Long>): DataResult = JsonDataResult.Rows {}

    /**
     * Writes throw, because the export is only read.
     */
    override fun createBaseCaptureEnvironment(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, projectId: Long): List<Long> =
        throw NotImplementedException("Not implemented in json provider !")

    override fun updateBaseCapture(capture: BaseCapture, vararg savingModes: CaptureSavingMode) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun deleteCapture(type: BaseCapture.CaptureType, captureId: Long) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun createMasks(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long> =
        throw NotImplementedException("Not implemented in json provider !")

    override fun updateMask(capture: BaseCapture) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun deleteMask(type: BaseCapture.CaptureType, captureId: Long) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun linkServerCapturesToProject(serverCapturesByProject: List<Pair<Long, Long>>): List<Long> =
        throw NotImplementedException("Not implemented in json provider !")

    override fun linkRoomsToProject(roomsByProject: List<Pair<Long, Long>>) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    /**
     * JsonConfigurationProvider reaches room configurations through this as well.
     */
    companion object {
        /** The environment entry of an exported project. */
        fun environmentFrom(project: JsonResult): JsonResult = project.firstChild(ProjectWriter.ENVIRONMENT)
    }
}
