package com.talrerel.osmose.core.datalayer.providers.local

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData.CaptureSavingMode
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.tools.Pair

/**
 * Stores the environments of projects: their captures with masks, server captures and rooms.
 */
interface EnvironmentProvider {
    /** Returns the new capture ids, in the order of the set. */
    fun createBaseCaptureEnvironment(type: BaseCapture.CaptureType, captures: Set<BaseCapture>, projectId: Long): List<Long>

    fun updateBaseCapture(capture: BaseCapture, vararg savingModes: CaptureSavingMode)

    fun resultsForBaseCaptures(type: BaseCapture.CaptureType, projectId: Long): DataResult

    fun deleteCapture(type: BaseCapture.CaptureType, captureId: Long)

    /** Returns the new mask ids of the captures whose mask is valid. */
    fun createMasks(type: BaseCapture.CaptureType, captures: Set<BaseCapture>): List<Long>

    fun updateMask(capture: BaseCapture)

    fun resultsForMask(type: BaseCapture.CaptureType, captureId: Long): DataResult

    fun deleteMask(type: BaseCapture.CaptureType, captureId: Long)

    fun resultsForCaptureFiles(type: BaseCapture.CaptureType, projectId: Long): DataResult

    fun resultsForMaskFiles(type: BaseCapture.CaptureType, captureIds: List<Long>): DataResult

    /** Each pair is a project id and a server capture id. */
    fun linkServerCapturesToProject(serverCapturesByProject: List<Pair<Long, Long>>): List<Long>

    fun resultsForServerCaptures(projectId: Long): DataResult

    /** Each pair is a project id and a configuration id. */
    fun linkRoomsToProject(roomsByProject: List<Pair<Long, Long>>)

    fun resultsForRooms(projectId: Long): DataResult
}
