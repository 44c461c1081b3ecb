package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.files.FileManager
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Document
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.preload.ModelPreLoad
import com.talrerel.osmose.core.preload.Prepared3dData
import com.talrerel.osmose.core.tools.interfaces.Func1
import com.talrerel.osmose.visualization.gdxengine.interfaces.ArrayModel3D
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D
import java.io.File

/**
 * Prepares what the engine needs to show configurations and parts: the model file of each
 * configuration's structure (its "param" file for a parametric one) and of each accessory and
 * shade, each with its "anchor" file (slots and points), with the files still to download, and the
 * extra documents when asked. A configuration's model is the engine's object of its instance id;
 * its parts go on that object.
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
            preload(structure.models(), MODEL) { file, anchors ->
                Model3D<File>(file, anchors, configuration.instanceId().toString(), Model3D.Type.furniture, structure.getReference(),
                    configuration.instanceId(), -1, true, false, true, false, true, structure.name()).also { it.aliases = anchorNames(structure) }
            }?.let { models.add(it) }
        }
        val parametrics = ArrayList<ModelPreLoad<out ArrayModel3D<File>>>()
        for (configuration in parametricConfigurations) {
            configuration as Configuration
            preload(configuration.structure().models(), PARAM) { file, _ ->
                ArrayModel3D(file, null, Model3D.Type.furniture, configuration.instanceId().toString())
            }?.let { parametrics.add(it) }
        }
        for (parts in listOf(modelAccessories, modelShades, parametricAccessories, parametricShades)) {
            for ((configuration, configurationParts) in parts) {
                configuration as Configuration
                for (part in configurationParts as List<*>) {
                    part as FurniturePart
                    val type = if (parts === modelShades || parts === parametricShades) Model3D.Type.shade else Model3D.Type.accessory
                    // An accessory goes on its location: the anchor its first target names, under its parent (-1: the structure).
                    val location = if (type == Model3D.Type.accessory) part.relationship().location() else null
                    preload(part.models(), MODEL) { file, anchors ->
                        Model3D<File>(file, anchors, configuration.instanceId().toString() + "_" + part.id(), type,
                            location?.firstTargetAsAnchor()?.targetFor3D() ?: part.reference(),
                            -1, location?.parentId ?: -1, true, false, true, false, true, part.name()).also { it.lastTime = configuration.instanceId() }
                    }?.let { models.add(it) }
                }
            }
        }
        val documents = if (loadExtraDocuments) extraDocuments.map { it as Document } else emptyList()
        return Prepared3dData().also { it.setData(models, parametrics, documents) }
    }

    /** What the user configures on the part, as its 3D points name it: its locations' ids and its zones' materials. */
    private fun anchorNames(part: Modifiable): ArrayList<String> {
        val names = ArrayList<String>()
        for (location in part.overridableTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) names.add(location.internalId())
        for (zone in part.overridableTargets<Zone>(Modifiable.ModifiableType.SHADES)) names.addAll(zone.materialIds())
        return names
    }

    /**
     * The model of the file type with its anchors' file (its slots and points, when it has one), with every model file of
     * its owner (its textures beside it) to download.
     */
    private fun <M : Model3D<File>> preload(documents: List<Document>, fileType: String, model: (File, File?) -> M): ModelPreLoad<M>? {
        val preloads = FileManager.preloadDocumentsByType(downloaded, documents)
        val main = preloads[fileType].orEmpty().firstOrNull() ?: return null
        return ModelPreLoad(model(main.file, preloads[ANCHOR].orEmpty().firstOrNull()?.file), preloads.values.flatten())
    }

    private const val MODEL = "model"
    private const val PARAM = "param"
    private const val ANCHOR = "anchor"
}
