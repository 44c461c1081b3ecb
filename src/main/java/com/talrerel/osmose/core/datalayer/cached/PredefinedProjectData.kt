/*
 * Loads predefined projects from the cached providers and checks their project files.
 * getPredefinedProjectNow builds one project from the first row of an id query. fillExtraData
 * fills document relations for a batch and then reports which project files cannot be resolved.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.server.PredefinedProject

public class PredefinedProjectData public constructor(instance: DataLayer) :
    BaseDataLayer(instance) {

    public fun getPredefinedProjectNow(id: Long): PredefinedProject? {
        val providers = dataLayer.cached
        // use closes the result on every return path. Only the first row is read, and missing
        // values become 0 and the empty string.
        providers.predefinedProjects().resultsFor(id).use { content ->
            if (content.moveToNext()) {
                val data = PredefinedProject.PredefinedProjectTempData()
                data.id = content.asLongOrZero(0)
                data.reference = content.asStringOrEmpty(1)
                return PredefinedProject(data)
            } else {
                return null
            }
        }
    }

    public companion object {
        /**
         * Fill relations of a predefined projects.
         *
         * @return id list of predefined projects whose project file could not be retrieved.
         */
        @JvmStatic
        public fun fillExtraData(predefinedProjects: Collection<PredefinedProject>): Set<Long> {
            // Despite the name, this holds project ids rather than a count, in the order the
            // failing projects are met. A repeated id is kept only once.
            val numberOfNonCachedPreviews: MutableSet<Long> = LinkedHashSet()
            DataLayer.documentData().fill(predefinedProjects)
            for (predefinedProject in predefinedProjects) {
                try {
                    // Any Throwable while resolving the file puts the project's id in the result,
                    // not only a missing file. The returned file itself is discarded.
                    Model.files().file(predefinedProject.projectFile())
                } catch (c: Throwable) {
                    numberOfNonCachedPreviews.add(predefinedProject.id())
                }
            }
            return numberOfNonCachedPreviews
        }
    }
}
