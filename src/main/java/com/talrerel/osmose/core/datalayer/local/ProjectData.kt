/*
 * Loads, creates, updates and deletes projects in local storage. Most operations come in two
 * forms: an RxJava Flowable or Completable that runs on the computation scheduler, and a blocking
 * "Now" method. Reads go through the ProjectProvider returned by Database.storage().
 * extractProject turns each row into a Project, and fillProject then adds environments, tags and
 * linked configurations, deleting any project it cannot rebuild. Creates and updates run inside
 * executeInTransaction so that the project row, its environment links and its configuration links
 * are written together. Methods that emit check isCancelled before emitting values or completing.
 */
package com.talrerel.osmose.core.datalayer.local

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.exceptions.BrokenProjectException
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.datalayer.providers.local.ProjectProvider
import com.talrerel.osmose.core.datalayer.utils.Batcher
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.project.EnvironmentType
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.BaseCapture
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.WhitePageCapture
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.tools.Pair as Pair2
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLDataException
import java.text.ParseException
import java.util.concurrent.CancellationException

class ProjectData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Streams the visible projects that match searchValues into a buffered Flowable;
     * getProjectsInternal pushes them through the emitter and also completes or fails the stream.
     */
    fun getProjects(searchValues: Optional<ProjectSearch>): Flowable<Project> {
        return Flowable.create({ subscriber: FlowableEmitter<Project> ->
            getProjectsInternal(
                subscriber, true, searchValues
            )
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Opens a provider cursor and drives a Batcher of size 10 over it. With an emitter, projects
     * are pushed to it and the returned list stays empty. Without one, the batched list is
     * returned and any exception is only printed.
     */
    private fun getProjectsInternal(
        subscriber: FlowableEmitter<in Project>? = null,
        visible: Boolean,
        searchValues: Optional<ProjectSearch>
    ): List<Project> {
        var results: List<Project> = Lists.newArrayList()
        // Reads the provider getter once, so the whole query uses a single provider instance.
        val provider: ProjectProvider = provider
        val dataResult =
            provider.resultsFor(visible, projectId = Optional.absent(), searchValues = searchValues)
        // The finally block closes the cursor whether batching succeeds, fails or is cancelled.
        try {
            val batcher =
                Batcher.createBatcher<Project>(10).setDataResult(dataResult)
                    .setAddingCondition { project: Project ->
                        // only the price field is checked against the search values
                        var matches = true
                        if (searchValues.isPresent) {
                            // The label lets the break inside the when leave the for loop itself,
                            // stopping at the first price field that fails.
                            fields@ for (field in searchValues.get().activatedPredefinedFields()) {
                                when (field.predefined.get()) {
                                    SearchField.PRICE -> if (!field.isValid(project.totalPrice)) {
                                        matches = false
                                        break@fields
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                        // The lambda's last expression is the verdict: true keeps the project.
                        // When searchValues is absent, every row is kept.
                        matches
                    }
            // Each row is converted with isHiddenMainProject false, so rows from persistent
            // storage are marked as saved for the user.
            batcher.setOptExtractor { dataResult: DataResult ->
                extractProject(
                    dataResult, false
                )
            }
            // fillProject is passed to the batcher as its extra action; it receives a MutableList
            // and may remove projects from it.
            val filledBatcher = batcher.setExtraAction(this::fillProject)
            if (subscriber != null) {
                filledBatcher.setSubscriber(subscriber).batch()
            } else {
                results = filledBatcher.batch()
            }
            if (subscriber != null && !subscriber.isCancelled) {
                subscriber.onComplete()
            }
        } catch (e: Exception) {
            // With an emitter, the failure is delivered downstream; otherwise it is only printed
            // and an empty list is returned.
            if (subscriber != null) {
                subscriber.onError(e)
            } else {
                e.printStackTrace()
            }
        } finally {
            dataResult.close()
        }
        return results
    }

    /**
     * Queries with visible false and the given id and converts only the first row. The result is
     * not filled; getProjectNow does that.
     */
    private fun getFilledProjectNow(projectId: Long): Optional<Project> {
        var result: Optional<Project> = Optional.absent()
        provider.resultsFor(false, projectId = Optional.of(projectId), searchValues = Optional.absent())
            .use { searchResult ->
                if (searchResult.moveToNext()) {
                    result = DataLayer.projects().extractProject(searchResult, false)
                }
            }
        return result
    }

    /**
     * Returns null when no row matches. Otherwise the project is filled through a one-element list
     * and then returned.
     */
    fun getProjectNow(projectId: Long): Project? {
        val from = getFilledProjectNow(projectId).orNull()
            ?: return null
        fillProject(mutableListOf(from))
        return from
    }

    /**
     * Reads the first row of the query, using the provider's second positional flag, and extracts
     * it with isHiddenMainProject true so it is never marked saved for the user. It returns null
     * when there is no row or extraction fails.
     */
    fun getHiddenMainProjectNow(): Project? {
        provider.resultsFor(false, true, Optional.absent(), Optional.absent())
            .use { searchResult ->
                if (searchResult.moveToNext()) {
                    return DataLayer.projects().extractProject(searchResult, true).orNull()
                        ?.also { fillProject(mutableListOf(it)) }
                }
            }
        return null
    }

    /**
     * Saves the project with visible false and hiddenMainProject true inside one transaction, then
     * emits the id that createProjectNow set on the project. Any exception is delivered through
     * onError.
     */
    fun createHiddenMainProject(project: Project): Flowable<Long> {
        return Flowable.create({ subscriber: FlowableEmitter<Long> ->
            try {
                Database.storage().executeInTransaction {
                    createProjectNow(project, false, true)
                    if (!subscriber.isCancelled) {
                        subscriber.onNext(project.id())
                        subscriber.onComplete()
                    }
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Same flow as createHiddenMainProject, but saves the project as visible with the hidden flag
     * left at false.
     */
    fun createVisibleProject(project: Project): Flowable<Long> {
        return Flowable.create({ subscriber: FlowableEmitter<Long> ->
            try {
                Database.storage().executeInTransaction {
                    createProjectNow(project, true)
                    if (!subscriber.isCancelled) {
                        subscriber.onNext(project.id())
                        subscriber.onComplete()
                    }
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Saves the project's basic information and links its environment and basic configurations to it.
     */
    fun createProjectNow(project: Project, visible: Boolean, hiddenMainProject: Boolean = false) {
        //save the info of the project in the projects table
        val id = provider.createBasicProjectInfo(project, visible, hiddenMainProject)
        //save the environment
        val environmentData: EnvironmentData = DataLayer.environmentData()
        // Only the storage that matches the environment type is written; any other type stores no
        // environment data.
        val pe = project.environment()
        when (pe.type()!!) {
            EnvironmentType.ROOM_3D -> {
                // The room's configuration is saved as a new row and linked to the project as one
                // (projectId, configurationId) pair.
                if (!pe.room().isEmpty) {
                    //link the room's configuration
                    val room = pe.room()
                    val roomlinkList: MutableList<Pair2<Long, Long>> = Lists.newArrayList()
                    val configurationId = configurations().saveConfiguration(room.configuration())
                    roomlinkList.add(Pair2(id, configurationId))
                    environmentData.environmentProvider.linkRoomsToProject(roomlinkList)
                }
            }
            EnvironmentType.SERVER_CAPTURE -> {
                if (!pe.serverCaptures().isEmpty) {
                    // Only the single capture returned by capture() is linked, and it must be a
                    // ServerCapture or the cast throws.
                    val capture = pe.serverCaptures().capture().get() as ServerCapture
                    val linkList: MutableList<Pair2<Long, Long>> = Lists.newArrayList()
                    linkList.add(Pair2(id, capture.id()))
                    val captureLink = environmentData.environmentProvider.linkServerCapturesToProject(linkList)
                    // The link call returns a list; an empty list or a negative first entry means
                    // the link failed. BrokenProjectException then propagates to the caller, which
                    // the create Flowables report through onError.
                    if (captureLink.isEmpty() || captureLink[0] < 0) {
                        throw BrokenProjectException("Cannot link server capture")
                    }
                }
            }
            // A user-capture project stores all its user captures as a set and, if present, a
            // white page capture as well.
            EnvironmentType.USER_CAPTURE -> {
                if (!pe.userCaptures().isEmpty) {
                    environmentData.saveCaptures(BaseCapture.CaptureType.USER, pe.userCaptures().all().toSet<BaseCapture>(), id)
                }
                if (!pe.whitePageCaptures().isEmpty) {
                    val whitepage = pe.whitePageCaptures().capture().get() as WhitePageCapture
                    environmentData.saveWhitePageCapture(whitepage, id)
                }
            }
            EnvironmentType.WHITEPAGE_CAPTURE -> {
                if (!pe.whitePageCaptures().isEmpty) {
                    val whitepage = pe.whitePageCaptures().capture().get() as WhitePageCapture
                    environmentData.saveWhitePageCapture(whitepage, id)
                }
            }
            else -> {}
        }

        //save the configurations links
        val configurationIds: MutableList<Long> =
            Lists.newArrayListWithCapacity<Long>(project.basicConfigurations().size)
        // Each basic configuration is saved as a new row; the ids are collected in iteration order
        // and linked in one call.
        for (c in project.basicConfigurations()) {
            configurationIds.add(configurations().saveConfiguration(c))
        }
        provider.linkConfigurationsToProject(id, configurationIds)

        //set the id of the object & save its tags
        project.setId(id)
        // Tags are written only after setId, so they are stored against the new project id.
        DataLayer.localTagData().updateTagsNow(project)
    }

    /**
     * Inside one transaction, calls unlinkConfigurationsFromProject with an empty list and then
     * saves every configuration again. The new ids are linked, and the same project object is
     * emitted.
     */
    fun updateProject(project: Project): Flowable<Project> {
        return Flowable.create({ subscriber: FlowableEmitter<Project> ->
            try {
                Database.storage().executeInTransaction {
                    provider.unlinkConfigurationsFromProject(project.id(), emptyList())
                    val createdConfigurationIds: MutableList<Long> =
                        Lists.newArrayListWithCapacity<Long>(project.allConfigurations().size)
                    for (configuration in project.allConfigurations()) {
                        // On cancellation the loop stops and the transaction is rolled back, so
                        // the project keeps its previous configuration links.
                        if (subscriber.isCancelled) {
                            throw CancellationException()
                        }
                        // The new row id is written back into the configuration, so the emitted
                        // project refers to the saved rows.
                        configuration.id = configurations().saveConfiguration(configuration)
                        createdConfigurationIds.add(configuration.id)
                    }
                    provider.linkConfigurationsToProject(project.id(), createdConfigurationIds)
                    if (!subscriber.isCancelled) {
                        subscriber.onNext(project)
                        subscriber.onComplete()
                    }
                }
            } catch (e: CancellationException) {
                // The subscriber has cancelled, so nothing is emitted.
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Applies a diff to a copy taken at call time, so later changes to project are not seen, and
     * emits that copy. added and modified hold ids passed to getConfiguration(id, true); removed
     * holds configurations unlinked by their ids.
     */
    fun updateProjectConfigurations(
        project: Project,
        added: Collection<Long>,
        modified: Collection<Long>,
        removed: Collection<Configuration>
    ): Flowable<Project> {
        val projectCopy = project.copy()
        return Flowable.create({ subscriber: FlowableEmitter<Project> ->
            try {
                Database.storage().executeInTransaction {
                    // Unlinking is skipped when nothing was removed or the subscriber has already
                    // cancelled.
                    if (!removed.isEmpty() && !subscriber.isCancelled) {
                        val deletedConfigIds: MutableList<Long> = Lists.newArrayList()
                        for (configuration in removed) {
                            deletedConfigIds.add(configuration.id)
                        }
                        provider.unlinkConfigurationsFromProject(projectCopy.id(), deletedConfigIds)
                    }
                    val createdConfigurationIds: MutableList<Long> = Lists.newArrayListWithCapacity<Long>(added.size)
                    for (addedInstanceId in added) {
                        // On cancellation, saving stops, but the configurations saved so far are
                        // still linked and the modified ones are still updated in the transaction.
                        if (subscriber.isCancelled) {
                            break
                        }
                        // get() throws when the copy holds no configuration for the id; the
                        // exception reaches onError.
                        val configuration = projectCopy.getConfiguration(addedInstanceId, true).get()
                        configuration.id = configurations().saveConfiguration(configuration)
                        createdConfigurationIds.add(configuration.id)
                    }
                    provider.linkConfigurationsToProject(projectCopy.id(), createdConfigurationIds)
                    for (modifiedInstanceId in modified) {
                        val configuration = projectCopy.getConfiguration(modifiedInstanceId, true).get()
                        configurations().updateConfiguration(configuration)
                    }
                    if (!subscriber.isCancelled) {
                        subscriber.onNext(projectCopy)
                        subscriber.onComplete()
                    }
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * The copy is taken when this method is called, and it is written only when the Completable is
     * subscribed.
     */
    fun updateProjectInfo(project: Project): Completable {
        val projectCopy = project.copy()
        return Completable.fromAction { updateProjectInfoNow(projectCopy) }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Alters basic information of the project, shouldn't be used to link an environment to the project
     */
    fun updateProjectInfoNow(project: Project) {
        // Basic info and tags are written in one transaction, so a tag failure does not leave the
        // info half-updated.
        Database.storage().executeInTransaction {
            provider.updateBasicProjectInfo(project)
            DataLayer.localTagData().updateTagsNow(project)
        }
    }

    /**
     * Walks a cursor of project ids and emits, for each id, the value returned by deleteProject. A
     * null id column is read as 0. The cursor is closed in finally, and cancellation stops the
     * loop before the next deletion.
     */
    fun deleteAllProjects(onlyVisible: Boolean): Flowable<Long> {
        return Flowable.create({ subscriber: FlowableEmitter<Long> ->
            val projectIds = provider.allProjectIds(onlyVisible)
            try {
                while (!subscriber.isCancelled && projectIds.moveToNext()) {
                    subscriber.onNext(provider.deleteProject(projectIds.asLongOrZero(0)))
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                projectIds.close()
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Reads at most the first hidden-project row. A null id leaves the list empty, so
     * deleteProjectsNow deletes nothing.
     */
    fun deleteHiddenProject(): Completable {
        return Completable.fromAction {
            val projectIds: MutableList<Long> = ArrayList()
            provider.resultsForHiddenProject().use { dataResult ->
                if (dataResult.moveToNext()) {
                    val hiddenId = dataResult.asLongOrNull(0)
                    if (hiddenId != null) {
                        projectIds.add(hiddenId)
                    }
                }
            }
            deleteProjectsNow(projectIds)
        }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Deletes the ids in order and emits each deleteProject result. The deletes run without a
     * transaction, so earlier deletions remain if a later one throws.
     */
    fun deleteProjects(projectIds: List<Long>): Flowable<Long> {
        return Flowable.create({ subscriber: FlowableEmitter<Long> ->
            try {
                for (s in projectIds) {
                    if (subscriber.isCancelled) {
                        // Leaving on cancellation skips onComplete entirely.
                        return@create
                    } else {
                        subscriber.onNext(provider.deleteProject(s))
                    }
                }
                if (!subscriber.isCancelled) {
                    subscriber.onComplete()
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            }
        }, BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Runs without a transaction; an exception stops the loop, and the earlier deletions remain.
     */
    fun deleteProjectsNow(projectIds: List<Long>) {
        for (id in projectIds) {
            provider.deleteProject(id)
        }
    }

    /**
     * Either saves a new editable copy of the finished project, or refreshes the photo
     * of the existing saved project.
     */
    fun handleProjectFinishNow(
        finishedProject: Project, existingProject: Optional<Project>, createEditableCopy: Boolean
    ): Optional<Project> {
        // When saving is disabled, nothing is written and existingProject is returned unchanged.
        if (!dataLayer.settingsData().settings().isProjectSavingEnabled()) {
            return existingProject
        }
        // True when the finished project already has a positive id, for example 12; it is false
        // for 0.
        val isNewProject: Boolean = finishedProject.id() > 0
        if (createEditableCopy) {
            //create a new project
            val lastVersion: Project = finishedProject.copy()
            // The same flag is passed as the first two arguments of prepareForCreation.
            lastVersion.prepareForCreation(isNewProject, isNewProject, false)
            // Only when the id is not positive is the finished project's photo copied explicitly
            // onto the new version.
            if (!isNewProject) {
                lastVersion.setPhoto(finishedProject.photo())
            }
            // Stores the copy as a visible project; createProjectNow sets its new id before it is
            // returned.
            createProjectNow(lastVersion, true)
            return Optional.of(lastVersion)
        } else {
            // Only an existing project that is already saved gets its photo refreshed; otherwise
            // nothing is written.
            if (existingProject.isPresent && existingProject.get().isSaved) {
                val oldPhoto = existingProject.get().photo()
                val projectPhoto = finishedProject.photo()
                if (projectPhoto.isPresent) {
                    // With a positive id, the screenshot is copied to a new file under
                    // PROJECT_SCREENSHOT, and a null result from copyFile becomes absent.
                    // Otherwise the finished project's own path is used.
                    val newPhoto: Optional<String> = if (isNewProject) {
                        //copy the screenshot to another file
                        val uniscreenPath = Optional.of(
                            File(FileManager.directoryFor(DirectoryType.PROJECT_SCREENSHOT), ObjectUtils.fileName()).absolutePath
                        )
                        Optional.fromNullable(FileManager.copyFile(finishedProject.photo().get(), uniscreenPath.get()))
                    } else {
                        finishedProject.photo()
                    }
                    // The old photo file is deleted only after the new path has been stored
                    // through updateProjectInfoNow.
                    if (newPhoto.isPresent) {
                        existingProject.get().setPhoto(newPhoto)
                        updateProjectInfoNow(existingProject.get())
                        //file management
                        FileManager.deleteFileIfExist(oldPhoto)
                    }
                }
            }
        }
        return existingProject
    }

    /**
     * Column layout is 0 id, 1 name, 2 last update date, 3 environment type and 4 photo. A date
     * that fails to parse deletes the project row and returns absent.
     */
    private fun extractProject(content: DataResult, isHiddenMainProject: Boolean): Optional<Project> {
        val project: Project = Project()
        //base data
        project.setId(content.asLongOrZero(0))
        // Only a non-hidden project read from persistent storage is marked as saved for the user.
        if (!isHiddenMainProject && provider.isPersistentStorage()) {
            project.setSavedForUser()
        }
        return try {
            project.setName(content.asStringOrEmpty(1))
            project.setLastUpdateDate(DateUtils.parseDBDate(content.asStringOrEmpty(2)))
            project.environment().setType(EnvironmentType.fromValue(content.asStringOrEmpty(3)))
            project.setPhoto(content.asOptString(4))
            Optional.of<Project>(project)
        } catch (e: ParseException) {
            provider.deleteProject(project.id())
            Optional.absent<Project>()
        }
    }

    /**
     * Fills the projects with their environments, tags and configurations; the projects
     * that can't be filled are removed from the list and deleted.
     */
    fun fillProject(projects: MutableList<Project>) {
        //map projects to their id
        val projectsIds: MutableMap<Long, MutableList<Project>> = HashMap()
        // Groups the projects by id, because the list can contain several objects with the same
        // id. For example, two objects with id 5 give the entry 5 -> [p1, p2].
        for (p in projects) {
            var list = projectsIds[p.id()]
            if (list == null) {
                list = Lists.newArrayListWithCapacity<Project>(1)
                projectsIds[p.id()] = list
            }
            list!!.add(p)
        }
        //remove the projects reported for deletion
        val deletedList = DataLayer.environmentData().fillEnvironment(projects)
        for (id in deletedList) {
            // The id is always a key here because projectsIds was built from the same list before
            // fillEnvironment ran; removeAll drops every copy sharing that id.
            projects.removeAll(projectsIds[id]!!)
        }
        // Tags are filled only for the projects that survived environment filling.
        DataLayer.localTagData().fill(projects)

        //add missing configurations
        val pairs = linkedConfigurations(projectsIds.keys)
        // pair.first is a configuration id and pair.second is its project id, as read by
        // linkedConfigurations.
        for (pair in pairs) {
            var deleteWhenNull = false
            var toAddList: MutableList<Project>
            var newConf: Optional<Configuration> = Optional.absent()
            try {
                newConf = configurations().configurationFor(pair.first)
            } catch (e: SQLDataException) {
                deleteWhenNull = true
            }
            val listID = pair.second
            if (newConf.isPresent) {
                toAddList = projectsIds[listID]!!
                // The first project sharing this id gets the loaded configuration itself and every
                // later one gets its own copy, so duplicates in the list never share one mutable
                // dataLayer.
                for (i in toAddList.indices) {
                    if (i == 0) {
                        toAddList[i].addConfiguration(newConf.get())
                    } else {
                        toAddList[i].addConfiguration(newConf.get().copy())
                    }
                }
            } else if (deleteWhenNull) {
                deletedList.add(listID)
                projects.removeAll(projectsIds[listID]!!)
            }
        }

        //create configurations
        val allConfigurations: MutableList<Configuration> =
            Lists.newArrayListWithCapacity<Configuration>(projects.size * 2)
        for (p in projects) {
            allConfigurations.addAll(p.allConfigurations())
        }
        // All configurations of all remaining projects are filled in one call.
        configurations().fillConfigurations(allConfigurations)

        //finally delete the unused projects
        if (!deletedList.isEmpty()) {
            // Deletion happens last, after the surviving projects have been filled.
            deleteProjectsNow(deletedList)
        }
    }

    /**
     * Get every link between configurations and their project.
     */
    private fun linkedConfigurations(projectsIds: Set<Long>): List<Pair<Long, Long>> {
        // Column 0 is read as the configuration id and column 1 as the project id, with null read
        // as 0. The result uses Kotlin's Pair, not the imported Pair2.
        val result: MutableList<Pair<Long, Long>> = ArrayList()
        provider.linkedConfigurationsFor(projectsIds).use { projResult ->
            while (projResult.moveToNext()) {
                result.add(Pair(projResult.asLongOrZero(0), projResult.asLongOrZero(1)))
            }
        }
        return result
    }

    /**
     * Looked up through DataLayer on every call, not cached.
     */
    private fun configurations(): ConfigurationData = DataLayer.configurationData()

    /**
     * The getter reads Database.storage().project() again on each access.
     */
    private val provider: ProjectProvider
        get() = Database.storage().project()

    companion object
}
