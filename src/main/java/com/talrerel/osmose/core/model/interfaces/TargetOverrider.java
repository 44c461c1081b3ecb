/*
 * Exposes target overrides in one map, keyed by the target kind (accessories or shades) paired
 * with a long.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;

import java.util.Map;

public interface TargetOverrider {

	Map<Pair2<Modifiable.ModifiableType, Long>, BaseTargetOverride> targetOverrides();

}
