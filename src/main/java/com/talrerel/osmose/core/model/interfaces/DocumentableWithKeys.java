package com.talrerel.osmose.core.model.interfaces;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

/**
 * Something holding one document per file type named by its keys.
 */
public interface DocumentableWithKeys extends Documentable {
    List<String> documentKeys();

    void setDocument(String type, Optional<Document> document);
}
