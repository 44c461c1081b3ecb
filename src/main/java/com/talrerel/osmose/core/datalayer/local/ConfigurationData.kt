package com.talrerel.osmose.core.datalayer.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.BaseDataLayer
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.cached.StructureData
import com.talrerel.osmose.core.datalayer.exceptions.FurnitureNotFoundException
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.geometry.Quaternion2
import com.talrerel.osmose.core.geometry.Transform
import com.talrerel.osmose.core.geometry.Vector32
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Structure
import io.reactivex.Flowable
import io.reactivex.Single
import java.sql.SQLDataException
import java.util.Date

/**
 * Reads back the configurations the local database keeps.
 */
class ConfigurationData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * The stored configuration: its furniture (with its variant), place and creation date. Absent
     * when no configuration has this id; a furniture no longer in the catalog throws
     * SQLDataException. The provider is the local database's, else another store of configurations
     * (a project file's). Its theme, parametric sizes, accessories and shades are not read back yet:
     * no layer reads themes, accessories or shades out of the catalog cache so far.
     */
    @Throws(SQLDataException::class)
    fun configurationFor(
        configurationId: Long,
        provider: ConfigurationProvider = Database.storage().configuration()
    ): Optional<Configuration> {
        provider.resultForConfiguration(configurationId).use { row ->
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
            configuration.setStructure(structureOf(configuration))
            configuration.setTransformations(
                Transform(
                    Vector32(row.asFloatOrZero(3), row.asFloatOrZero(4), row.asFloatOrZero(5)),
                    Quaternion2(row.asFloatOrZero(6), row.asFloatOrZero(7), row.asFloatOrZero(8), row.asFloatOrZero(9))
                )
            )
            return Optional.of(configuration)
        }
    }

    /**
     * A new configuration of the furniture, with its extra data and the given parametric
     * information, for opening it; a furniture not in the catalog throws
     * FurnitureNotFoundException.
     */
    fun configurationFor(furnitureId: Long, parametricInformation: Optional<ParametricInformation>): Configuration {
        val furniture = DataLayer.furnitures().getFurniture(furnitureId)
            ?: throw FurnitureNotFoundException("Furniture $furnitureId is not in the catalog")
        DataLayer.furnitures().fillExtraData(listOf(furniture), FillMode.ALL)
        val configuration = Configuration(-1, Date())
        configuration.setFurniture(furniture)
        configuration.setStructure(structureOf(configuration))
        configuration.setParametricInformation(parametricInformation)
        return configuration
    }

    /**
     * The structure of the configuration's furniture, with its documents (its models) and
     * construction data (zones, assembly locations), read once it is linked to the configuration:
     * they are the ones of its furniture's dressing and assembly.
     */
    private fun structureOf(configuration: Configuration): Structure? {
        val structures = dataLayer.dataLayerOf(DataLayer.DataLayerType.STRUCTURES) as StructureData
        return structures.getStructureInstantly(configuration.furniture())?.also {
            it.linkTo(configuration)
            structures.fillExtraData(listOf(it), configuration.furniture().catalog(), FillMode.ALL)
        }
    }

    /** Stores the configuration with its accessory and shade links; returns its new id. */
    fun saveConfiguration(configuration: Configuration): Long =
        Database.storage().configuration().saveConfiguration(configuration)

    fun updateConfiguration(configuration: Configuration) {
        Database.storage().configuration().updateConfiguration(configuration)
    }

    /**
     * Gives the configurations read back by [configurationFor] their stored parametric sizes
     * (the param_ columns, all null for a configuration without them).
     */
    fun fillConfigurations(configurations: List<Configuration>) {
        for (configuration in configurations) {
            Database.storage().configuration().resultForConfiguration(configuration.id).use { row ->
                if (row.moveToNext() && row.asStringOrNull(13) != null) {
                    val parametric = when (ParametricType.fromValue(row.asStringOrEmpty(13))) {
                        ParametricType.OPTIMUM_OPTISSIME -> ParametricInformation.optimumOptissime(
                            row.asFloatOrZero(16), row.asFloatOrZero(17), row.asFloatOrZero(18),
                            row.asIntOrZero(14), row.asIntOrZero(15)
                        )
                        else -> ParametricInformation.optimumClassic(
                            row.asFloatOrZero(16), row.asFloatOrZero(17), row.asFloatOrZero(18), row.asIntOrZero(14)
                        )
                    }
                    configuration.setParametricInformation(Optional.of(parametric))
                }
            }
        }
    }

    /** The configurations the configurator's scripts go through, one furniture a request. */
    fun scripts(): ConfigurationScripts = ConfigurationScripts()

    /** Which configurations of the furniture a script request gives. */
    enum class QueryScope {
        /** Its default configuration alone. */
        SIMPLEST,
        /** Per part offered, one configuration with it on each of its locations. */
        ALL_LOCATIONS,
        /** Every combination of its parts. */
        COMBINATORICS,
    }

    /** What a script request's configurations carry beyond their furniture and structure. */
    enum class QueryDetail {
        NONE,
        /** Their furniture's default theme. */
        SIMPLEST,
    }

    /**
     * A request of configurations for one furniture, filled by the initializer it runs with; the
     * parts, accessories, shades and options the script names are kept for the scopes that
     * combine parts.
     */
    inner class ConfigurationScripts {
        var furnitureId: Long = -1
        /** At most this many configurations are given. */
        var limit: Int = Int.MAX_VALUE
        var parts: List<Map<*, Any>> = emptyList()
        var accessories: List<Map<*, Any>> = emptyList()
        var shades: List<Map<*, Any>> = emptyList()
        var options: List<Map<*, Any>> = emptyList()
        /** Whether the furniture's default parts are among the combined ones. */
        var includeDefaults = true
        private var scope = QueryScope.SIMPLEST
        private var detail = QueryDetail.NONE

        fun scope(value: QueryScope) {
            scope = value
        }

        fun detail(value: QueryDetail) {
            detail = value
        }

        /** The request's configurations, read when the flow is subscribed. */
        fun load(initializer: (ConfigurationScripts) -> Unit): Flowable<Configuration> =
            Flowable.defer {
                initializer(this)
                Flowable.fromIterable(configurations())
            }

        /** The same configurations, read at once in a Single and given one by one. */
        fun fetchConfigurations(initializer: (ConfigurationScripts) -> Unit): Flowable<Configuration> =
            Single.fromCallable {
                initializer(this)
                configurations()
            }.flattenAsFlowable { it }

        /**
         * The scopes that combine parts place the accessories the furniture's assembly offers on
         * its structure's locations; a furniture offered none gives its configuration alone.
         */
        private fun configurations(): List<Configuration> {
            val configurations = when (scope) {
                QueryScope.SIMPLEST -> listOf(configuration())
                // Per part offered, one configuration with it on each location offering it.
                QueryScope.ALL_LOCATIONS -> offeredParts(configuration()).flatten().map { it.id() }.distinct()
                    .map { partId ->
                        configuration().also { configuration ->
                            offeredParts(configuration).forEach { parts ->
                                parts.firstOrNull { it.id() == partId }?.let { configuration.storeDisplayedAccessory(it) }
                            }
                        }
                    }
                QueryScope.COMBINATORICS -> offeredParts(configuration()).map { it.indices }
                    .fold(listOf(emptyList<Int>())) { choices, location -> choices.flatMap { choice -> location.map { choice + it } } }
                    .map { choice ->
                        configuration().also { configuration ->
                            offeredParts(configuration).forEachIndexed { location, parts -> configuration.storeDisplayedAccessory(parts[choice[location]]) }
                        }
                    }
            }
            return configurations.ifEmpty { listOf(configuration()) }.take(limit)
        }

        private fun configuration(): Configuration {
            val configuration = configurationFor(furnitureId, Optional.absent())
            if (detail == QueryDetail.SIMPLEST && configuration.furniture().dressingId.isPresent) {
                val theme = DataLayer.dressings().defaultTheme(configuration)
                if (theme.isPresent) configuration.themeInstance().loadFrom(theme.get())
            }
            return configuration
        }

        /** Per overridable location of the structure, the accessories the assembly offers there, placed on it. */
        private fun offeredParts(configuration: Configuration): List<List<Accessory>> {
            val assemblyId = configuration.furniture().assemblyId()
            val structure = configuration.structure()
            if (!assemblyId.isPresent || structure == null) return emptyList()
            return structure.overridableTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES).map { location ->
                val instances = location.partInstances(assemblyId.get(), -1, null, configuration)
                val section = ConfiguratorHelper.ChooserSection(0, instances, location.rawName(), Optional.absent(), false)
                DataLayer.accessories().accessoriesFor(configuration, section).blockingFirst()
            }.filter { it.isNotEmpty() }
        }
    }
}
