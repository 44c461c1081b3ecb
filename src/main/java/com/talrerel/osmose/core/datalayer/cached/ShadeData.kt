package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.ShadeProvider.ShadeRequestType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.utils.ShadeUtils
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.data.loading.LoadingLevel
import io.reactivex.Flowable
import io.reactivex.Single
import java.math.BigDecimal

/**
 * The shades of the catalog, read for the zones of a configuration through its dressing.
 */
class ShadeData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * The shades the configuration's theme puts on the zones of its structure and accessories
     * (with [checkPreferences], an accessory's own shade choice first), each at its place and
     * linked to the configuration; a shade its dressing does not offer on that zone is left out.
     */
    fun getShades(configuration: Configuration, checkPreferences: Boolean): List<Shade> =
        ShadeUtils.defaultShades(configuration, checkPreferences, false).mapNotNull { placed ->
            dataLayer.cached.shades().databaseResultFor(
                Optional.of(placed.second), configuration, placed.first, ShadeSearch.ShadeSearchOutput.empty(),
                ShadeRequestType.CLASSIC, configuration.furniture().catalog().sorting().shades
            ).use { result -> if (result.moveToNext()) extractShade(result, placed.first, configuration) else null }
        }

    /** The number of shades the search finds for the part instance, or, given a shade id, whether it finds that shade (1 or 0). */
    fun searchShades(configuration: Configuration, search: ShadeSearch.ShadeSearchOutput, instance: PartInstance, shadeId: Optional<Long>): Int =
        dataLayer.cached.shades().databaseResultFor(
            shadeId, configuration, instance, search, ShadeRequestType.FOR_COUNT, configuration.furniture().catalog().sorting().shades
        ).use { result -> if (result.moveToNext()) result.asLongOrZero(0).toInt() else 0 }

    /**
     * The shades the search finds for the instances of the section (the zones its dressing offers
     * them on), each placed at its instance, linked to the configuration and given the surface it
     * is to fill.
     */
    fun shadesFor(
        configuration: Configuration, section: ConfiguratorHelper.ChooserSection,
        search: ShadeSearch.ShadeSearchOutput, surfaceToFill: Optional<BigDecimal>
    ): Flowable<List<Shade>> = Flowable.fromCallable {
        section.instances.flatMap { instance ->
            dataLayer.cached.shades().databaseResultFor(
                Optional.absent(), configuration, instance, search, ShadeRequestType.CLASSIC,
                configuration.furniture().catalog().sorting().shades
            ).use { result ->
                val shades = ArrayList<Shade>()
                while (result.moveToNext()) {
                    shades.add(extractShade(result, instance, configuration).also { it.setSurfaceToFill(surfaceToFill) })
                }
                shades
            }
        }
    }

    /** The number of shades the search finds for the instances of the section. */
    fun count(configuration: Configuration, section: ConfiguratorHelper.ChooserSection, search: ShadeSearch.ShadeSearchOutput): Single<Long> =
        Single.fromCallable {
            section.instances.sumOf { searchShades(configuration, search, it, Optional.absent()).toLong() }
        }

    /** The ids of the shades the configuration's dressing offers on the zone of the instance. */
    fun shadeIdsFor(configuration: Configuration, instance: PartInstance): Set<Long> =
        dataLayer.cached.shades().databaseResultFor(
            Optional.absent(), configuration, instance, ShadeSearch.ShadeSearchOutput.empty(), ShadeRequestType.IDS_ONLY,
            configuration.furniture().catalog().sorting().shades
        ).use { result ->
            val ids = LinkedHashSet<Long>()
            while (result.moveToNext()) ids.add(result.asLongOrZero(0))
            ids
        }

    /**
     * Loads the shades' data the level names (ALL: their categories, photos and price
     * configurations); with [notifyPrices], their configurations' prices take the new price
     * configurations in.
     */
    fun load(shades: Collection<Shade>, level: LoadingLevel, notifyPrices: Boolean) {
        if (shades.isEmpty()) return
        when (level) {
            LoadingLevel.ALL -> {
                (dataLayer.dataLayerOf(DataLayer.DataLayerType.SHADE_CATEGORIES) as ShadeCategoryCache).attachShades(shades)
                DataLayer.documentData().fill(shades)
                (dataLayer.dataLayerOf(DataLayer.DataLayerType.PRICE_CONFIGURATIONS) as PriceConfigurationData).fill(shades, notifyPrices)
            }
        }
    }

    /** Reads the columns of the shades table, in their order, into a shade placed at [instance]. */
    private fun extractShade(content: DataResult, instance: PartInstance, configuration: Configuration): Shade {
        val data = Shade.ShadeTempData()
        data.id = content.asLongOrZero(0)
        data.name = content.asStringOrEmpty(1)
        data.price = content.asOptBigDecimal(2)
        data.ecotax = Optional.absent()
        data.catalogId = content.asIntOrZero(3).toLong()
        data.reference = content.asStringOrEmpty(4)
        data.internalReference = content.asStringOrEmpty(5)
        data.surface = content.asOptBigDecimal(6)
        data.unit = content.asOptString(7)
        data.description = content.asStringOrEmpty(8)
        data.categoriesAsString = content.asOptString(9)
        data.position = content.asLongOrZero(10)
        data.family = content.asOptString(11)
        data.relationship = instance
        return Shade(data).also { it.linkTo(configuration) }
    }
}
