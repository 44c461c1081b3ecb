/*
 * Maps server documents to local files under directories obtained from Model.files(), and
 * downloads, copies and deletes those files. Path resolution happens in filePathOrUrlInternal.
 * preloadDocumentsByType, filePathOrUrl, fileInDocumentFolder and ensureFile all build on it, and
 * ensureFile calls Model.files().download when the file is missing or forced. directoryFor
 * resolves directories and caches one File per DirectoryType in DIRECTORY_CACHE.
 */
package com.talrerel.osmose.core.files

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.google.common.collect.Sets
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.tools.FileUtils
import com.talrerel.osmose.core.tools.URLUtil
import com.talrerel.osmose.core.tools.interfaces.Func1
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ExecutionException

object FileManager {
  /**
   * Filled lazily by directoryFor. Once a type is stored, later calls reuse that File without
   * asking Model.files() again.
   */
  private val DIRECTORY_CACHE: MutableMap<DirectoryType, File> = LinkedHashMap()

  /**
   * Types that buildFileKey turns into a key, and the default filter of preloadDocumentsByType.
   */
  @JvmStatic val MODELS_FILE_TYPES: Set<String> = Sets.newHashSet("anchor", "model", "param", "texture")

  @JvmStatic
  @Throws(IOException::class)
  fun createEmptyFolder(folderAsString: String): File {
    val file = File(folderAsString)
    // An existing folder is removed recursively with its contents, so the returned folder starts
    // empty. A failing mkdirs raises IOException.
    if (file.exists()) {
      org.apache.commons.io.FileUtils.deleteDirectory(file)
    }
    if (!file.mkdirs()) {
      throw IOException("Cannot create output folder : " + file.absolutePath)
    }
    return file
  }

  @JvmStatic
  fun buildFileKey(fileType: String, fileableType: String, fileableId: Long): Optional<String> {
    // The key is the fileable type followed by the id: type "model", fileable "Item" and id 7 give
    // "Item7". Other file types get no key.
    return if (MODELS_FILE_TYPES.contains(fileType)) {
      Optional.of(fileableType + fileableId.toString())
    } else {
      Optional.absent()
    }
  }

  /**
   * Returns, per file type, the preload infos of the documents having a local file path.
   * If [typesToReturn] is empty, [MODELS_FILE_TYPES] are used.
   */
  @JvmStatic
  fun preloadDocumentsByType(
    downloadChecker: Func1<Document, Boolean>,
    documents: Collection<Document>,
    vararg typesToReturn: String,
  ): Map<String, List<DocumentPreload>> {
    val filesPerType: MutableMap<String, MutableList<DocumentPreload>> =
      Maps.newHashMapWithExpectedSize(typesToReturn.size)
    // Every allowed type gets an empty list first. The result then has a key for each type even
    // without documents, and the !! below always finds a list.
    val allowedTypes: Set<String> =
      if (typesToReturn.isNotEmpty()) Sets.newHashSet(*typesToReturn) else MODELS_FILE_TYPES
    for (type: String in allowedTypes) {
      filesPerType[type] = Lists.newArrayList()
    }
    for (document: Document in documents) {
      // For model types the key is passed as folder, so the file lands in a CACHE subfolder named
      // by the key. Otherwise it is absent and documentFileName names the file. Documents without
      // a URL resolve to no path and are left out.
      val fileKey: Optional<String> =
        buildFileKey(document.fileType(), document.fileableType(), document.fileableId())
      if (allowedTypes.contains(document.fileType())) {
        val filePath: Optional<File> = filePathOrUrlInternal(document, fileKey, true)
        if (filePath.isPresent) {
          filesPerType[document.fileType()]!!
            .add(DocumentPreload(downloadChecker, filePath.get(), document))
        }
      }
    }
    return filesPerType
  }

  @JvmStatic
  fun fileIfExist(file: Optional<String>): Optional<File> {
    return if (file.isPresent) {
      val asFile = File(file.get())
      if (asFile.exists()) {
        Optional.of(asFile)
      } else Optional.absent()
    } else Optional.absent()
  }

  @JvmStatic
  fun filePathOrUrl(document: Document): String? {
    // An absent folder with digest on resolves to documentFileName in the CACHE root. The file URL
    // is returned only if that file exists; otherwise the document URL is returned, or null.
    val fileKey: Optional<String> = Optional.absent()
    val filePath: Optional<File> = filePathOrUrlInternal(document, fileKey, true)
    return if (filePath.isPresent && filePath.get().exists()) {
      FileUtils.toFileUrl(filePath.get().absolutePath)
    } else {
      document.url()?.orNull()
    }
  }

  /** Retrieves the file of [document], downloading it only if it is missing. */
  @JvmStatic
  @Throws(IOException::class)
  fun fileNoDownload(document: Document, digest: Boolean): Optional<File> {
    val fileKey: Optional<String> = Optional.absent()
    return ensureFile(document, fileKey, digest, false)
  }

  @JvmStatic
  fun fileInDocumentFolder(document: Document): Optional<File> {
    // Uses the document's own directory as folder and the type-based digest choice. Nothing is
    // downloaded and existence is not checked.
    return filePathOrUrlInternal(document, document.directory(), shouldDigest(document))
  }

  private fun filePathOrUrlInternal(
    document: Document?,
    folder: Optional<String>,
    digest: Boolean,
  ): Optional<File> {
    if (document != null && document.url().isPresent) {
      val directoryType: DirectoryType
      val fileName: String
      val output: File
      // Both branches use CACHE. With digest and a folder, the name is the lowercased last URL
      // segment inside CACHE/folder. With digest and no folder, it comes from documentFileName.
      // Without digest, the folder is ignored and the lowercased segment sits in the CACHE root:
      // ".../Tex.PNG" becomes "tex.png" before toFileSystemName.
      if (digest) {
        directoryType = DirectoryType.CACHE
        fileName = if (folder.isPresent) {
          val lowerCaseURL: String = URLUtil.lastPathSegment(document.url().get()).lowercase(Locale.ENGLISH)
          FileUtils.toFileSystemName(lowerCaseURL)
        } else {
          documentFileName(document)
        }
        var directory: File = directoryFor(directoryType)
        if (folder.isPresent) {
          directory = File(directoryFor(DirectoryType.CACHE), folder.get())
        }
        // Resolving a path creates the subfolder even when nothing is downloaded.
        if (!directory.exists()) {
          directory.mkdirs()
        }
        output = File(directory, fileName)
      } else {
        directoryType = DirectoryType.CACHE
        fileName =
          FileUtils.toFileSystemName(URLUtil.lastPathSegment(document.url().get()).lowercase(Locale.ENGLISH))
        output = File(directoryFor(directoryType), fileName)
      }
      return Optional.of(output)
    }
    return Optional.absent()
  }

  /** Ensures that the given [toDownload] is downloaded, downloading it again if [force] is set. */
  @JvmStatic
  @Throws(IOException::class)
  fun downloadFile(toDownload: FileToDownload, force: Boolean): Optional<File> {
    return ensureFile(toDownload.document, toDownload.directory, toDownload.digest, force)
  }

  /** Retrieve a file after downloading it if it is not yet present or if [force] is set. */
  @Throws(IOException::class)
  private fun ensureFile(
    document: Document,
    folder: Optional<String>,
    digest: Boolean,
    force: Boolean,
  ): Optional<File> {
    val filePath: Optional<File> = filePathOrUrlInternal(document, folder, digest)
    if (!filePath.isPresent) {
      return Optional.absent()
    }
    // Downloads into the resolved absolute path. The same path is returned whether or not a
    // download ran.
    if (force || !filePath.get().exists()) {
      Model.files()
        .download(
          Optional.of(document.serverId()),
          document.url().get(),
          filePath.get().absolutePath,
        )
    }
    return filePath
  }

  @JvmStatic
  fun describeDocument(document: Document): String {
    // Produces text such as "(id : 42) model of a Item with id 7". The 20 is only an initial
    // capacity.
    val sb = StringBuilder(20)
    sb.append("(id : ")
      .append(document.serverId())
      .append(") ")
      .append(document.fileType())
      .append(" of a ")
      .append(document.fileableType())
      .append(" with id ")
      .append(document.fileableId())
    return sb.toString()
  }

  @JvmStatic
  fun copyFile(input: String, output: String?): String? {
    // Returns output on success and null on IOException. output must not be null, because !! would
    // throw an exception the catch does not handle.
    return try {
      org.apache.commons.io.FileUtils.copyFile(File(input), File(output!!))
      output
    } catch (e: IOException) {
      null
    }
  }

  @JvmStatic
  fun deleteFileIfExist(file: Optional<String>) {
    if (file.isPresent) {
      // File.delete removes only files and empty directories, and its result is ignored.
      File(file.get()).delete()
    }
  }

  @JvmStatic
  fun deleteIfExist(file: Optional<File>) {
    if (file.isPresent) {
      file.get().delete()
    }
  }

  @JvmStatic
  fun clearFileCache() {
    Model.files().delete(directoryFor(DirectoryType.CACHE).absolutePath)
  }

  /**
   * Deletes [file]. If [file] is a directory, this call deletes the directory and all its
   * sub-directories and files in it. This is recursive.
   */
  @JvmStatic
  fun delete(file: File?) {
    if (file == null) return
    if (file.isDirectory) {
      // Children are deleted first so the directory is empty when its own delete runs. listFiles
      // returns null on an I/O error, and then only the directory delete is tried.
      val files: Array<File>? = file.listFiles()
      if (files != null) {
        for (child: File? in files) {
          delete(child)
        }
      }
      file.delete()
    } else {
      file.delete()
    }
  }

  private fun documentFileName(document: Document): String {
    // Joins fileableType, '-', fileableId, '_', serverId, '.' and the lowercased extension of the
    // last URL segment, then passes the result through toFileSystemName. Because url().get() is
    // called, the URL must be present.
    val fileName: StringBuilder = StringBuilder(20)
      .append(document.fileableType())
      .append('-')
      .append(document.fileableId())
      .append('_')
      .append(document.serverId())
      .append('.')
      .append(
        FileUtils.getExtension(URLUtil.lastPathSegment(document.url().get()))
          .lowercase(Locale.ENGLISH)
      )
    return FileUtils.toFileSystemName(fileName.toString())
  }

  @JvmStatic
  fun directoryFor(directoryType: DirectoryType): File {
    try {
      var directory: File? = DIRECTORY_CACHE[directoryType]
      if (directory == null) {
        directory = File(Model.files().directoryFor(directoryType))
        DIRECTORY_CACHE[directoryType] = directory
      }
      // Checked on every call, so a directory removed after caching is recreated.
      if (!directory.exists()) {
        directory.mkdirs()
      }
      return directory
    } catch (e: ExecutionException) {
      throw IllegalArgumentException("Error during directory retrieving", e)
    }
  }

  private fun shouldDigest(document: Document?): Boolean {
    val fileType: String? = document?.fileType()
    // A null document or type, and the types "datfile" and "xmlfile", are not digested. Any other
    // type is.
    return fileType != null && fileType != "datfile" && fileType != "xmlfile"
  }

  @JvmStatic
  fun convertForDownload(document: Document): FileToDownload {
    return FileToDownload(document, shouldDigest(document))
  }
}
