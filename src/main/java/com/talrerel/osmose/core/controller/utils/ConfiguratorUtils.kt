package com.talrerel.osmose.core.controller.utils

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.datalayer.exceptions.BrokenProjectException
import com.talrerel.osmose.core.datalayer.providers.LocalProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.tools.json.JsonResult
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException

/**
 * What the configurator's openers share: the 3D mode a catalog or a state opens in, and the
 * reading of a project file.
 */
object ConfiguratorUtils {

    /**
     * The mode chosen in the settings; "server default" takes the catalog's, and a catalog that
     * leaves it to its company (none sets one here) or the server's default open the viewer.
     */
    @JvmStatic
    fun modeOf(catalog: Catalog): Mode3d {
        val chosen = ServiceLocator.controllerApp().settings().configuration
        val mode = if (chosen == Mode3d.SERVER_DEFAULT) catalog.visualizationMode() else chosen
        return if (mode == Mode3d.SERVER_DEFAULT || mode == Mode3d.USE_COMPANY_VALUE) Mode3d.VIEWER else mode
    }

    /** The state's own mode, else the main catalog's, else the viewer. */
    @JvmStatic
    fun modeOf(state: ProjectState): Mode3d {
        if (state.mode3d.isPresent) return state.mode3d.get()
        val catalog = DataLayer.catalogs().mainCatalog(false)
        return if (catalog == null) Mode3d.VIEWER else modeOf(catalog)
    }

    /**
     * Reads the project file (a project export) on the io scheduler; a newer read replaces one
     * still running. The project, with its configurations of the catalog's furniture in their
     * places, reaches onProject on the main thread; an export of another version
     * (VersionTooHighException, VersionTooLowException) or one that holds no readable project
     * (BrokenProjectException) reaches onError.
     */
    @JvmStatic
    fun readProject(
        subscriptions: SubscriptionHelper,
        projectFile: File,
        onProject: Consumer<Project>,
        onError: Consumer<Throwable>
    ) {
        subscriptions[READ_PROJECT] = {
            Single.fromCallable { projectOf(JsonProvider(JsonResult.parse(projectFile.readText())).local()) }
                .subscribeOn(Schedulers.io())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(onProject, onError)
        }
    }

    private fun projectOf(local: LocalProvider): Project {
        val project = Project()
        try {
            local.project().resultsFor(false, false, Optional.absent(), Optional.absent()).use { row ->
                if (!row.moveToNext()) throw BrokenProjectException("The project file holds no project")
                project.setId(row.asLongOrZero(0))
                project.setName(row.asStringOrEmpty(1))
                project.setLastUpdateDate(DateUtils.parseDBDate(row.asStringOrEmpty(2)))
                project.environment().setType(EnvironmentType.fromValue(row.asStringOrEmpty(3)))
            }
            local.project().linkedConfigurationsFor(setOf(project.id())).use { links ->
                while (links.moveToNext()) {
                    val id = links.asLongOrZero(0)
                    project.addConfiguration(DataLayer.configurationData().configurationFor(id, local.configuration()).orNull()
                        ?: throw BrokenProjectException("Configuration $id of the project file is missing"))
                }
            }
        } catch (e: ParseException) {
            throw BrokenProjectException("Unreadable project file : ${e.message}")
        } catch (e: SQLDataException) {
            throw BrokenProjectException("Unreadable project file : ${e.message}")
        }
        return project
    }

    private const val READ_PROJECT = "ConfiguratorUtilsReadProject"
}
