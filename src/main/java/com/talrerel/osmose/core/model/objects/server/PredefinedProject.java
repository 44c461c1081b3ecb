/*
 * A predefined project identified by id and reference, with a single attached document of type
 * "project" that is set through setDocument and read by projectFile. The loaded Project sits in a
 * public field, and isProjectLoaded only checks that field is non-null.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.interfaces.DocumentableWithKeys;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.io.Serializable;
import java.util.List;

public class PredefinedProject implements DocumentableWithKeys, Serializable {

  public Project loadedProject;

  /**
   * The only document key; setDocument rejects every other type.
   */
  private final static List<String> FILE_TYPES = Lists.newArrayList("project");

  private Optional<Document> projectFile = Optional.absent();
  private final long id;
  private final String reference;

  public PredefinedProject(final PredefinedProjectTempData data) {
    // data.id is a Long that is unboxed here, so it must be set before construction.
    this.id = data.id;
    this.reference = data.reference;
  }

  public final long id() {
    return this.id;
  }

  public final String reference() {
    return this.reference;
  }

  public final Document projectFile() {
    if (!this.projectFile.isPresent()) {
      // Throws when no file was ever set, or when it was later set to absent.
      throw new IllegalStateException("Predefined project without associated file : " + this.id());
    }
    return this.projectFile.get();
  }

  public final boolean isProjectLoaded() {
    return this.loadedProject != null;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<>("predefinedproject", this.id());
  }

  @Override
  public List<String> documentKeys() {
    return FILE_TYPES;
  }

  @Override
  public void setDocument(final String type, final Optional<Document> document) {
    if (!type.equals("project")) {
      throw new IllegalArgumentException("Unsupported file type : " + type);
    }
    // An absent document is accepted and clears the file.
    this.projectFile = document;
  }

  public static class PredefinedProjectTempData {
    public Long id;
    public String reference;

    public void initAsEmpty() {
      // Empty state: id -1 and an empty reference.
      this.id = -1L;
      this.reference = "";
    }
  }
}
