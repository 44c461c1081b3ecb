/*
 * Writes a Transform as two number lists: position as x, y, z and rotation as x, y, z, w.
 */
package com.talrerel.osmose.core.controller.utils.json.writer

import com.google.common.collect.Lists
import com.talrerel.osmose.core.tools.interfaces.Action2
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.geometry.Transform

class TransformationsWriter : Action2<TalrerelJsonWriter, Transform> {

    override fun call(talrerelJsonWriter: TalrerelJsonWriter, transformations: Transform) {
        // The component order fixes the layout. A position of x 1, y 2, z 3 is written as [1, 2,
        // 3], and reordering would change what each index means.
        talrerelJsonWriter.put(
            POSITION,
            Lists.newArrayList(
                transformations.position.x,
                transformations.position.y,
                transformations.position.z
            )
        )
        // Rotation carries four components, with w last, so its list has length four.
        talrerelJsonWriter.put(
            ROTATION,
            Lists.newArrayList(
                transformations.rotation.x,
                transformations.rotation.y,
                transformations.rotation.z,
                transformations.rotation.w
            )
        )
    }

    companion object {
        const val POSITION = "position"
        const val ROTATION = "rotation"
    }
}
