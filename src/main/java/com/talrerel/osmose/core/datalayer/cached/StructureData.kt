/*
 * Reads a single cached structure row into a Structure and fills extra data into existing
 * structures. getStructureInstantly queries the structures cache by a furniture's structure id and
 * maps thirteen positional columns onto a temporary holder before building the Structure.
 * fillExtraData lets the caller's FillMode pick which passes run: documents through the shared
 * document layer, and construction data through the zone layer and then the assembly location
 * layer.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Structure

class StructureData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Reads only the first row of the result, and returns null when the query yields none. The
     * cursor is closed by use on both return paths.
     */
    fun getStructureInstantly(furniture: Furniture): Structure? {
        dataLayer.cached.structures().resultFor(furniture.structureId).use { cursor ->
            if (cursor.moveToNext()) {
                val data = Structure.StructureTempData()
                data.id = cursor.asLongOrZero(0)
                data.name = cursor.asStringOrEmpty(1)
                data.price = cursor.asBigDecimalOrZero(2)
                // The catalog id is read as an Int and then widened to Long.
                data.catalogId = cursor.asIntOrZero(3).toLong()
                data.reference = cursor.asStringOrEmpty(4)
                data.surface = cursor.asBigDecimalOrZero(5)

                // A blank identifier maps straight to DEACTIVATED without calling fromValue, so an
                // empty column 6 gives DEACTIVATED.
                val shadeOpacityIdentifier: String = cursor.asStringOrEmpty(6)
                data.shadeOpacityStyle =
                    if (shadeOpacityIdentifier.isBlank()) ShadeOpacityStyle.DEACTIVATED else ShadeOpacityStyle.fromValue(
                        shadeOpacityIdentifier
                    )

                val shadeRotationIdentifier: String = cursor.asStringOrEmpty(7)
                data.shadeRotationStyle =
                    if (shadeRotationIdentifier.isBlank()) ShadeRotationStyle.DEACTIVATED else ShadeRotationStyle.fromValue(
                        shadeRotationIdentifier
                    )
                data.isRoom = cursor.asBoolOrFalse(8)
                // Column 9 holds an integer flag that supportFromDBFlag turns into the support
                // value.
                data.support = Structure.supportFromDBFlag(cursor.asIntOrZero(9))
                data.transformations = cursor.asIntOrZero(10)
                data.isShelf = cursor.asBoolOrFalse(11)
                data.needsShelf = cursor.asBoolOrFalse(12)
                return Structure(data)
            } else {
                return null
            }
        }
    }

    /**
     * Each flag is checked on its own, so both, one or neither pass may run. When both run,
     * documents are filled before construction data.
     */
    fun fillExtraData(
        structures: Collection<Structure>,
        associatedCatalog: Catalog,
        fillMode: FillMode
    ) {
        if (fillMode.fillOther) {
            DataLayer.documentData().fill(structures)
        }
        if (fillMode.fillConstructionData) {
            fillConstructionData(structures, associatedCatalog)
        }
    }

    /**
     * Zones are filled before assembly locations. Each cast throws ClassCastException if the layer
     * registered for that type is of another class.
     */
    fun fillConstructionData(structures: Collection<Structure>, associatedCatalog: Catalog) {
        (dataLayer.dataLayerOf(DataLayer.DataLayerType.ZONES) as ZoneData).fill(structures, associatedCatalog)
        (dataLayer.dataLayerOf(DataLayer.DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData).fill(structures, associatedCatalog)
    }
}
