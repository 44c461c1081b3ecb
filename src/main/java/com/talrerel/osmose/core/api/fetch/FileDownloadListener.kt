/*
 * Receives download progress: bytes downloaded, bytes expected, and a progress value.
 */
package com.talrerel.osmose.core.api.fetch

interface FileDownloadListener {
    fun onFileDownloaded(downloaded: Long, toDownload: Long, progress: Int)
}
