/*
 * Answers the configuration queries of the local provider from an exported project. Each query
 * looks the configuration up by id and lays its values out by column index in a
 * JsonDataResult.Rows, whose search runs on the first move. Transformations fill a run of
 * consecutive columns. Fields missing from the export come out as null, and every write throws
 * NotImplementedException.
 */
package com.talrerel.osmose.core.json.project

import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProvider
import com.talrerel.osmose.core.controller.utils.json.reader.base.JsonProviderBase
import com.talrerel.osmose.core.controller.utils.json.writer.AccessoryWriter
import com.talrerel.osmose.core.controller.utils.json.writer.ConfigurationWriter
import com.talrerel.osmose.core.controller.utils.json.writer.EnvironmentWriter
import com.talrerel.osmose.core.controller.utils.json.writer.PartWriter
import com.talrerel.osmose.core.controller.utils.json.writer.ProjectWriter
import com.talrerel.osmose.core.controller.utils.json.writer.ShadeWriter
import com.talrerel.osmose.core.controller.utils.json.writer.TransformationsWriter
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.tools.exceptions.NotImplementedException
import com.talrerel.osmose.core.tools.json.JsonResult

/**
 * The configurations of an export's projects and rooms, found by their export ids, in the columns
 * of the local database's rows (ConfigurationStorage); an export has no variant ids.
 */
internal class JsonConfigurationProvider(provider: JsonProvider) : JsonProviderBase(provider), ConfigurationProvider {

    /**
     * Searches each exported project in order, its configurations first and then its environment's
     * room. It returns the first entry with the id, so a later duplicate is never reached. Null
     * means no match, which the callers turn into an empty result.
     */
    private fun configurationFrom(configurationId: Long): JsonResult? =
        JsonProjectProvider.jsonProjectFrom(provider).flatMap {
            it.children(ProjectWriter.CONFIGURATIONS) +
                JsonEnvironmentProvider.environmentFrom(it).children(EnvironmentWriter.ROOM)
        }.firstOrNull { it.getLong(ConfigurationWriter.CONFIGURATION_ID) == configurationId }

    /**
     * Null when the entry has no child of that name; otherwise the entry's getLong value.
     */
    private fun JsonResult.optLong(name: String): Long? = child(name)?.let { getLong(name) }

    /**
     * Null only when getString gives null; text that is not a number makes toFloat throw
     * NumberFormatException.
     */
    private fun JsonResult.optFloat(name: String): Float? = getString(name)?.toFloat()

    /** Position x, y, z then rotation x, y, z, w, from column first on. */
    private fun MutableMap<Int, Any?>.putTransformations(first: Int, transformations: JsonResult) {
        // Position values come before rotation values, and their order sets the columns: with
        // first = 3, three position and four rotation values land in columns 3 to 9.
        val values = transformations.firstChild(TransformationsWriter.POSITION).asArray() +
            transformations.firstChild(TransformationsWriter.ROTATION).asArray()
        values.forEachIndexed { i, value -> this[first + i] = value.stringValue().toFloat() }
    }

    /**
     * One row per child of the named entry of the configuration, and no rows when the
     * configuration or that entry is missing. The lambda runs on the first move, so the search
     * happens then, not at this call.
     */
    private fun partsOf(configurationId: Long, name: String, row: (JsonResult) -> MutableMap<Int, Any?>): DataResult =
        JsonDataResult.Rows { output -> configurationFrom(configurationId)?.children(name)?.forEach { output.add(row(it)) } }

    override fun resultForConfiguration(configurationId: Long): DataResult = JsonDataResult.Rows { output ->
        configurationFrom(configurationId)?.let {
            // Columns 3 to 9 are left for the furniture transformations put below, and column 12
            // is always null.
            val row = mutableMapOf<Int, Any?>(
                0 to configurationId,
                1 to it.optLong(ConfigurationWriter.FURNITURE_ID),
                2 to it.getString(ConfigurationWriter.DATE),
                10 to it.optLong(ConfigurationWriter.DRESSING_THEME_ID),
                11 to it.optLong(ConfigurationWriter.ASSEMBLY_THEME_ID),
                12 to null,
                13 to it.getString(ConfigurationWriter.PARAM_TYPE),
                14 to it.getInt(ConfigurationWriter.PARAM_COUNT),
                15 to it.getInt(ConfigurationWriter.PARAM_DOOR_WIDTH),
                16 to it.optFloat(ConfigurationWriter.PARAM_DEPTH),
                17 to it.optFloat(ConfigurationWriter.PARAM_HEIGHT),
                18 to it.optFloat(ConfigurationWriter.PARAM_WIDTH)
            )
            // Put after the map is built. The seven values take columns 3 to 9, so the highest
            // column is 18 and dataSize gives 19.
            row.putTransformations(3, it.firstChild(ConfigurationWriter.FURNITURE_TRANSFORMATIONS))
            output.add(row)
        }
    }

    override fun resultForAccessoryLinks(configurationId: Long): DataResult =
        partsOf(configurationId, ConfigurationWriter.ACCESSORIES) {
            // Columns 0 to 6 come from the entry. The transformation follows from column 7, for
            // example 7 to 13 with three position and four rotation values.
            val row = mutableMapOf<Int, Any?>(
                0 to it.optLong(PartWriter.RELATIONSHIP_ID),
                1 to it.optLong(AccessoryWriter.ACCESSORY_ID),
                2 to it.optLong(PartWriter.PARENT_ID),
                3 to it.optLong(AccessoryWriter.LOCATION_ID),
                4 to it.getString(AccessoryWriter.LOCATION_INTERNAL_ID),
                5 to it.getString(AccessoryWriter.LOCATION_INTERNAL_ID_SUFFIX),
                6 to it.optLong(AccessoryWriter.LEVEL)
            )
            row.putTransformations(7, it.firstChild(AccessoryWriter.ACCESSORY_TRANSFORMATION))
            row
        }

    override fun resultForShadeLinks(configurationId: Long): DataResult =
        partsOf(configurationId, ConfigurationWriter.SHADES) {
            // Opaque and rotated stay null, not false, when the entry has no such child.
            mutableMapOf(
                0 to it.optLong(PartWriter.RELATIONSHIP_ID),
                1 to it.optLong(ShadeWriter.SHADE_ID),
                2 to it.optLong(ShadeWriter.ZONE_ID),
                3 to it.getString(ShadeWriter.MATERIAL_IDS),
                4 to it.optLong(PartWriter.PARENT_ID),
                5 to it.child(ShadeWriter.OPAQUE)?.booleanValue(),
                6 to it.child(ShadeWriter.ROTATED)?.booleanValue()
            )
        }

    /**
     * The export is only read, so every write of this provider throws.
     */
    override fun saveConfiguration(config: Configuration): Long = throw NotImplementedException("Not implemented in json provider !")

    override fun updateConfiguration(config: Configuration) {
        throw NotImplementedException("Not implemented in json provider !")
    }

    override fun deleteConfiguration(configId: Long): Boolean = throw NotImplementedException("Not implemented in json provider !")
}
