/*
 * Attaches target overrides from the cache to overrider objects grouped by id. The internal fill
 * runs two queries for either furniture or accessory targets: location overrides, stored under
 * ACCESSORIES, and zone overrides, stored under SHADES. The private fill reads each row, skips ids
 * the caller did not ask for, and puts one BaseTargetOverride into every overrider listed under
 * that row's id.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.LocationOverrideProvider
import com.talrerel.osmose.core.datalayer.providers.cache.target.overrides.ZoneOverrideProvider
import com.talrerel.osmose.core.util.Pair2
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.TargetOverrider
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride

class TargetOverrideData(
    instance: DataLayer
) : BaseDataLayer(instance) {
    /**
     * Fetched from the cache on every access rather than kept in a field.
     */
    private val locationOverrideProvider: LocationOverrideProvider
        get() = dataLayer.cached.locationOverrides()

    private val zoneOverrideProvider: ZoneOverrideProvider
        get() = dataLayer.cached.zoneOverrides()

    /**
     * The map keys are the ids passed to both queries. The boolean only selects the target type
     * string, so a false value means accessory rows. Location overrides are processed before zone
     * overrides.
     */
    internal fun fill(isForFurnitures: Boolean, overriders: Map<Long, List<TargetOverrider>>) {
        val ids: Set<Long> = overriders.keys
        val targetType: String = if (isForFurnitures) "furniture" else "accessory"
        fill(
            Modifiable.ModifiableType.ACCESSORIES,
            overriders,
            locationOverrideProvider.databaseResultFor(targetType, ids)
        )
        fill(
            Modifiable.ModifiableType.SHADES,
            overriders,
            zoneOverrideProvider.databaseResultFor(targetType, ids)
        )
    }

    /**
     * One temporary holder is created per result, and its name and guidance are overwritten on
     * each row before the override is built.
     */
    private fun fill(
        modifiableType: Modifiable.ModifiableType,
        overriders: Map<Long, List<TargetOverrider>>,
        dbData: DataResult
    ) {
        dbData.use { cursor ->
            val targetOverrideData: BaseTargetOverride.BaseTargetOverrideTemp =
                BaseTargetOverride.BaseTargetOverrideTemp()
            while (cursor.moveToNext()) {
                // Column 0 holds the id of the overriders the row applies to
                val overridersForTargetType = overriders[cursor.asLongOrZero(0)]

                // Rows whose overrider id has no entry in the map are skipped rather than failing.
                if (overridersForTargetType == null) {
                    continue
                }
                // The key pairs the modifiable type with the target id in column 1, so a location
                // override and a zone override for the same target id stay under different keys.
                val targetOverrideKey: Pair2<Modifiable.ModifiableType, Long> =
                    Pair2(modifiableType, cursor.asLongOrZero(1))
                targetOverrideData.name = cursor.asStringOrNull(2)
                targetOverrideData.guidance = cursor.asStringOrNull(3)
                val targetOverride = BaseTargetOverride(targetOverrideData)
                // Every overrider under the same id receives the same override instance.
                for (overrider in overridersForTargetType) {
                    overrider.targetOverrides().put(targetOverrideKey, targetOverride)
                }
            }
        }
    }
}
