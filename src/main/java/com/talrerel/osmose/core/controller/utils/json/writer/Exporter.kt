/*
 * Turns a runtime Project into export JSON text. The static toJson builds a one-off Exporter,
 * which writes a format version number and then hands the project to a ProjectWriter to write
 * under the project key.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class Exporter private constructor(private val project: Project) {

    private fun toJson(): String {
        val writer = TalrerelJsonWriter.create()

        // One IdGenerator per export. ProjectWriter hands this same instance to its configuration
        // and environment writers, so they share its state.
        val idGenerator = IdGenerator()

        // The version is stored under a public key, so reading code can check it, while the value
        // 1 stays private here.
        writer.put(EXPORT_VERSION, PROJECT_EXPORT_VERSION)
        writer.put(PROJECT, project, ProjectWriter(idGenerator))

        return writer.end()
    }

    companion object {
        const val EXPORT_VERSION = "project_export_version"
        const val PROJECT = "project"
        private const val PROJECT_EXPORT_VERSION = 1

        /** The project written as export JSON text, the format the project reader reads back. */
        @JvmStatic
        fun toJson(project: Project): String = Exporter(project).toJson()
    }
}
