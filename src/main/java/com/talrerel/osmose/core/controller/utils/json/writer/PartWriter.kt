/*
 * Base writer for furniture parts. Its call writes the fields every part shares: relationship id,
 * parent id, part id and compatibility target id. Subclasses pick the keys for the last two and
 * may add fields after calling super.call, as ShadeWriter does.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter

abstract class PartWriter<T : FurniturePart> : Action2<TalrerelJsonWriter, T> {

    override fun call(talrerelJsonWriter: TalrerelJsonWriter, part: T) {
        talrerelJsonWriter.put(
            RELATIONSHIP_ID,
            part.relationship().id()
        )
        talrerelJsonWriter.put(
            PARENT_ID,
            part.relationship().location().parentId
        )
        // The key comes from the subclass. For ShadeWriter, the part id goes under "shade_id" and
        // the target id under "zone_id".
        talrerelJsonWriter.put(
            partIdAttributeName(),
            part.id()
        )
        talrerelJsonWriter.put(
            partTargetAttributeName(),
            part.relationship().compatibility().targetId
        )
    }

    /**
     * Key for part.id(), chosen per part type.
     */
    internal abstract fun partIdAttributeName(): String

    /**
     * Key for the compatibility targetId.
     */
    internal abstract fun partTargetAttributeName(): String

    companion object {
        const val RELATIONSHIP_ID = "relationship_id"
        const val PARENT_ID = "parent_id"
    }
}
