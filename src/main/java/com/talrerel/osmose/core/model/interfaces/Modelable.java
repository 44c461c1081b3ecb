package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.objects.server.Document;

import java.util.List;

/**
 * Something drawn from 3D model documents (anchor, model, param and texture files).
 */
public interface Modelable extends Documentable {
    List<Document> models();

    /** The model documents of one file type. */
    List<Document> models(String format);
}
