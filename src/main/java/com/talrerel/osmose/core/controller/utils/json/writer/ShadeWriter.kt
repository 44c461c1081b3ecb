/*
 * Writes a shade part. It first writes the shared part fields from PartWriter, under shade_id and
 * zone_id. It then adds the shade's 3D material targets as a string and two flags read from its
 * configuration's instance state.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

class ShadeWriter : PartWriter<Shade>() {

    /**
     * Delegates to writeShade, which starts with the base call.
     */
    override fun call(talrerelJsonWriter: TalrerelJsonWriter, part: Shade) {
        writeShade(talrerelJsonWriter, part)
    }

    private fun writeShade(
        talrerelJsonWriter: TalrerelJsonWriter,
        part: Shade
    ) {
        // Writes relationship_id, parent_id, shade_id and zone_id before any shade-only field.
        super.call(
            talrerelJsonWriter,
            part
        )
        // Zone.materialIdsToString converts the location's targetsFor3D into a string before it is
        // stored.
        talrerelJsonWriter.put(
            MATERIAL_IDS,
            Zone.materialIdsToString(part.relationship().location().targetsFor3D)
        )
        // The state is looked up by the same parent id written under parent_id. So opaque and
        // rotated are the values for the shade within that parent.
        val state = part.configuration().instanceState(
            part.relationship().location().parentId
        )
        talrerelJsonWriter.put(
            OPAQUE,
            state.isOpaque()
        )
        talrerelJsonWriter.put(
            ROTATED,
            state.isRotated()
        )
    }

    override fun partIdAttributeName(): String {
        return SHADE_ID
    }

    override fun partTargetAttributeName(): String {
        return ZONE_ID
    }

    companion object {
        const val SHADE_ID = "shade_id"
        const val ZONE_ID = "zone_id"
        const val MATERIAL_IDS = "material_ids"
        const val OPAQUE = "opaque"
        const val ROTATED = "rotated"
    }
}
