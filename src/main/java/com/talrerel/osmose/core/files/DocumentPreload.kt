/*
 * Captures, for one server document, its local target file, its modified date and, when needed, a
 * download descriptor, all computed once at construction.
 */
package com.talrerel.osmose.core.files

import com.google.common.base.Optional
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.tools.interfaces.Func1
import java.io.File

/** Infos about a document that may need to be downloaded. */
class DocumentPreload(
  downloadChecker: Func1<Document, Boolean>,
  finalFile: File,
  originalDocument: Document,
) {
  val file: File
  val modifiedDate: Long
  val toDownload: Optional<FileToDownload>

  init {
    file = finalFile
    modifiedDate = originalDocument.modifiedDate()
    // Nothing is downloaded when the checker accepts the document and the file already exists.
    // Otherwise FileManager.convertForDownload builds the descriptor.
    toDownload = if (downloadChecker.call(originalDocument) && finalFile.exists()) {
      Optional.absent()
    } else {
      Optional.of(FileManager.convertForDownload(originalDocument))
    }
  }
}
