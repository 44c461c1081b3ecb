package com.talrerel.osmose.core.datalayer.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.geometry.Quaternion2
import com.talrerel.osmose.core.geometry.Transform
import com.talrerel.osmose.core.geometry.Vector32
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import java.sql.SQLDataException

/**
 * Reads back the configurations the local database keeps.
 */
class ConfigurationData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The stored configuration: its furniture (with its variant), place and creation date. Absent
     * when no configuration has this id; a furniture no longer in the catalog throws
     * SQLDataException. Its theme, parametric sizes, accessories and shades are not read back yet:
     * no layer reads themes, accessories or shades out of the catalog cache so far.
     */
    @Throws(SQLDataException::class)
    fun configurationFor(configurationId: Long): Optional<Configuration> {
        Database.storage().configuration().resultForConfiguration(configurationId).use { row ->
            if (!row.moveToNext()) {
                return Optional.absent()
            }
            val furnitureId = row.asLongOrZero(1)
            val furniture = DataLayer.furnitures().getFurniture(furnitureId)
                ?: throw SQLDataException("Furniture $furnitureId of configuration $configurationId is not in the catalog")
            furniture.setPendingVariantId(row.asOptLong(12))
            DataLayer.furnitures().fillExtraData(listOf(furniture), FillMode.ALL)
            val configuration = Configuration(configurationId, DateUtils.parseDBDate(row.asStringOrEmpty(2)))
            configuration.setFurniture(furniture)
            configuration.setTransformations(
                Transform(
                    Vector32(row.asFloatOrZero(3), row.asFloatOrZero(4), row.asFloatOrZero(5)),
                    Quaternion2(row.asFloatOrZero(6), row.asFloatOrZero(7), row.asFloatOrZero(8), row.asFloatOrZero(9))
                )
            )
            return Optional.of(configuration)
        }
    }
}
