/*
 * Wraps a server Document queued for download, reading its id, size and directory once when built.
 */
package com.talrerel.osmose.core.files

import com.google.common.base.Optional
import com.talrerel.osmose.core.utils.ObjectUtils
import com.talrerel.osmose.core.model.objects.server.Document
import java.io.Serializable

class FileToDownload(val document: Document, val digest: Boolean) : Serializable {

    val dbId: Long = document.dbId()
    val size: Long = document.size()
    val directory: Optional<String> = document.directory()

    override fun equals(other: Any?): Boolean {
        // Requires the exact class, not a subclass; equality and hash use only dbId, so entries
        // differing in digest count as equal.
        return if (other != null && other.javaClass == FileToDownload::class.java) {
            ObjectUtils.equal((other as FileToDownload).dbId, this.dbId)
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return ObjectUtils.hash(0, this.dbId)
    }
}
