/*
 * Writes one project's fields: id, last update date in the database date format, an optional name,
 * then its configurations and environment. The configurations and environment each go through
 * their own writer, and both writers share one IdGenerator.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

/**
 * Kept for the whole write and passed to both ConfigurationWriter and EnvironmentWriter, so the
 * two draw from one generator.
 */
class ProjectWriter(
    private val configurationIds: IdGenerator
) : Action2<TalrerelJsonWriter, Project> {

    override fun call(talrerelJsonWriter: TalrerelJsonWriter, project: Project) {
        talrerelJsonWriter.put(
            PROJECT_ID,
            project.id()
        )
        talrerelJsonWriter.put(
            DATE,
            DateUtils.getDateForDB(project.lastUpdateDate)
        )
        // An empty name leaves the key out, so a nameless project's JSON has no name field at all.
        if (project.name().isNotEmpty()) {
            talrerelJsonWriter.put(
                NAME,
                project.name()
            )
        }
        // Only the map's values are written; the map keys do not appear in the output.
        talrerelJsonWriter.put(
            CONFIGURATIONS,
            project.configurations.values,
            ConfigurationWriter(configurationIds)
        )
        talrerelJsonWriter.put(
            ENVIRONMENT,
            project.environment(),
            EnvironmentWriter(configurationIds)
        )
    }

    companion object {
        const val PROJECT_ID = "id"
        const val DATE = "date"
        const val NAME = "name"
        const val CONFIGURATIONS = "configurations"
        const val ENVIRONMENT = "environment"
    }
}
