/*
 * Contract for storing projects, linking configurations to them and querying them as DataResult.
 */
package com.talrerel.osmose.core.datalayer.providers.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

interface ProjectProvider {
    fun createBasicProjectInfo(project: Project, visible: Boolean, hiddenMainProject: Boolean): Long

    fun deleteProject(projectId: Long): Long

    fun updateBasicProjectInfo(project: Project)

    /**
     * Link and unlink both take one project id with a list of configuration ids.
     */
    fun unlinkConfigurationsFromProject(projectId: Long, configurationIds: List<Long>)

    fun linkConfigurationsToProject(projectId: Long, configurationIds: List<Long>)

    fun resultsForHiddenProject(): DataResult

    /**
     * onlyHidden defaults to false, so callers using named arguments may leave it out; projectId
     * and searchValues are Optional filters.
     */
    fun resultsFor(onlyVisible: Boolean, onlyHidden: Boolean = false, projectId: Optional<Long>, searchValues: Optional<ProjectSearch>):
            DataResult

    fun allProjectIds(onlyVisible: Boolean): DataResult

    fun linkedConfigurationsFor(projectIds: Set<Long>): DataResult

    /**
     * Lets callers ask whether the implementation keeps projects in persistent storage.
     */
    fun isPersistentStorage(): Boolean
}
