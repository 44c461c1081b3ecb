/*
 * Serializes an accessory to JSON on top of the shared part fields that PartWriter writes, adding
 * its location details, its level and its transformations. The id and target attribute names
 * returned below are the hooks PartWriter uses for those shared fields.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class AccessoryWriter : PartWriter<Accessory>() {

    override fun call(talrerelJsonWriter: TalrerelJsonWriter, part: Accessory) {
        // Base fields are written first, so the accessory-specific keys follow them in the output.
        super.call(talrerelJsonWriter, part)

        // The internal id and its suffix are both read from the first anchor target of the
        // location relationship, so any further targets are not written.
        talrerelJsonWriter.write(
            LOCATION_INTERNAL_ID,
            part.relationship().location().firstTargetAsAnchor().targetForCompatibility()
        )

        talrerelJsonWriter.write(
            LOCATION_INTERNAL_ID_SUFFIX,
            part.relationship().location().firstTargetAsAnchor().suffix().get()
        )

        talrerelJsonWriter.write(
            LEVEL,
            part.relationship().location().level
        )

        talrerelJsonWriter.write(
            ACCESSORY_TRANSFORMATION,
            part.transformations(),
            TransformationsWriter()
        )
    }

    override fun partIdAttributeName() = ACCESSORY_ID
    override fun partTargetAttributeName() = LOCATION_ID

    companion object {
        const val ACCESSORY_ID = "accessory_id"
        const val ACCESSORY_TRANSFORMATION = "accessory_transformation"
        const val LEVEL = "level"
        const val LOCATION_ID = "location_id"
        const val LOCATION_INTERNAL_ID = "location_internal_id"
        const val LOCATION_INTERNAL_ID_SUFFIX = "location_internal_id_suffix"
    }
}
