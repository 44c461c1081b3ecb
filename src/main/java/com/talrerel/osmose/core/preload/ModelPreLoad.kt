package com.talrerel.osmose.core.preload

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.files.DocumentPreload
import com.talrerel.osmose.core.files.FileToDownload
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/** A model together with the files that must be downloaded before it can be loaded. */
class ModelPreLoad<MODEL : Model3D<File>>(
    val model: MODEL,
    documentsPreload: List<DocumentPreload>
) {
    /**
     * Filled only by init. Duplicates are kept here; Prepared3dData merges them into a set.
     */
    val filesToDownload: MutableList<FileToDownload> = Lists.newArrayList()

    init {
        for (documentPreload in documentsPreload) {
            val toDownload: Optional<FileToDownload> = documentPreload.toDownload
            if (toDownload.isPresent) {
                filesToDownload.add(documentPreload.toDownload.get())
            }
        }
    }
}
