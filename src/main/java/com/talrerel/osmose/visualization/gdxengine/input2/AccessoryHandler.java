/*
 * Handles a pick ticket by walking its picked objects in map order. It toggles the first toolbar
 * object it finds and consumes the event only then; dispose has nothing to release.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.toolbar2.ToolbarObj;

public final class AccessoryHandler
        extends HandlerRegistry.Handler2 {

    @Override
    public final boolean handle(final Referencer.Ticket ticket) {
        for (final BasicObj picked : ticket.objSortedMap.values()) {
            if (picked instanceof ToolbarObj) {
                ((ToolbarObj) picked).toggle();
                return true;
            }
        }
        return false;
    }

    @Override
    public final void dispose() {}
}
