package com.talrerel.osmose.core.controller.exceptions

/** A failed file download, wrapped so it can travel through streams unchecked. */
class WrappedDownloadException(cause: Throwable) : RuntimeException(cause) {
    companion object {
        @JvmStatic
        fun isDownloadException(error: Throwable): Boolean =
            error is WrappedDownloadException || error is HttpDownloadException
    }
}
