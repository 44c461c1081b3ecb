/*
 * Holds one helper for "catalog_cache.db", built on the cache database definition at schema
 * version 117.
 */
package com.talrerel.osmose.android.database;

import android.content.Context;

public final class CatalogCacheDatabase extends DatabaseHelper {

    private static CatalogCacheDatabase instance;

    private CatalogCacheDatabase(Context context) {
        super(
                context,
                com.talrerel.osmose.core.database.Database.cache(),
                "catalog_cache.db",
                117,
                false
        );
    }

    public static void initialize(Context context) {
        // Later calls keep the first instance; the application context is stored, not the
        // caller's.
        if (instance == null) {
            instance = new CatalogCacheDatabase(context.getApplicationContext());
        }
    }

}
