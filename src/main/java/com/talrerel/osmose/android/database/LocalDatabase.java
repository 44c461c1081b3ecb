/*
 * Builds the helper for "local_database.db" on the storage database definition at schema version
 * 36.
 */
package com.talrerel.osmose.android.database;

import android.content.Context;

/**
 * Singleton helper for the local storage file, created once through initialize.
 */
public final class LocalDatabase extends DatabaseHelper {


    private static LocalDatabase instance;

    private LocalDatabase(Context context) {
        super(
                context,
                com.talrerel.osmose.core.database.Database.storage(),
                "local_database.db",
                36,
                true
        );
    }

    public static void initialize(Context context) {
        // Later calls are ignored, whatever context they pass; only the application context is
        // kept, so no shorter-lived context is held.
        if (instance == null) {
            instance = new LocalDatabase(context.getApplicationContext());
        }
    }

}
