package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.controller.exceptions.WrappedDownloadException
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.preload.Prepared3dData
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import java.io.IOException

/**
 * Downloads the catalog's documents (files) that a download mode needs and are not downloaded
 * yet, marking each one downloaded in the cache once its file is written.
 */
object FileDownloader {

    /** Adds up the sizes of the files written and tells its listener the progress. */
    class SimpleDownloadCallback(private val listener: SimpleDownloadListener) : DownloadCallback {
        interface SimpleDownloadListener {
            fun onDownloadProgress(totalSize: Long, downloadedSize: Long)
        }

        internal var totalSize: Long = 0
        private var downloadedSize: Long = 0

        override fun onFileDownloaded(size: Long) {
            downloadedSize += size
            listener.onDownloadProgress(totalSize, downloadedSize)
        }
    }

    /**
     * Downloads the files the prepared 3D data needs, one after the other, then emits the data;
     * a failing file ends it with that error.
     */
    @JvmStatic
    fun downloadData(callback: SimpleDownloadCallback, prepared: Single<Prepared3dData>): Single<Prepared3dData> =
        prepared.flatMap { data ->
            callback.totalSize = data.sizeToDownload()
            Flowable.fromIterable(data.filesToDownload.toList())
                .concatMapCompletable { file ->
                    Completable.fromAction {
                        try {
                            FileManager.downloadFile(file, false)
                        } catch (e: IOException) {
                            throw WrappedDownloadException(e)
                        }
                        callback.onFileDownloaded(file.size)
                    }
                }
                .andThen(Single.just(data))
        }

    /** [downloadData] of the parts' prepared data, emitting the parts with it. */
    @JvmStatic
    fun requestDownloadParts(
        callback: SimpleDownloadCallback,
        prepared: Single<Pair<List<FurniturePart>, Prepared3dData>>
    ): Single<Pair<List<FurniturePart>, Prepared3dData>> =
        prepared.flatMap { parts -> downloadData(callback, Single.just(parts.second)).map { parts } }

    /** Told of each file written, with its size. */
    interface DownloadCallback {
        fun onFileDownloaded(size: Long)
    }

    /**
     * @return the total size of the files to download, and a single that downloads them one after
     * the other and emits true once all are written; a failing file ends it with that error.
     */
    @JvmStatic
    fun downloadAllFiles(downloadMode: DownloadMode, callback: DownloadCallback): Pair<Long, Single<Boolean>> {
        val documents = DataLayer.documentData()
        val files = documents.getDocumentsToDownload(downloadMode).second.toList().blockingGet()
        val download = Flowable.fromIterable(files)
            .concatMapSingle { file ->
                Single.fromCallable {
                    // Forced: a document not downloaded may have the file of its previous version on disk.
                    FileManager.downloadFile(file, true)
                    documents.setDocumentDownloaded(file.dbId)
                    callback.onFileDownloaded(file.size)
                    true
                }
            }
            .all { it }
        return Pair(files.sumOf { it.size }, download)
    }
}
