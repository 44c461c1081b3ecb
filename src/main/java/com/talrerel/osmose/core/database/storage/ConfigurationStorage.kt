/*
 * Stores furniture configurations in three tables: one main row per configuration, plus accessory
 * and shade link rows that point to it through configuration_id with ON DELETE CASCADE. Saving
 * inserts the main row first to get its generated id, then builds both link tables from the
 * configuration's maps. Updating deletes the link rows, rewrites the main row without created_at,
 * and inserts the links again. Each read method returns a DataResult whose DataType arguments are
 * positional and must follow its selected columns in order. create must run before the other
 * methods, and empty clears all three tables.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.utils.DateUtils
import com.talrerel.osmose.core.database.contracts.local.ConfigurationContract
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult.DataType
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.server.Zone

/**
 * The database handle is fetched from storageManager on each call rather than held in a field, so
 * every method uses whatever database the manager currently exposes.
 */
class ConfigurationStorage internal constructor(
    storageManager: StorageManager,
    dataLayer: DataLayer.DataLayerType?,
) : BaseStorage(storageManager, dataLayer),
    ConfigurationProvider {
    /**
     * Tables are created before their indexes, and furniture_configuration comes first because the
     * accessory and shade tables declare foreign keys to its _id.
     */
    override fun create() {
        // created_at and the seven position and rotation columns are NOT NULL, so every insert
        // into this table must supply them; the other columns accept null. The 19 columns, in this
        // order, match the 19 DataType entries read back by resultForConfiguration.
        storageManager.database().execSQL("CREATE TABLE furniture_configuration (_id INTEGER PRIMARY KEY,furniture_id INTEGER,created_at DATETIME NOT NULL,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL,theme_id INTEGER,assembly_theme_id INTEGER,variant_id INTEGER,param_type TEXT,param_count INTEGER,param_door_width INTEGER,param_depth INTEGER,param_height INTEGER,param_width INTEGER )")
        storageManager.database().execSQL(ConfigurationContract.ConfigurationDB.SQL_CREATE_INDEX)
        storageManager.database().execSQL("CREATE TABLE furniture_configuration_accessory (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,accessory_id INTEGER,parent_id INTEGER,location_id INTEGER,location_internal_id TEXT,location_internal_id_suffix TEXT,level INTEGER,position_x REAL NOT NULL,position_y REAL NOT NULL,position_z REAL NOT NULL,rotation_x REAL NOT NULL,rotation_y REAL NOT NULL,rotation_z REAL NOT NULL,rotation_w REAL NOT NULL, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        storageManager.database().execSQL(ConfigurationContract.ConfigurationAccessoryDB.SQL_CREATE_INDEX_1)
        storageManager.database().execSQL("CREATE TABLE furniture_configuration_shade (_id INTEGER PRIMARY KEY,relationship_id INTEGER,configuration_id INTEGER,shade_id INTEGER,zone_id INTEGER,material_ids TEXT,parent_id INTEGER,opaque INTEGER,rotated INTEGER, FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE )")
        storageManager.database().execSQL(ConfigurationContract.ConfigurationShadeDB.SQL_CREATE_INDEX)
    }

    /**
     * Clears the main table and both link tables, so saved configurations and their links are
     * removed together.
     */
    override fun empty() {
        DBUtils.emptyTable(storageManager.database(), "furniture_configuration", true)
        DBUtils.emptyTable(
            storageManager.database(),
            "furniture_configuration_accessory",
            true
        )
        DBUtils.emptyTable(storageManager.database(), "furniture_configuration_shade", true)
    }

    /**
     * Runs in two passes because the link rows need the main row's generated id as their
     * configuration_id.
     */
    override fun saveConfiguration(config: Configuration): Long {
        val inserts: MutableList<DBInsert> = ArrayList(1)
        val insertLists: MutableList<DBInsertList> = ArrayList(1)
        inserts.add(getConfigContentValues(config, true))
        insertLists.add(DBInsertList("furniture_configuration", inserts))
        // Only one DBInsertList holding one row is passed in, so index 0 of the result is that
        // row's id.
        val configId = storageManager.database().insert(insertLists)[0]
        // The generated id is written back onto the caller's object, so a later
        // updateConfiguration on the same object passes its id check.
        config.id = configId
        // Capacity 2 because addConfigurationLinks always appends exactly two lists: accessories,
        // then shades.
        val links: MutableList<DBInsertList> = ArrayList(2)
        addConfigurationLinks(links, config, configId)
        storageManager.database().insert(links)
        return configId
    }

    override fun updateConfiguration(config: Configuration) {
        // Only negative ids are rejected; an id of 0 passes this check.
        if (config.id < 0) {
            throw IllegalArgumentException("Cannot update a configuration without knowing its id")
        }
        val id = config.id

        // Remove all relationship data for the config, and recreate it from scratch
        val database = storageManager.database()
        // This delete is required because addConfigurationLinks inserts every current accessory
        // and shade again, so skipping it would leave duplicate link rows. Removing everything
        // also drops links that are no longer in the configuration.
        database
            .delete(
                "furniture_configuration_accessory",
                SQLBuilder.simpleCondition("furniture_configuration_accessory", "configuration_id", id)
            )
        database
            .delete(
                "furniture_configuration_shade",
                SQLBuilder.simpleCondition("furniture_configuration_shade", "configuration_id", id)
            )

        // Now update the main model
        val inserts: MutableList<DBInsert> = ArrayList(1)
        val insertLists: MutableList<DBInsertList> = ArrayList(1)
        // false leaves created_at out of the row, so the update keeps the creation date written by
        // saveConfiguration.
        inserts.add(getConfigContentValues(config, false))
        insertLists.add(DBInsertList("furniture_configuration", inserts))
        database.update(
            insertLists,
            SQLBuilder.simpleCondition("furniture_configuration", "_id", config.id)
        )

        // Recreate all the relationship data from the configuration from scratch
        val links: MutableList<DBInsertList> = ArrayList(2)
        addConfigurationLinks(links, config, config.id)
        database.insert(links)
    }

    /**
     * Builds the column values for one furniture_configuration row. Every optional value that is
     * missing (theme, assembly theme, variant, parametric data) is stored as SQL null, which those
     * nullable columns allow.
     */
    private fun getConfigContentValues(
        configuration: Configuration,
        includeCreationDate: Boolean
    ): DBInsert {
        val insert = DBInsert()
        insert.put("furniture_id", configuration.furniture().id())
        if (includeCreationDate) {
            insert.put("created_at", DateUtils.currentDateForDB)
        }
        val transform = configuration.transformations()
        insert.put("position_x", transform.position.x)
        insert.put("position_y", transform.position.y)
        insert.put("position_z", transform.position.z)
        insert.put("rotation_x", transform.rotation.x)
        insert.put("rotation_y", transform.rotation.y)
        insert.put("rotation_z", transform.rotation.z)
        insert.put("rotation_w", transform.rotation.w)
        val theme = configuration.themeInstance().lastLoadedTheme()
        // theme_id is null when no theme has been loaded yet, not when a theme is merely unset on
        // the furniture.
        insert.put("theme_id", if (theme.isPresent) theme.get().id() else null)
        val assemblyTheme = configuration.assemblyThemeInstance().lastLoadedTheme()
        insert.put(
            "assembly_theme_id",
            if (assemblyTheme.isPresent) assemblyTheme.get().id() else null
        )
        val variant = configuration.furniture().currentVariant()
        insert.put(
            "variant_id",
            if (variant.isPresent) configuration.furniture().currentVariant().get().id() else null
        )
        // Wrapping the parametric data in an Optional means that when it is absent, all six param_
        // columns are null together instead of being filled from a partial object.
        val parametric: Optional<ParametricInformation> = if (configuration.hasParametricInformation()) {
            Optional.of(configuration.parametricInformation())
        } else {
            Optional.absent()
        }
        // The type is stored as its server value string, which matches the TEXT param_type column
        // and the STRING read in resultForConfiguration.
        insert.put(
            "param_type",
            if (parametric.isPresent) parametric.get().type.serverValue() else null
        )
        insert.put(
            "param_count",
            if (parametric.isPresent) parametric.get().doorPanelCount else null
        )
        insert.put(
            "param_door_width",
            if (parametric.isPresent) parametric.get().fixedIndividualDoorWidth else null
        )
        insert.put("param_depth", if (parametric.isPresent) parametric.get().depth else null)
        insert.put("param_height", if (parametric.isPresent) parametric.get().height else null)
        insert.put("param_width", if (parametric.isPresent) parametric.get().width else null)
        return insert
    }

    /**
     * Appends one accessory list and one shade list to collection, in that order. A list is still
     * added when its map is empty, so the caller can rely on there being two entries.
     */
    private fun addConfigurationLinks(
        collection: MutableCollection<DBInsertList>,
        configuration: Configuration,
        configId: Long
    ) {
        val accessoryInserts: MutableList<DBInsert> = ArrayList(2)
        val accessories = configuration.accessories()
        // Only the map values are used here; the accessory keys play no part in the stored row.
        for ((_, value) in accessories) {
            val insert = DBInsert()
            insert.put("relationship_id", value.relationship().id())
            insert.put("configuration_id", configId)
            insert.put("parent_id", value.relationship().location().parentId)
            insert.put("accessory_id", value.id())
            insert.put("location_id", value.relationship().compatibility().targetId)
            // Only the first anchor target is saved, so any further targets of the location are
            // lost on reload.
            val target = value.relationship().location().firstTargetAsAnchor()
            insert.put("location_internal_id", target.targetForCompatibility())
            // The suffix is optional, and orNull stores null when it is absent.
            insert.put("location_internal_id_suffix", target.suffix().orNull())
            insert.put("level", value.relationship().location().level)
            val transform = value.transformations()
            insert.put("position_x", transform.position.x)
            insert.put("position_y", transform.position.y)
            insert.put("position_z", transform.position.z)
            insert.put("rotation_x", transform.rotation.x)
            insert.put("rotation_y", transform.rotation.y)
            insert.put("rotation_z", transform.rotation.z)
            insert.put("rotation_w", transform.rotation.w)
            accessoryInserts.add(insert)
        }
        collection.add(DBInsertList("furniture_configuration_accessory", accessoryInserts))
        val shadeInserts: MutableList<DBInsert> = ArrayList(2)
        val shades = configuration.shades()
        for ((key, value) in shades) {
            val insert = DBInsert()
            // Opacity and rotation are looked up by the parent id of the map key's location. The
            // parent_id column, by contrast, is taken from the value's relationship location.
            val state = configuration.instanceState(key.location().parentId)
            insert.put("relationship_id", value.relationship().id())
            insert.put("configuration_id", configId)
            insert.put("shade_id", value.id())
            insert.put("zone_id", value.relationship().compatibility().targetId)
            // The material id collection is flattened into one TEXT value by
            // Zone.materialIdsToString, and resultForShadeLinks reads it back as a STRING.
            insert.put(
                "material_ids",
                Zone.materialIdsToString(value.relationship().location().targetsFor3D)
            )
            insert.put("parent_id", value.relationship().location().parentId)
            // The booleans are stored in INTEGER columns and read back as DataType.BOOLEAN in
            // resultForShadeLinks.
            insert.put("opaque", state.isOpaque)
            insert.put("rotated", state.isRotated)
            shadeInserts.add(insert)
        }
        collection.add(DBInsertList("furniture_configuration_shade", shadeInserts))
    }

    /**
     * Filters on the primary key, so the result holds at most one row. It has zero rows when the
     * id was never saved or has been deleted.
     */
    override fun resultForConfiguration(configurationId: Long): DataResult {
        val query = SQLBuilder.create(100)
            .select("furniture_configuration", true)
            .from("furniture_configuration")
            .whereLong("furniture_configuration", "_id", configurationId)

        // The seven unlabelled FLOATs after created_at are position_x..z followed by
        // rotation_x..w. The last three FLOATs are param_depth, param_height and param_width,
        // which follow the table's column order.
        return storageManager.database().query(
            query,
            DataType.LONG, // _id
            DataType.LONG, // furniture_id
            DataType.STRING, // created_at
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.LONG, // theme_id
            DataType.LONG, // assembly_theme_id
            DataType.LONG, // variant_id
            DataType.STRING, // param_type
            DataType.INT, // param_count
            DataType.INT, // param_door_width
            DataType.FLOAT,
            DataType.FLOAT,
            DataType.FLOAT,
        )
    }

    /**
     * configuration_id is not selected because the caller already supplies it. The 14 named
     * columns pair one-to-one, in order, with the 14 DataType entries below.
     */
    override fun resultForAccessoryLinks(configurationId: Long): DataResult {
        val query = SQLBuilder.create(150)
            .select(
                "furniture_configuration_accessory",
                true,
                "relationship_id",
                "accessory_id",
                "parent_id",
                "location_id",
                "location_internal_id",
                "location_internal_id_suffix",
                "level",
                "position_x",
                "position_y",
                "position_z",
                "rotation_x",
                "rotation_y",
                "rotation_z",
                "rotation_w",
            )
            .from("furniture_configuration_accessory")
            .whereLong("furniture_configuration_accessory", "configuration_id", configurationId)

        // level is an INTEGER column but is read as LONG, so callers should expect a long value
        // for it.
        return storageManager.database().query(
            query,
            DataType.LONG, // relationship_id
            DataType.LONG, // accessory_id
            DataType.LONG, // parent_id
            DataType.LONG, // location_id
            DataType.STRING, // location_internal_id
            DataType.STRING, // location_internal_id_suffix
            DataType.LONG, // level
            DataType.FLOAT, // position_x
            DataType.FLOAT, // position_y
            DataType.FLOAT, // position_z
            DataType.FLOAT, // rotation_x
            DataType.FLOAT, // rotation_y
            DataType.FLOAT, // rotation_z
            DataType.FLOAT, // rotation_w
        )
    }

    /**
     * Returns every shade link for the configuration, one row per shade, and the result is empty
     * when there are none. The seven selected columns match the seven DataTypes below.
     */
    override fun resultForShadeLinks(configurationId: Long): DataResult {
        val query = SQLBuilder.create(250)
            .select(
                "furniture_configuration_shade",
                true,
                "relationship_id",
                "shade_id",
                "zone_id",
                "material_ids",
                "parent_id",
                "opaque",
                "rotated",
            )
            .from("furniture_configuration_shade")
            .whereLong("furniture_configuration_shade", "configuration_id", configurationId)
        return storageManager.database().query(
            query,
            DataType.LONG, // relationship_id
            DataType.LONG, // shade_id
            DataType.LONG, // zone_id
            DataType.STRING, // material_ids
            DataType.LONG, // parent_id
            DataType.BOOLEAN, // opaque
            DataType.BOOLEAN, // rotated
        )
    }

    /**
     * Only the main row is deleted explicitly. The accessory and shade rows are left to the ON
     * DELETE CASCADE foreign keys declared in create.
     */
    override fun deleteConfiguration(configId: Long): Boolean {
        var deleted = false
        executeInTransaction {
            // delete returns the number of rows removed, so the result is true only if a
            // configuration with this id existed.
            deleted = storageManager.database().delete(
                "furniture_configuration",
                SQLBuilder.simpleCondition("furniture_configuration", "_id", configId)
            ) > 0
        }
        return deleted
    }
}
