/*
 * Builds one layer object per kind of catalog or local data, keeps them in a map keyed by
 * DataLayerType, and hands them out through one shared instance. initialize must run once before
 * any lookup; it constructs the layers, each built with this DataLayer. The typed accessors, on
 * the instance and on the companion, all resolve through dataLayerOf and cast the result to the
 * class registered for that type. invalidate fans out to every registered layer.
 */
package com.talrerel.osmose.core.cache

import com.talrerel.osmose.core.datalayer.cached.AccessoryData
import com.talrerel.osmose.core.datalayer.cached.AssemblyData
import com.talrerel.osmose.core.datalayer.cached.AssemblyLocationData
import com.talrerel.osmose.core.datalayer.cached.CatalogData
import com.talrerel.osmose.core.datalayer.cached.CategoryData
import com.talrerel.osmose.core.datalayer.cached.CollectionData
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.datalayer.cached.FurnitureVariantLinksData
import com.talrerel.osmose.core.datalayer.cached.ServerCaptureData
import com.talrerel.osmose.core.datalayer.cached.SettingsData
import com.talrerel.osmose.core.datalayer.cached.ShadeCategoryCache
import com.talrerel.osmose.core.datalayer.cached.ShadeData
import com.talrerel.osmose.core.datalayer.cached.StructureData
import com.talrerel.osmose.core.datalayer.cached.ZoneData
import com.talrerel.osmose.core.datalayer.local.ConfigurationData
import com.talrerel.osmose.core.datalayer.local.LocalTagData
import com.talrerel.osmose.core.datalayer.local.ProjectData
import com.talrerel.osmose.core.datalayer.local.environment.EnvironmentData
import com.talrerel.osmose.core.datalayer.cached.DocumentCache
import com.talrerel.osmose.core.datalayer.cached.DressingThemeData
import com.talrerel.osmose.core.datalayer.cached.DressingThemeLinkData
import com.talrerel.osmose.core.datalayer.cached.DynamicFieldLinkData
import com.talrerel.osmose.core.datalayer.cached.EcolixOptionData
import com.talrerel.osmose.core.datalayer.cached.LangData
import com.talrerel.osmose.core.datalayer.cached.OptionData
import com.talrerel.osmose.core.datalayer.cached.OptionItemData
import com.talrerel.osmose.core.datalayer.cached.PhotoVersionData
import com.talrerel.osmose.core.datalayer.cached.PredefinedProjectData
import com.talrerel.osmose.core.datalayer.cached.PriceConfigurationData
import com.talrerel.osmose.core.datalayer.cached.PriceConfigurationLinkData
import com.talrerel.osmose.core.datalayer.cached.ProductSheetFieldData
import com.talrerel.osmose.core.datalayer.cached.TargetOverrideData
import com.talrerel.osmose.core.datalayer.cached.UserInfosData
import com.talrerel.osmose.core.datalayer.providers.CacheProvider
import com.talrerel.osmose.core.model.interfaces.Documentable
import java.util.EnumMap

/**
 * The app's data layers: each one reads one kind of data out of the databases and turns it into
 * model objects. Layers are looked up by their [DataLayerType]; a cache whose rows change
 * invalidates the layer of its type.
 */
class DataLayer private constructor(
    /** The downloaded catalog the layers read. */
    val cached: CacheProvider
) {

    /** The kinds of data that have a layer of their own. */
    enum class DataLayerType {
        ACCESSORIES,
        ASSEMBLIES,
        ASSEMBLY_LOCATIONS,
        CATALOGS,
        CATEGORIES,
        COLLECTIONS,
        CONFIGURATIONS,
        DOCUMENTS,
        DRESSING_THEMES,
        DYNAMIC_FIELD_LINKS,
        ECOLIX_OPTIONS,
        ENVIRONMENTS,
        FURNITURES,
        FURNITURE_VARIANT_LINKS,
        LANGS,
        LOCAL_TAGS,
        OPTIONS,
        OPTION_ITEMS,
        PHOTO_VERSIONS,
        PREDEFINED_PROJECT,
        PRICE_CONFIGURATIONS,
        PRICE_CONFIGURATION_LINKS,
        PRODUCT_SHEET_FIELDS,
        PROJECTS,
        SERVER_CAPTURES,
        SETTINGS,
        SHADES,
        SHADE_CATEGORIES,
        STRUCTURES,
        TARGET_OVERRIDES,
        THEME_LINKS,
        USER_INFOS,
        ZONES,
    }

    /**
     * EnumMap keeps its keys in DataLayerType's declared order, so iterating it (as invalidate
     * does) follows the enum, not the order the init blocks insert in. It must be declared above
     * both init blocks: Kotlin runs property initializers and init blocks in textual order, and
     * the map would still be null when the first block writes to it.
     */
    private val layers = EnumMap<DataLayerType, BaseDataLayer>(DataLayerType::class.java)

    /**
     * Each layer receives this object while it is still being built: a layer that looked up
     * another layer from its own constructor would find only those registered above it, and the
     * companion's instance() is not set until the constructor returns.
     */
    init {
        layers[DataLayerType.CATALOGS] = CatalogData(this)
        layers[DataLayerType.CATEGORIES] = CategoryData(this)
        layers[DataLayerType.COLLECTIONS] = CollectionData(this)
        layers[DataLayerType.FURNITURES] = FurnitureData(this)
        layers[DataLayerType.FURNITURE_VARIANT_LINKS] = FurnitureVariantLinksData(this)
        layers[DataLayerType.SETTINGS] = SettingsData(this)
        // THEME_LINKS is served by DressingThemeLinkData, separate from DRESSING_THEMES, which is
        // registered in the second block.
        layers[DataLayerType.THEME_LINKS] = DressingThemeLinkData(this)
        layers[DataLayerType.SERVER_CAPTURES] = ServerCaptureData(this)
        layers[DataLayerType.CONFIGURATIONS] = ConfigurationData(this)
        layers[DataLayerType.ENVIRONMENTS] = EnvironmentData(this)
        layers[DataLayerType.DOCUMENTS] = DocumentCache(this)
        layers[DataLayerType.DYNAMIC_FIELD_LINKS] = DynamicFieldLinkData(this)
        layers[DataLayerType.ECOLIX_OPTIONS] = EcolixOptionData(this)
        layers[DataLayerType.LANGS] = LangData(this)
        layers[DataLayerType.OPTIONS] = OptionData(this)
        layers[DataLayerType.OPTION_ITEMS] = OptionItemData(this)
        layers[DataLayerType.PRICE_CONFIGURATIONS] = PriceConfigurationData(this)
        layers[DataLayerType.PRICE_CONFIGURATION_LINKS] = PriceConfigurationLinkData(this)
        layers[DataLayerType.PRODUCT_SHEET_FIELDS] = ProductSheetFieldData(this)
        layers[DataLayerType.TARGET_OVERRIDES] = TargetOverrideData(this)
        layers[DataLayerType.USER_INFOS] = UserInfosData(this)
        // PROJECTS and LOCAL_TAGS sit in the same map as the catalog layers, so invalidate reaches
        // them too.
        layers[DataLayerType.PROJECTS] = ProjectData(this)
        layers[DataLayerType.LOCAL_TAGS] = LocalTagData(this)
    }

    /** The layer of the given type. */
    fun dataLayerOf(type: DataLayerType): BaseDataLayer = layers.getValue(type)

    /**
     * The typed accessors cast with as: if the layer registered for a type is not of the named
     * class, the call throws ClassCastException rather than returning null.
     */
    fun categoryData(): CategoryData = dataLayerOf(DataLayerType.CATEGORIES) as CategoryData

    fun collectionData(): CollectionData = dataLayerOf(DataLayerType.COLLECTIONS) as CollectionData

    /**
     * configuration() in the companion returns this same SETTINGS layer.
     */
    fun settingsData(): SettingsData = dataLayerOf(DataLayerType.SETTINGS) as SettingsData

    /** Fills the documents (photos) of a server object a cache reads itself: home pages, their shortcuts, trends. */
    fun add(item: Any) {
        // documentData() here is the companion's, so it reads the shared instance rather than this
        // object; an item that is not Documentable is ignored without error.
        if (item is Documentable) documentData().fill(item)
    }

    // The dressings' themes, their shades and shade categories, the assemblies, the predefined projects and photo versions, the
    // structures with their zones and assembly locations.
    init {
        // Between the two blocks all 33 DataLayerType entries get a layer, so getValue in
        // dataLayerOf finds every type once construction ends; a new enum entry with no line here
        // would make getValue throw NoSuchElementException.
        layers[DataLayerType.DRESSING_THEMES] = DressingThemeData(this)
        layers[DataLayerType.SHADES] = ShadeData(this)
        layers[DataLayerType.ASSEMBLIES] = AssemblyData(this)
        layers[DataLayerType.PREDEFINED_PROJECT] = PredefinedProjectData(this)
        layers[DataLayerType.PHOTO_VERSIONS] = PhotoVersionData(this)
        layers[DataLayerType.SHADE_CATEGORIES] = ShadeCategoryCache(this)
        layers[DataLayerType.STRUCTURES] = StructureData(this)
        layers[DataLayerType.ZONES] = ZoneData(this)
        layers[DataLayerType.ASSEMBLY_LOCATIONS] = AssemblyLocationData(this)
        layers[DataLayerType.ACCESSORIES] = AccessoryData(this)
    }

    fun assemblies(): AssemblyData = dataLayerOf(DataLayerType.ASSEMBLIES) as AssemblyData

    /** Drops what every layer keeps in memory, so the next reads come from the database. */
    fun invalidate() {
        // Visits the layers in DataLayerType order, not registration order: ACCESSORIES first,
        // ZONES last.
        for (layer in layers.values) layer.invalidate()
    }

    companion object {
        /**
         * Null until initialize runs, and never cleared, so the first cache passed in stays for
         * the life of the process.
         */
        private var instance: DataLayer? = null

        /** Builds the data layers once over the catalog cache; the app's start calls it after opening the databases. */
        @JvmStatic
        fun initialize(cached: CacheProvider) {
            // A second call does nothing, even with a different CacheProvider: the layers built
            // first stay.
            if (instance == null) {
                instance = DataLayer(cached)
            }
        }

        /**
         * The !! makes this and every lookup below throw NullPointerException if initialize has
         * not run yet.
         */
        @JvmStatic
        fun instance(): DataLayer = instance!!

        /** The layer of the type; none for a type no layer reads. */
        @JvmStatic
        fun forType(type: DataLayerType): BaseDataLayer? = instance().layers[type]

        // The user's projects and their tags, kept in the local database (StorageManager).
        @JvmStatic
        fun projects(): ProjectData = instance().dataLayerOf(DataLayerType.PROJECTS) as ProjectData

        @JvmStatic
        fun localTagData(): LocalTagData = instance().dataLayerOf(DataLayerType.LOCAL_TAGS) as LocalTagData

        @JvmStatic
        fun catalogs(): CatalogData = instance().dataLayerOf(DataLayerType.CATALOGS) as CatalogData

        @JvmStatic
        fun configurationData(): ConfigurationData = instance().dataLayerOf(DataLayerType.CONFIGURATIONS) as ConfigurationData

        @JvmStatic
        fun environmentData(): EnvironmentData = instance().dataLayerOf(DataLayerType.ENVIRONMENTS) as EnvironmentData

        @JvmStatic
        fun furnitures(): FurnitureData = instance().dataLayerOf(DataLayerType.FURNITURES) as FurnitureData

        @JvmStatic
        fun documentData(): DocumentCache = instance().dataLayerOf(DataLayerType.DOCUMENTS) as DocumentCache

        @JvmStatic
        fun getUserInfosData(): UserInfosData = instance().dataLayerOf(DataLayerType.USER_INFOS) as UserInfosData

        @JvmStatic
        fun dressings(): DressingThemeData = instance().dataLayerOf(DataLayerType.DRESSING_THEMES) as DressingThemeData

        @JvmStatic
        fun accessories(): AccessoryData = instance().dataLayerOf(DataLayerType.ACCESSORIES) as AccessoryData

        @JvmStatic
        fun shadeData(): ShadeData = instance().dataLayerOf(DataLayerType.SHADES) as ShadeData

        /** The app's settings, which the screens read before their configuration flags. */
        @JvmStatic
        fun configuration(): SettingsData = instance().settingsData()

        @JvmStatic
        fun productSheetFieldData(): ProductSheetFieldData =
            instance().dataLayerOf(DataLayerType.PRODUCT_SHEET_FIELDS) as ProductSheetFieldData
    }
}
