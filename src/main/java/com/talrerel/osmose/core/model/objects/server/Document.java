/*
 * Immutable record of one stored file. It holds database and server ids, url, size, position,
 * modification time, file type, the type and id of the object it belongs to, an optional directory
 * and a downloaded flag. The static documentsFor filters a list of documents by file type.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

public class Document implements Serializable {

  private final long dbId, serverId, position, size, modifiedDate, fileableId;
  private final String url, fileableType, fileType;
  private final Optional<String> directory;
  private final boolean isDownloaded;

  public Document(
      final long dbId,
      final long serverId,
      final String url,
      final long size,
      final long position,
      final long modifiedDate,
      final String fileType,
      final long fileableId,
      final String fileableType,
      final Optional<String> directory,
      final boolean isDownloaded
  ) {
    this.dbId = dbId;
    this.serverId = serverId;
    this.url = url;
    this.size = size;
    this.position = position;
    this.modifiedDate = modifiedDate;
    this.fileType = fileType;
    this.fileableId = fileableId;
    this.fileableType = fileableType;
    this.directory = directory;
    this.isDownloaded = isDownloaded;
  }

  public long dbId() {
    return this.dbId;
  }

  public long serverId() {
    return this.serverId;
  }

  public Optional<String> url() {
    // The url field may be null and is wrapped here, while directory is returned exactly as it was
    // given.
    return Optional.fromNullable(this.url);
  }

  public long size() {
    return this.size;
  }

  public long position() {
    return this.position;
  }

  public long modifiedDate() {
    return this.modifiedDate;
  }

  public String fileType() {
    return this.fileType;
  }

  public long fileableId() {
    return this.fileableId;
  }

  public String fileableType() {
    return this.fileableType;
  }

  public Optional<String> directory() {
    return this.directory;
  }

  public final boolean isDownloaded() {
    return this.isDownloaded;
  }

  public static List<Document> documentsFor(final List<Document> allDocuments, final String fileType) {
    // Returns a new list in input order, and the input list is left unchanged. An empty input or
    // no match gives an empty list. Each document's own fileType receives the equals call, so it
    // must be non-null.
    final List<Document> applicables = Lists.newArrayList();
    for (final Document document : allDocuments) {
      if (document.fileType.equals(fileType)) {
        applicables.add(document);
      }
    }
    return applicables;
  }

}
