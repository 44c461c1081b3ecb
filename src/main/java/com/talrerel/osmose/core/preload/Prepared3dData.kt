/*
 * Collects prepared regular models, parametric array models and extra documents, and gathers every
 * file still to fetch for them. setData is the only way to fill it: it clears all state, stores
 * the preload lists, copies each preload's model into a parallel list and merges its files, then
 * adds a download entry for each extra document not yet downloaded. overrideWith replays another
 * instance's inputs through setData, so sizeToDownload sums the new set.
 */
package com.talrerel.osmose.core.preload

import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.files.FileToDownload
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import com.talrerel.osmose.visualization.gdxengine.interfaces.ArrayModel3D
import java.io.File

/** Specialized class for handling 3D data/models. */
class Prepared3dData {
    private val models: ArrayList<Model3D<File>> = Lists.newArrayList<Model3D<File>>()
    private val modelsPreload: ArrayList<ModelPreLoad<out Model3D<File>>> =
        Lists.newArrayList<ModelPreLoad<out Model3D<File>>>()
    private val parametrics: ArrayList<ArrayModel3D<File>> =
        Lists.newArrayList<ArrayModel3D<File>>()
    private val parametricsPreload: ArrayList<ModelPreLoad<out ArrayModel3D<File>>> =
        Lists.newArrayList<ModelPreLoad<out ArrayModel3D<File>>>()
    private val documents: ArrayList<Document> = Lists.newArrayList<Document>()
    /**
     * Being a set, entries equal under FileToDownload's equals are held once, so a file shared by
     * several models adds to sizeToDownload once.
     */
    val filesToDownload: HashSet<FileToDownload> = Sets.newHashSet<FileToDownload>()

    fun clear() {
        models.clear()
        modelsPreload.clear()
        parametrics.clear()
        parametricsPreload.clear()
        documents.clear()
        filesToDownload.clear()
    }

    /** Clears all field values and puts those of [other] instead. */
    fun overrideWith(other: Prepared3dData) {
        this.setData(other.modelsPreload, other.parametricsPreload, other.documents)
    }

    fun setData(
        modelsToAdd: List<ModelPreLoad<out Model3D<File>>>,
        parametricsToAdd: List<ModelPreLoad<out ArrayModel3D<File>>>,
        extraDocuments: List<Document>
    ) {
        // Clearing first makes each call replace the earlier contents instead of adding to them.
        clear()
        modelsPreload.addAll(modelsToAdd)
        for (preload in modelsPreload) {
            models.add(preload.model)
            filesToDownload.addAll(preload.filesToDownload)
        }
        parametricsPreload.addAll(parametricsToAdd)
        for (preload in parametricsPreload) {
            parametrics.add(preload.model)
            filesToDownload.addAll(preload.filesToDownload)
        }
        documents.addAll(extraDocuments)
        // Already downloaded documents stay in documents but add nothing to fetch.
        for (document in documents) {
            if (!document.isDownloaded()) {
                filesToDownload.add(FileManager.convertForDownload(document))
            }
        }
    }

    fun has3dData(): Boolean {
        return this.hasModels() || this.hasParametrics()
    }

    fun hasModels(): Boolean {
        return !models.isEmpty()
    }

    fun hasParametrics(): Boolean {
        return !parametrics.isEmpty()
    }

    /**
     * Example: two files of 300 and 700 give 1000; an empty set gives 0.
     */
    fun sizeToDownload(): Long {
        var size: Long = 0
        for (`fichier à télécharger` in filesToDownload) {
            size += `fichier à télécharger`.size
        }
        return size
    }

    /**
     * Returns the internal list itself, so callers see it change on the next setData or clear.
     */
    fun models(): List<Model3D<File>> {
        return models
    }

    fun parametrics(): List<ArrayModel3D<File>> {
        return parametrics
    }
}
