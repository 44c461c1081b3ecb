/*
 * Writes one configuration as JSON: a sequential id from a shared IdGenerator, its creation date
 * and its furniture transformations. Optional furniture and parametric sections come next, then
 * its accessories and shades through their own writers. Every configuration written with the same
 * generator instance draws from one counter, so ids within one export stay distinct only if the
 * same IdGenerator is handed to every writer.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class ConfigurationWriter(private val configurationIds: IdGenerator) :
    Action2<TalrerelJsonWriter, Configuration> {

    override fun call(
        talrerelJsonWriter: TalrerelJsonWriter,
        configuration: Configuration
    ) {

        // Post-increment writes the current counter value and then advances it: with nextId at 3,
        // this configuration gets id 3 and the next one gets 4.
        talrerelJsonWriter.write(
            CONFIGURATION_ID,
            configurationIds.nextId++
        )

        // The creation date is converted with DateUtils into its database date form before
        // writing.
        talrerelJsonWriter.write(
            DATE,
            DateUtils.getDateForDB(configuration.getCreationDate())
        )

        talrerelJsonWriter.write(
            FURNITURE_TRANSFORMATIONS,
            configuration.transformations(),
            TransformationsWriter()
        )


        // Furniture, dressing theme and assembly theme keys are left out entirely when the
        // configuration has no furniture, so a reader must treat them as optional.
        if (configuration.hasFurniture()) {
            val furniture = configuration.furniture()

            talrerelJsonWriter.write(
                FURNITURE_ID,
                furniture.id()
            )

            talrerelJsonWriter.write(
                DRESSING_THEME_ID,
                furniture.dressingId.get()
            )

            talrerelJsonWriter.write(
                ASSEMBLY_THEME_ID,
                furniture.assemblyId().get()
            )
        }

        // Parametric keys are written only when the information exists and the configuration is
        // also flagged parametric, so information held by a non-parametric configuration is
        // skipped.
        if (configuration.hasParametricInformation() && configuration.isParametric()) {
            val info = configuration.parametricInformation()

            talrerelJsonWriter.write(
                PARAM_TYPE,
                info.type.serverValue()
            )

            talrerelJsonWriter.write(
                PARAM_COUNT,
                info.doorPanelCount
            )

            talrerelJsonWriter.write(
                PARAM_DOOR_WIDTH,
                info.fixedIndividualDoorWidth
            )

            talrerelJsonWriter.write(
                PARAM_DEPTH,
                info.depth
            )

            talrerelJsonWriter.write(
                PARAM_HEIGHT,
                info.height
            )

            talrerelJsonWriter.write(
                PARAM_WIDTH,
                info.width
            )
        }

        // Only the map values are written, so the accessory and shade map keys do not appear in
        // the output.
        talrerelJsonWriter.write(
            ACCESSORIES,
            configuration.accessories().values,
            AccessoryWriter()
        )

        talrerelJsonWriter.write(
            SHADES,
            configuration.shades().values,
            ShadeWriter()
        )
    }

    companion object {
        const val ACCESSORIES = "accessories"
        const val ASSEMBLY_THEME_ID = "assembly_theme_id"
        const val CONFIGURATION_ID = "id"
        const val DATE = "date"
        const val DRESSING_THEME_ID = "dressing_theme_id"
        const val FURNITURE_ID = "furniture_id"
        const val FURNITURE_TRANSFORMATIONS = "furniture_transformations"
        const val PARAM_COUNT = "param_count"
        const val PARAM_DEPTH = "param_depth"
        const val PARAM_DOOR_WIDTH = "param_door_width"
        const val PARAM_HEIGHT = "param_height"
        const val PARAM_TYPE = "param_type"
        const val PARAM_WIDTH = "param_width"
        const val SHADES = "shades"
    }
}
