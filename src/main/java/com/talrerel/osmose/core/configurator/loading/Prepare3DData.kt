package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.preload.ModelPreLoad
import com.talrerel.osmose.core.preload.Prepared3dData
import com.talrerel.osmose.core.tools.interfaces.Func1
import com.talrerel.osmose.visualization.gdxengine.interfaces.ArrayModel3D
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Prepares what the engine needs to show configurations and parts: the model file of each
 * configuration's structure (its "param" file for a parametric one) and of each accessory and
 * shade, with the files still to download, and the extra documents when asked. A configuration's
 * model is the engine's object of its instance id; its parts go on that object.
 */
internal object Prepare3DData {
    private val downloaded = object : Func1<Document, Boolean> {
        override fun call(document: Document): Boolean = document.isDownloaded()
    }

    fun prepare(
        modelConfigurations: List<Any>,
        modelAccessories: Map<Any, Any>,
        modelShades: Map<Any, Any>,
        parametricConfigurations: List<Any>,
        parametricAccessories: Map<Any, Any>,
        parametricShades: Map<Any, Any>,
        extraDocuments: List<Any>,
        loadExtraDocuments: Boolean
    ): Prepared3dData {
        val models = ArrayList<ModelPreLoad<out Model3D<File>>>()
        for (configuration in modelConfigurations) {
            configuration as Configuration
            val structure = configuration.structure()
            preload(structure.models(), MODEL) { file ->
                Model3D(file, null, configuration.instanceId().toString(), Model3D.Type.furniture, structure.getReference(),
                    configuration.instanceId(), -1, true, false, true, false, true, structure.name())
            }?.let { models.add(it) }
        }
        val parametrics = ArrayList<ModelPreLoad<out ArrayModel3D<File>>>()
        for (configuration in parametricConfigurations) {
            configuration as Configuration
            preload(configuration.structure().models(), PARAM) { file ->
                ArrayModel3D(file, null, Model3D.Type.furniture, configuration.instanceId().toString())
            }?.let { parametrics.add(it) }
        }
        for (parts in listOf(modelAccessories, modelShades, parametricAccessories, parametricShades)) {
            for ((configuration, configurationParts) in parts) {
                configuration as Configuration
                for (part in configurationParts as List<*>) {
                    part as FurniturePart
                    val type = if (parts === modelShades || parts === parametricShades) Model3D.Type.shade else Model3D.Type.accessory
                    preload(part.models(), MODEL) { file ->
                        Model3D<File>(file, null, configuration.instanceId().toString() + "_" + part.id(), type, part.reference(),
                            -1, -1, true, false, true, false, true, part.name()).also { it.lastTime = configuration.instanceId() }
                    }?.let { models.add(it) }
                }
            }
        }
        val documents = if (loadExtraDocuments) extraDocuments.map { it as Document } else emptyList()
        return Prepared3dData().also { it.setData(models, parametrics, documents) }
    }

    /** The model of the file type, with every model file of its owner (its textures beside it) to download. */
    private fun <M : Model3D<File>> preload(documents: List<Document>, fileType: String, model: (File) -> M): ModelPreLoad<M>? {
        val preloads = FileManager.preloadDocumentsByType(downloaded, documents)
        val main = preloads[fileType].orEmpty().firstOrNull() ?: return null
        return ModelPreLoad(model(main.file), preloads.values.flatten())
    }

    private const val MODEL = "model"
    private const val PARAM = "param"
}
