package com.talrerel.osmose.core.cache

import com.talrerel.osmose.core.datalayer.cached.DynamicFieldLinkData
import java.util.EnumMap

/**
 * The app's data layers: each one reads one kind of data out of the databases and turns it into
 * model objects. Layers are looked up by their [DataLayerType]; a cache whose rows change
 * invalidates the layer of its type.
 */
class DataLayer private constructor() {

    /** The kinds of data that have a layer of their own. */
    enum class DataLayerType {
        ACCESSORIES,
        CATEGORIES,
        DYNAMIC_FIELD_LINKS,
        ECOLIX_OPTIONS,
        FURNITURES,
        FURNITURE_VARIANT_LINKS,
        LANGS,
        OPTIONS,
        OPTION_ITEMS,
        PHOTO_VERSIONS,
        PREDEFINED_PROJECT,
        PRICE_CONFIGURATIONS,
        PRICE_CONFIGURATION_LINKS,
        PRODUCT_SHEET_FIELDS,
        TARGET_OVERRIDES,
    }

    private val layers = EnumMap<DataLayerType, BaseDataLayer>(DataLayerType::class.java)

    init {
        layers[DataLayerType.DYNAMIC_FIELD_LINKS] = DynamicFieldLinkData(this)
    }

    /** The layer of the given type. */
    fun dataLayerOf(type: DataLayerType): BaseDataLayer = layers.getValue(type)

    companion object {
        private var instance: DataLayer? = null

        /** Builds the data layers once; the app's start calls it after opening the databases. */
        @JvmStatic
        fun initialize() {
            if (instance == null) {
                instance = DataLayer()
            }
        }

        @JvmStatic
        fun instance(): DataLayer = instance!!

        @JvmStatic
        fun forType(type: DataLayerType): BaseDataLayer = instance().dataLayerOf(type)
    }
}
