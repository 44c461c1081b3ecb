/*
 * Writes an environment's type, then the content that type needs: either a room's configuration
 * nested through ConfigurationWriter, or the id of its server capture. The IdGenerator is passed
 * on to ConfigurationWriter, so the room configuration's id continues the same sequence as the
 * other configurations.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.environments.EnvironmentManager
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class EnvironmentWriter(private val configurationIds: IdGenerator) :
    Action2<TalrerelJsonWriter, EnvironmentManager> {

    override fun call(
        talrerelJsonWriter: TalrerelJsonWriter,
        environment: EnvironmentManager
    ) {
        talrerelJsonWriter.write(
            ENVIRONMENT_TYPE,
            environment.type().dbValue()
        )

        // NONE writes only the type key; any other unhandled type throws IllegalArgumentException
        // after the type key has already been written.
        when (environment.type()) {
            EnvironmentType.ROOM_3D -> talrerelJsonWriter.write(
                ROOM,
                environment.room().configuration(),
                ConfigurationWriter(configurationIds)
            )

            EnvironmentType.SERVER_CAPTURE -> talrerelJsonWriter.write(
                SERVER_CAPTURE,
                environment.serverCaptures().capture().get().id()
            )

            EnvironmentType.NONE -> {}

            else -> throw IllegalArgumentException("Unsupported environment type : ${environment.type()}")
        }
    }

    companion object {
        const val ENVIRONMENT_TYPE = "environment_type"
        const val ROOM = "room"
        const val SERVER_CAPTURE = "server_capture"
    }
}
