/*
 * Callbacks for scene object changes: an update with a call type and id, an addition, a removal,
 * and an accessory change. Implementers may leave any callback empty.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;

public interface ObjectListener {
    void onObjectUpdated(
            BasicObj object,
            String callType,
            long id);

    void onObjectAdded(BasicObj object);

    void onObjectRemoved(BasicObj object);

    void onAccessoryChanged(AccessoryObj accessory);
}
