/*
 * Opens an Android SQLite database through SQLiteOpenHelper and serves it to a BaseDatabase schema
 * through DatabaseInterface, so the schema can create, upgrade, query and write without Android
 * types. Opening happens at the end of the constructor and may run onCreate or onUpgrade and then
 * onOpen before it returns; during each callback openingDatabase holds the database being opened,
 * and currentDatabase() sends every DatabaseInterface call there, because writableDatabase is not
 * yet assigned. Writes turn each DBInsert's typed maps into ContentValues; queries wrap a Cursor
 * in CursorResult, which converts column values to nullable Java types.
 */
package com.talrerel.osmose.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrerel.osmose.core.database.BaseDatabase;
import com.talrerel.osmose.core.database.DatabaseInterface;
import com.talrerel.osmose.core.database.utils.DBInsert;
import com.talrerel.osmose.core.database.utils.DBInsertList;
import com.talrerel.osmose.core.database.utils.DBResult;
import com.talrerel.osmose.core.database.utils.DBResult.DataType;
import com.talrerel.osmose.core.database.utils.SQLBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;

/**
 * Manages local DB and bridges between {@link SQLiteDatabase} usage and
 * {@link DatabaseInterface}.
 */
public class DatabaseHelper extends SQLiteOpenHelper implements DatabaseInterface {

  /**
   * Schema that drives creation and upgrades; it is linked to this helper before the database is
   * opened.
   */
  protected final BaseDatabase schema;

  @NonNull
  private final SQLiteDatabase writableDatabase;

  /**
   * During {@link #onCreate(SQLiteDatabase)}, {@link #onOpen(SQLiteDatabase)},
   * {@link #onUpgrade(SQLiteDatabase, int, int)}, this is the database being
   * open. Otherwise, it is null and methods from {@link DatabaseInterface}
   * use {@link #writableDatabase}.
   */
  @Nullable
  private SQLiteDatabase openingDatabase;
  /**
   * Set once from the constructor flag and read only in onOpen.
   */
  private final boolean foreignKeysEnabled;

  DatabaseHelper(
    @NonNull final Context context,
    @NonNull final BaseDatabase baseDatabase,
    @NonNull final String name,
    @IntRange(from = 1) final int version,
    final boolean enableConstraints
  ) {
    // A null cursor factory selects the default; the database file is not opened until
    // getWritableDatabase below.
    super(context, name, null, version);
    this.schema = baseDatabase;
    this.foreignKeysEnabled = enableConstraints;
    this.schema.linkToImplementation(this);
    // Must stay last: getWritableDatabase may run onCreate, onUpgrade and onOpen before returning,
    // and those callbacks reach the database through openingDatabase while this field is still
    // unassigned.
    this.writableDatabase = getWritableDatabase();
  }

  @Override
  public void onCreate(@NonNull final SQLiteDatabase db) {
    openingDatabase = db;
    schema.onCreate();
    openingDatabase = null;
  }

  @Override
  public void onOpen(@NonNull final SQLiteDatabase db) {
    openingDatabase = db;
    super.onOpen(db);
    if (!db.isReadOnly() && foreignKeysEnabled) {
      // Enable foreign key constraints
      db.execSQL("PRAGMA foreign_keys=ON");
      db.execSQL("PRAGMA recursive_triggers=ON"); // On update, triggers fire the other triggers. Mind the loops!
    }
    openingDatabase = null;
  }

  @Override
  public void onUpgrade(@NonNull final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    openingDatabase = db;
    // A true result from the schema makes it run its creation step on the same database within
    // this upgrade.
    if (schema.onUpgrade(oldVersion, newVersion)) onCreate(db);
    openingDatabase = null;
  }

  @Override
  public final void execSQL(@NonNull final String sql) {
    currentDatabase().execSQL(sql);
  }

  @Override
  public final void execSQL(@NonNull final SQLBuilder sql) {
    currentDatabase().execSQL(sql.toString(), sql.arguments());
  }

  @NonNull
  @Override
  public final DBResult query(@NonNull final String query, final @NonNull DataType... columns) {
    return new CursorResult(currentDatabase(), query, null, columns);
  }

  @NonNull
  @Override
  public final DBResult query(@NonNull final SQLBuilder query, final @NonNull DataType... columns) {
    return new CursorResult(currentDatabase(), query.toString(), query.arguments(), columns);
  }

  @Override
  @Nullable
  public final List<Long> insert(@NonNull final List<DBInsertList> dbInterfaceList) {
    // Ids come back in iteration order, one per DBInsert across all lists, so lists of 2 and 3
    // rows give 5 ids; empty input gives an empty list.
    List<Long> ids = new ArrayList<>(2);
    for (DBInsertList l : dbInterfaceList) {
      for (DBInsert dbInsert : l.contentValuesList()) {
        ContentValues contentValues = new ContentValues();
        putValues(dbInsert, contentValues);
        // insertOrThrow raises SQLException on a failed row instead of returning -1; earlier rows
        // stay inserted unless the caller opened a transaction.
        ids.add(currentDatabase().insertOrThrow(l.tableName(), null, contentValues));
      }
    }
    return ids;
  }

  @Override
  public final long insert(@NonNull final String table, @NonNull final DBInsert values) {
    final ContentValues contentValues = new ContentValues();
    putValues(values, contentValues);
    return currentDatabase().insertOrThrow(table, null, contentValues);
  }

  @Override
  public final int update(@NonNull final List<DBInsertList> dbInsertLists, @NonNull final String where) {
    return update(dbInsertLists, where, null);
  }

  @Override
  public final int update(@NonNull final List<DBInsertList> dbInsertLists, @NonNull final SQLBuilder.Condition where) {
    return update(dbInsertLists, where.toString(), where.arguments());
  }

  private int update(
    @NonNull final List<DBInsertList> dbInsertLists,
    @NonNull final String where,
    @Nullable final String[] whereArgs
  ) {
    // Sums affected rows over every DBInsert, each applied with the same where clause: two
    // DBInserts that each match 3 rows return 6.
    int update = 0;
    for (DBInsertList list : dbInsertLists) {
      for (DBInsert values : list.contentValuesList()) {
        ContentValues contentValues = new ContentValues();
        putValues(values, contentValues);
        update += currentDatabase()
          .update(list.tableName(), contentValues, where, whereArgs);
      }
    }
    return update;
  }

  @Override
  public final int delete(@NonNull final String tableName, @NonNull final String where) {
    return currentDatabase()
      .delete(tableName, where, null);
  }

  @Override
  public final int delete(@NonNull final String tableName, @NonNull final SQLBuilder.Condition where) {
    return currentDatabase()
      .delete(tableName, where.toString(), where.arguments());
  }

  @Override
  public final void beginTransaction() {
    // Each beginTransaction needs a matching endTransaction, and the work commits only if
    // setTransactionSuccessful was called before it.
    currentDatabase().beginTransaction();
  }

  @Override
  public final void setTransactionSuccessful() {
    currentDatabase().setTransactionSuccessful();
  }

  @Override
  public final void endTransaction() {
    currentDatabase().endTransaction();
  }

  @NonNull
  private SQLiteDatabase currentDatabase() {
    SQLiteDatabase opening = openingDatabase;
    // Reads the field once so the null check and the returned value agree.
    return opening == null ? writableDatabase : opening;
  }

  private static void putValues(@NonNull final DBInsert dbInsert, @NonNull final ContentValues contentValues) {
    // Maps are copied in a fixed order, so a key present in two maps keeps the later value: a
    // string entry overrides a long of the same name.
    for (Entry<String, Boolean> bool : dbInsert.booleans.entrySet()) {
      contentValues.put(bool.getKey(), bool.getValue());
    }

    for (Entry<String, Double> value : dbInsert.doubles.entrySet()) {
      contentValues.put(value.getKey(), value.getValue());
    }

    for (Entry<String, Integer> value : dbInsert.integers.entrySet()) {
      contentValues.put(value.getKey(), value.getValue());
    }

    for (Entry<String, Float> value : dbInsert.floats.entrySet()) {
      contentValues.put(value.getKey(), value.getValue());
    }

    for (Entry<String, Long> value : dbInsert.longs.entrySet()) {
      contentValues.put(value.getKey(), value.getValue());
    }

    for (Entry<String, String> string : dbInsert.strings.entrySet()) {
      contentValues.put(string.getKey(), string.getValue());
    }
  }

  /**
   * {@link DBResult} implementation using a {@link Cursor}
   */
  static final class CursorResult extends DBResult {

    private final Cursor cursor;

    /**
     * Builds the implementation.
     *
     * @param query   The query to finally execute. Can't be null.
     * @param args    The values bound to the query's '?', in order, or null.
     * @param columns Expected columns from the query.
     */
    CursorResult(
      @NonNull final SQLiteDatabase database,
      @NonNull final String query,
      @Nullable final String[] args,
      @NonNull final DataType... columns
    ) {
      super(columns);
      // The query runs here; the cursor stays open until close(), which the caller must call.
      cursor = database.rawQuery(query, args);
    }

    @Override
    public final void close() {
      cursor.close();
    }

    @Override
    public final boolean moveToNextInternal() {
      // Returns false once the cursor moves past the last row.
      return cursor.moveToNext();
    }

    @Override
    @Nullable
    public final BigDecimal grabNumber(final int column) {
      // Checked first so a SQL NULL gives null rather than a number.
      if (cursor.isNull(column)) return null;
      final double value = cursor.getDouble(column);
      // A whole number keeps scale 0, so a stored zero price still equals BigDecimal.ZERO; any
      // other takes the shortest decimal form of the double, e.g. 0.1 stays 0.1.
      return value == Math.rint(value) ? new BigDecimal(value) : BigDecimal.valueOf(value);
    }

    @Override
    @Nullable
    public final Long grabLong(final int column) {
      return cursor.isNull(column) ? null : cursor.getLong(column);
    }

    @Override
    @Nullable
    public final Boolean grabBoolean(final int column) {
      // Any value above zero is true: 1 or 5 give true, 0 and -1 give false, and SQL NULL gives
      // null.
      return cursor.isNull(column) ? null : cursor.getLong(column) > 0;
    }

    @Override
    @Nullable
    public final String grabString(final int column) {
      return cursor.getString(column);
    }
  }
}
