/*
 * Reads the locally cached documents table to decide what still needs downloading, to stream those
 * files for download, to find the marker file, and to attach stored documents and photos to model
 * objects. A DownloadMode is turned by the companion helpers into a file-type set and a
 * fileable-type set, and the count and the query receive the same pair. fill groups its targets by
 * fileable id, gathers every document type they could use, runs one query, then hands each row to
 * all targets sharing that id. extractDocument turns a cursor row into a Document by column
 * position and is used by every read path here.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.cache.Cache
import com.google.common.cache.CacheBuilder
import com.google.common.collect.Sets
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.exceptions.MissingMarkerException
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.util.Pair2
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.files.FileToDownload
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.enums.documents.FileType
import com.talrerel.osmose.core.model.enums.documents.FileableType
import com.talrerel.osmose.core.model.interfaces.Documentable
import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys
import com.talrerel.osmose.core.model.interfaces.Modelable
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableMultiple
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableWithKeys
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Photo
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet

class DocumentCache(instance: DataLayer) : BaseDataLayer(instance) {
    private val recentlyDownloaded: Cache<Long, Boolean> = CacheBuilder.newBuilder().maximumSize(1_000).build()

    /**
     * Resets the base layer first, then empties recentlyDownloaded so no ids remembered before the
     * reset remain.
     */
    override fun invalidate() {
        super.invalidate()
        recentlyDownloaded.invalidateAll()
    }

    /**
     * True only when the count cursor has a row and its first column is above zero, so an empty
     * cursor gives false. `use` closes the cursor even if reading throws.
     */
    fun needsDocumentDownload(downloadMode: DownloadMode, excludeIgnored: Boolean): Boolean =
        dataLayer.cached.documents()
            .count(
                fileTypesForDownload(downloadMode), fileableTypesForDownload(downloadMode),
                excludeIgnored
            )
            .use { cursor -> cursor.moveToNext() && cursor.asLongOrZero(0) > 0L }

    /**
     * The total is counted eagerly when this is called, but rows are read only on subscription, so
     * the two can disagree if the table changes in between. An empty count cursor yields 0.
     */
    fun getDocumentsToDownload(downloadMode: DownloadMode): Pair2<Long, Flowable<FileToDownload>> {
        val totalCount = dataLayer.cached.documents()
            .count(
                fileTypesForDownload(downloadMode), fileableTypesForDownload(downloadMode)
            )
            .use { cursor -> if (cursor.moveToNext()) cursor.asLongOrZero(0) else 0L }

        // The documents themselves are read lazily, only once the stream is subscribed to.
        return Pair2(
            totalCount,
            Flowable.create(
                { subscriber ->
                    val cursor = dataLayer.cached.documents().query(
                        fileTypesForDownload(downloadMode),
                        fileableTypesForDownload(downloadMode),
                        null, null, false, null, null
                    )
                    // Cancellation is checked before every row, so a cancelled subscriber stops
                    // the reading and gets no onComplete. Any exception from extraction or
                    // conversion goes to onError. finally closes the cursor on every path. With
                    // BUFFER, rows pile up in memory while downstream is slower, and subscribeOn
                    // moves the query onto the io scheduler.
                    try {
                        while (!subscriber.isCancelled && cursor.moveToNext()) {
                            subscriber.onNext(FileManager.convertForDownload(extractDocument(cursor)));
                        }
                        if (!subscriber.isCancelled) {
                            subscriber.onComplete();
                        }
                    } catch (throwable: Exception) {
                        subscriber.onError(throwable)
                    } finally {
                        cursor.close()
                    }
                }, BackpressureStrategy.BUFFER
            ).subscribeOn(Schedulers.io())
        )
    }

    fun setDocumentDownloaded(documentId: Long) {
        dataLayer.cached.documents().markDocumentDownloaded(documentId)
    }

    /**
     * Only the first "xmlfile" document under fileable type "markerset" is used. Three cases end
     * in MissingMarkerException: no matching document, an absent or non-existent file, or an
     * IOException. A returned Optional is therefore always present.
     */
    fun getMarkerFile(): Optional<File> {
        var markerFile: Optional<File> = Optional.absent()
        val markerTypes = Sets.newHashSet("xmlfile")
        val markerDocs = getDocuments(markerTypes, setOf(), "markerset")
        if (!markerDocs.isEmpty()) {
            try {
                markerFile = FileManager.fileNoDownload(markerDocs[0], false)
                if (!markerFile.isPresent || !markerFile.get().exists()) {
                    markerFile = Optional.absent()
                }
            } catch (e: IOException) {
                markerFile = Optional.absent()
            }

        }
        if (!markerFile.isPresent) {
            val errorMessage = Model.instance().text(Strings.ERROR_NO_MARKER)
            throw MissingMarkerException(errorMessage)
        }
        return markerFile
    }

    /**
     * The file types are copied into a HashSet before querying. Documents come back in cursor
     * order, and an empty cursor gives an empty list.
     */
    fun getDocuments(
        fileTypes: Set<String>,
        fileableIds: Set<Long>,
        fileableType: String?
    ): List<Document> {
        val documents = ArrayList<Document>()
        val cachedFileTypes = HashSet(fileTypes)
        dataLayer.cached.documents().query(
            cachedFileTypes, null, fileableIds,
            fileableType, null, null, null
        ).use { cursor -> while (cursor.moveToNext()) documents.add(extractDocument(cursor)) }
        return documents
    }

    /**
     * Only the id filter is set. Every other query argument is null.
     */
    fun getDocumentsByIds(documentIds: Set<Long>): List<Document> {
        val documents = ArrayList<Document>()
        dataLayer.cached.documents().query(
            null, null, null, null,
            null, null, documentIds
        ).use { cursor -> while (cursor.moveToNext()) documents.add(extractDocument(cursor)) }
        return documents
    }

    fun fill(target: Documentable) = fill(listOf(target))

    /**
     * Targets are grouped by fileable id. Only the first target's fileable type reaches the query,
     * and the type list is the union over all targets, so a group may be offered documents of
     * types that only other targets asked for.
     */
    fun fill(targets: Collection<Documentable>) {
        val documentTypes = LinkedHashSet<String>()
        val fileableIds = LinkedHashSet<Long>()
        val typeMappedTargets = LinkedHashMap<Long, MutableList<Documentable>>()
        var fileableType: String? = null

        for (documentable in targets) {
            val info = documentable.fileableInfo
            fileableIds.add(info.second)
            // Targets sharing an id share one list. For example, two targets with id 7 both
            // receive every document found for 7.
            typeMappedTargets.getOrPut(info.second) { ArrayList() }.add(documentable)
            if (fileableType == null) {
                fileableType = info.first as String
            }

            if (documentable is DocumentableWithKeys) {
                for (documentLabel in documentable.documentKeys()) documentTypes.add(documentLabel)
            }
            // Both photo interfaces add the same "photo" label, and the set keeps it once.
            if (documentable is PhotoableSingle) documentTypes.add("photo")
            if (documentable is PhotoableMultiple) documentTypes.add("photo")
            if (documentable is PhotoableWithKeys) documentTypes.addAll(documentable.photoKeys())
            if (documentable is Modelable) {
                documentTypes.add("anchor")
                documentTypes.add("model")
                documentTypes.add("param")
                documentTypes.add("texture")
            }
        }

        // An empty target collection skips the query altogether.
        if (fileableIds.isNotEmpty()) {
            val documents = getDocuments(documentTypes, fileableIds, fileableType)

            for (document in documents) {
                val mappedTargets = typeMappedTargets[document.fileableId()]
                // The first target of the group decides which branches run. Every other target in
                // the group is cast to the same interface. Rows can only carry ids that came from
                // the queried fileableIds, which are exactly the map's keys.
                val sample = mappedTargets!![0]
                if (sample is DocumentableWithKeys) {
                    for (documentLabel in sample.documentKeys()) {
                        // A keyed document is set only when it has a url and its type equals the
                        // key. A document without a url leaves that key unchanged.
                        if (document.url().isPresent && document.fileType() == documentLabel) {
                            for (eachTarget in mappedTargets) {
                                (eachTarget as DocumentableWithKeys).setDocument(
                                    documentLabel,
                                    Optional.of(
                                        document
                                    )
                                )
                            }
                        }
                    }
                }
                // Unlike the keyed branches, a photo document without a url sets an absent photo
                // and so clears any earlier one. With several photo rows, the last row decides.
                if (sample is PhotoableSingle && document.fileType() == "photo") {
                    var photo: Optional<Photo> = Optional.absent()
                    if (document.url().isPresent) {
                        photo = Optional.of(Photo(document))
                    }
                    for (eachTarget in mappedTargets) {
                        (eachTarget as PhotoableSingle).setPhoto(photo)
                    }
                }
                // The photo list is re-sorted after every photo row, even when nothing was added.
                // This method never clears the list, so calling fill again appends the same photos
                // a second time.
                if (sample is PhotoableMultiple && document.fileType() == "photo") {
                    if (document.url().isPresent) {
                        for (eachTarget in mappedTargets) {
                            (eachTarget as PhotoableMultiple).photos().add(Photo(document))
                        }
                    }
                    for (eachTarget in mappedTargets) {
                        val eachPhotos = (eachTarget as PhotoableMultiple).photos()
                        eachPhotos.sort()
                    }
                }
                if (sample is PhotoableWithKeys) {
                    for (photoType in sample.photoKeys()) {
                        if (document.url().isPresent && document.fileType() == photoType) {
                            for (eachTarget in mappedTargets) {
                                (eachTarget as PhotoableWithKeys).setPhoto(
                                    photoType,
                                    Optional.of(
                                        Photo(document)
                                    )
                                )
                            }
                        }
                    }
                }
                // Any document whose type is in MODELS_FILE_TYPES and that has a url is appended.
                // Nothing is removed first, so repeated fills append again.
                if (sample is Modelable) {
                    if (FileManager.MODELS_FILE_TYPES.contains(document.fileType())) {
                        for (eachTarget in mappedTargets) {
                            if (document.url().isPresent) {
                                (eachTarget as Modelable).models().add(document)
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Each mode adds to the one before it: 4 required types, 5 with "photo" for minimal data,
         * and 6 with "project" for the photos mode.
         */
        private val requiredFileTypes = setOf("catalogbackground", "xmlfile", "datfile", "ttf")
        private val requiredWithMinimalDataFileTypes =
            requiredFileTypes.toMutableSet().apply { add("photo") }
        private val requiredWithPhotosFileTypes =
            requiredWithMinimalDataFileTypes.toMutableSet().apply { add("project") }
        private val minimalDataFileableTypes = setOf("homepage", "shortcut", "trend")

        private fun fileTypesForDownload(downloadMode: DownloadMode): Set<String> =
            when (downloadMode) {
                // ALL passes an empty file-type set to the query.
                DownloadMode.ALL -> emptySet()
                DownloadMode.REQUIRED -> requiredFileTypes
                DownloadMode.REQUIRED_WITH_MINIMAL_DATA -> requiredWithMinimalDataFileTypes
                DownloadMode.REQUIRED_WITH_PHOTOS -> requiredWithPhotosFileTypes
            }

        /**
         * Only REQUIRED_WITH_MINIMAL_DATA narrows fileable types, to homepage, shortcut and trend.
         * Every other mode passes an empty set.
         */
        private fun fileableTypesForDownload(downloadMode: DownloadMode): Set<String> =
            when (downloadMode) {
                DownloadMode.ALL, DownloadMode.REQUIRED, DownloadMode.REQUIRED_WITH_PHOTOS -> emptySet()
                DownloadMode.REQUIRED_WITH_MINIMAL_DATA -> minimalDataFileableTypes
            }

        /**
         * Columns are read by position and must match the query's column order. Column 8 (file
         * type) is passed before column 6, and column 7 holds the fileable type. Missing values
         * become 0, an empty string or false.
         */
        fun extractDocument(content: DataResult) =
            Document(
                content.asLongOrZero(0),
                content.asLongOrZero(1),
                content.asStringOrEmpty(2),
                content.asLongOrZero(3),
                content.asLongOrZero(4),
                content.asLongOrZero(5),
                FileType.fromValue(content.asStringOrEmpty(8)),
                content.asLongOrZero(6),
                FileableType.fromValue(content.asStringOrEmpty(7)),
                content.asOptString(9),
                content.asBoolOrFalse(10)
            )
    }
}
