package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import io.reactivex.Flowable

/**
 * The accessories of the catalog, read for the places of a configuration through the assemblies
 * that offer them.
 */
class AccessoryData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * The accessories the assembly of each instance of the section offers, each placed at its
     * instance and linked to the configuration, with their documents, the places they fit by
     * (male locations), and their own zones and locations.
     */
    fun accessoriesFor(configuration: Configuration, section: ConfiguratorHelper.ChooserSection): Flowable<List<Accessory>> =
        Flowable.fromCallable {
            val accessories = ArrayList<Accessory>()
            for (instance in section.instances) {
                dataLayer.cached.assemblyLinks().accessoriesOf(instance.compatibility().containerId).use { rows ->
                    while (rows.moveToNext()) {
                        val data = Accessory.AccessoryTempData()
                        data.initAsEmpty()
                        data.id = rows.asLongOrZero(0)
                        data.name = rows.asStringOrEmpty(1)
                        data.reference = rows.asStringOrEmpty(2)
                        data.catalogId = rows.asLongOrZero(3)
                        data.family = rows.asOptString(4)
                        data.position = rows.asLongOrZero(5)
                        data.internalReference = rows.asStringOrEmpty(6)
                        data.relationship = instance
                        accessories.add(Accessory(data).also { it.linkTo(configuration) })
                    }
                }
            }
            if (accessories.isNotEmpty()) {
                val catalog = configuration.furniture().catalog()
                DataLayer.documentData().fill(accessories)
                val locations = dataLayer.dataLayerOf(DataLayer.DataLayerType.ASSEMBLY_LOCATIONS) as AssemblyLocationData
                locations.fillMaleLocations(accessories)
                locations.fill(accessories, catalog)
                (dataLayer.dataLayerOf(DataLayer.DataLayerType.ZONES) as ZoneData).fill(accessories, catalog)
            }
            accessories
        }
}
