package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Downloads the catalog's documents (files) that a download mode needs and are not downloaded
 * yet, marking each one downloaded in the cache once its file is written.
 */
object FileDownloader {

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
                    FileManager.downloadFile(file, false)
                    documents.setDocumentDownloaded(file.dbId)
                    callback.onFileDownloaded(file.size)
                    true
                }
            }
            .all { it }
        return Pair(files.sumOf { it.size }, download)
    }
}
