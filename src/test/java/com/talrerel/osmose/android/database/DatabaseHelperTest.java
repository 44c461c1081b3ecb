/*
 * Opens a real SQLite database through DatabaseHelper with a small two-table tag schema and checks
 * the query builder, nested transactions, the upgrade path, batched streaming of rows, the
 * single-row download state and decimal reads. Each test calls open, so the schema's onCreate has
 * run before any rows are written. Rows built by tag and link are read back with namesLinkedTo and
 * count, which go through SQLBuilder and close their DBResult.
 */
package com.talrerel.osmose.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.talrerel.osmose.core.cache.factory.DBStateManager;
import com.talrerel.osmose.core.database.DatabaseManager;
import com.talrerel.osmose.core.database.contracts.local.LocalTagsContract;
import com.talrerel.osmose.core.database.utils.DBInsert;
import com.talrerel.osmose.core.database.utils.DBInsertList;
import com.talrerel.osmose.core.database.utils.DBResult;
import com.talrerel.osmose.core.database.utils.DBResult.DataType;
import com.talrerel.osmose.core.database.utils.DBUtils;
import com.talrerel.osmose.core.database.utils.SQLBuilder;
import com.talrerel.osmose.core.datalayer.utils.Batcher;
import com.talrerel.osmose.core.model.objects.server.CurrentDBState;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** The local tag tables, as TagStorage creates them. */
    private static final class TagSchema extends DatabaseManager {
        /**
         * Counts onCreate calls on this instance, so a test can see that the tables were built
         * exactly once, including after an upgrade.
         */
        int creations;

        /**
         * Builds both tag tables with the contract's indexes, then lets DBStateManager add its own
         * table, which the download-state test reads as cache_state.
         */
        @Override
        public void onCreate() {
            creations++;
            database().execSQL("CREATE TABLE local_tag (_id INTEGER PRIMARY KEY, name TEXT NOT NULL, category TEXT NOT NULL)");
            database().execSQL(LocalTagsContract.LocalTagDB.INSTANCE.getSQL_CREATE_INDEX());
            database().execSQL("CREATE TABLE local_tag_link (_id INTEGER PRIMARY KEY, taggable_type TEXT NOT NULL,"
                + " taggable_id INTEGER NOT NULL, tag_id INTEGER NOT NULL)");
            database().execSQL(LocalTagsContract.LocalTagLinkDB.INSTANCE.getSQL_CREATE_INDEX_1());
            DBStateManager.INSTANCE.create(database());
        }

        /**
         * Drops both tables and clears the stored state; the upgrade test expects that onCreate
         * then runs on the same instance and that the old rows are gone.
         */
        @Override
        public boolean onUpgrade(int oldVersion, int newVersion) {
            database().execSQL("DROP TABLE local_tag");
            database().execSQL("DROP TABLE local_tag_link");
            DBStateManager.INSTANCE.clear(database(), true);
            return true;
        }
    }

    /**
     * Gives each tag an explicit _id so links can point at it, and fills the NOT NULL category
     * with a fixed value.
     */
    private static DBInsert tag(long id, String name) {
        DBInsert insert = new DBInsert();
        insert.put("_id", id);
        insert.put("name", name);
        insert.put("category", "customer");
        return insert;
    }

    /**
     * Leaves _id out, so SQLite assigns it through the INTEGER PRIMARY KEY; there is no foreign
     * key, so a link to a tag that does not exist, such as link(13, 9), is stored without error.
     */
    private static DBInsert link(long projectId, long tagId) {
        DBInsert insert = new DBInsert();
        insert.put("taggable_type", "project");
        insert.put("taggable_id", projectId);
        insert.put("tag_id", tagId);
        return insert;
    }

    /**
     * Only the schema is kept, because building the helper prepares the named file at the given
     * version and tests then work through schema.database().
     */
    private static TagSchema open(String name, int version) {
        TagSchema schema = new TagSchema();
        new DatabaseHelper(RuntimeEnvironment.getApplication(), schema, name, version, true);
        return schema;
    }

    /**
     * Joins project links to their tags on tag_id = _id, keeps tags whose name matches every word
     * of text, and returns "taggableId:name" sorted by name; for "oak" that gives "12:100 oak"
     * before "11:100% oak", because a space sorts before a percent sign.
     */
    private static List<String> namesLinkedTo(TagSchema schema, String text) {
        SQLBuilder query = SQLBuilder.create(100)
            .select("local_tag_link", true, "taggable_id")
            .select("local_tag", true, "name")
            .from("local_tag")
            .innerJoin(new SQLBuilder.JoinCondition("local_tag_link", "tag_id", "local_tag", "_id")
                .whereEquals("local_tag_link", "taggable_type", "project"))
            .whereOr(SQLBuilder.WhereCondition.whereAnd().whereLikeWithSplit("local_tag", "name", text))
            .orderBy("local_tag", "name", SQLBuilder.OrderBy.ASC);
        List<String> names = new ArrayList<>();
        try (DBResult result = schema.database().query(query, DataType.LONG, DataType.STRING)) {
            while (result.moveToNext()) {
                names.add(result.asLongOrZero(0) + ":" + result.asStringOrNull(1));
            }
        }
        return names;
    }

    /**
     * A COUNT with no grouping always yields exactly one row, so the result of moveToNext is not
     * checked.
     */
    private static long count(TagSchema schema, String table) {
        try (DBResult result = schema.database().query(
            SQLBuilder.create(40).selectCount(table, "_id", false).from(table), DataType.LONG)) {
            result.moveToNext();
            return result.asLongOrZero(0);
        }
    }

    @Test
    public void tagsWrittenInATransactionAreReadBackThroughTheBuilder() {
        TagSchema schema = open("tags.db", 1);
        assertEquals(1, schema.creations);
        schema.executeInTransaction(() -> {
            // One insert call writes both tables: three tags and four project links, the last of
            // which points at tag 9, which is never inserted.
            schema.database().insert(ImmutableList.of(
                new DBInsertList("local_tag", Arrays.asList(tag(1, "O'Brien & Sons"), tag(2, "100% oak"), tag(3, "100 oak"))),
                new DBInsertList("local_tag_link", Arrays.asList(link(10, 1), link(11, 2), link(12, 3), link(13, 9)))));
            return Unit.INSTANCE;
        });

        // Words match in any order; quotes and LIKE wildcards in the text match only themselves.
        assertEquals(Arrays.asList("10:O'Brien & Sons"), namesLinkedTo(schema, "sons o'brien"));
        // If % acted as a wildcard, "100%" would also match "100 oak"; here only the literal
        // percent sign matches.
        assertEquals(Arrays.asList("11:100% oak"), namesLinkedTo(schema, "100%"));
        assertEquals(Arrays.asList("12:100 oak", "11:100% oak"), namesLinkedTo(schema, "oak"));

        // The link to the missing tag 9 is the only one the outer join leaves without a tag.
        DBUtils.INSTANCE.deleteFromRequest(schema.database(), "local_tag_link", SQLBuilder.create(100)
            .select("local_tag_link", true, "_id")
            .from("local_tag_link")
            .leftOuterJoin(new SQLBuilder.JoinCondition("local_tag", "_id", "local_tag_link", "tag_id"))
            .whereLong("local_tag", "_id", null));
        // Of the four links only link(13, 9) finds no tag, so the null check on the joined
        // local_tag._id deletes just that row, leaving 3.
        assertEquals(3, count(schema, "local_tag_link"));
    }

    @Test
    public void aFailedNestedActionRollsBackTheWholeTransaction() {
        TagSchema schema = open("tags.db", 1);
        // The outer action writes tag 1, then a nested transaction writes the same _id, which
        // breaks the primary key.
        schema.executeInTransaction(() -> {
            schema.database().insert("local_tag", tag(1, "kept only if all succeed"));
            try {
                schema.executeInTransaction(() -> {
                    schema.database().insert("local_tag", tag(1, "duplicate id"));
                    return Unit.INSTANCE;
                });
                fail("the duplicate id must throw");
            } catch (RuntimeException expected) {
                // the outer action goes on
            }
            return Unit.INSTANCE;
        });
        // The outer action caught the failure and returned normally, yet its own insert is gone
        // too: the nested failure rolled back the one shared transaction.
        assertEquals(0, count(schema, "local_tag"));

        try {
            schema.executeInTransaction(() -> {
                schema.database().insert("local_tag", tag(2, "written before the failure"));
                throw new IllegalStateException("action failed");
            });
            fail("the action's exception must reach the caller");
        } catch (IllegalStateException expected) {
            // the transaction was ended, so the next one starts cleanly
        }
        schema.executeInTransaction(() -> {
            schema.database().insert("local_tag", tag(3, "committed"));
            return Unit.INSTANCE;
        });
        // Only tag 3 remains: tag 2 went with the failed action, and this later transaction could
        // still start and commit.
        assertEquals(1, count(schema, "local_tag"));
    }

    @Test
    public void anUpgradeThatDropsTheTablesRebuildsThem() {
        TagSchema first = open("upgraded.db", 1);
        first.database().insert("local_tag", tag(1, "old"));

        // The new instance counts one onCreate and the row written at version 1 is gone, so the
        // tables were dropped and rebuilt rather than kept.
        TagSchema upgraded = open("upgraded.db", 2);
        assertEquals(1, upgraded.creations);
        assertEquals(0, count(upgraded, "local_tag"));
    }

    @Test
    public void rowsAreHandedOnInBatchesUntilTheSubscriberLeaves() {
        TagSchema schema = open("tags.db", 1);
        schema.database().insert(ImmutableList.of(new DBInsertList("local_tag",
            Arrays.asList(tag(1, "a"), tag(2, "b"), tag(3, "c"), tag(4, "d"), tag(5, "e"), tag(6, "f"), tag(7, "g")))));
        List<List<String>> batches = new ArrayList<>();
        Batcher<String> batcher = Batcher.Companion.createBatcher(2);

        // The query is opened inside the emitter, so the cursor lives only as long as this
        // subscription; take(2) cancels it after the second name, and the assertions below expect
        // reading to stop then.
        List<String> emitted = Flowable.<String>create(emitter -> {
            try (DBResult result = schema.database().query(SQLBuilder.create(50).select("local_tag", false, "name")
                .from("local_tag").orderBy("local_tag", "_id", SQLBuilder.OrderBy.ASC), DataType.STRING)) {
                // The extra action records each batch before the adding condition filters it,
                // which is why "b" shows up in the recorded batches but not among the emitted
                // names.
                batcher.setDataResult(result)
                    .setExtractor(row -> row.asStringOrNull(0))
                    .setAddingCondition(name -> !name.equals("b"))
                    .setExtraAction(batch -> batches.add(new ArrayList<>(batch)))
                    .setSubscriber(emitter)
                    .batch();
            }
            emitter.onComplete();
        }, BackpressureStrategy.BUFFER).take(2).toList().blockingGet();

        // "b" is filtered out; the row read when the second name went out is flushed as the last
        // batch, and "f" and "g" are never read.
        assertEquals(Arrays.asList("a", "c"), emitted);
        assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d"), Arrays.asList("e")), batches);
    }

    @Test
    public void theDownloadStateIsKeptInASingleRow() {
        TagSchema schema = open("tags.db", 1);
        DBStateManager.INSTANCE.setDownloadSizes(schema.database(), 10, 20);
        CurrentDBState state = DBStateManager.INSTANCE.currentDbState(schema.database());
        assertEquals(10, state.lastJsonSize);
        assertEquals(20, state.lastEstimatedDocumentSize);
        // Storing sizes does not mark the API download as finished.
        assertFalse(state.isApiDownloadFinished);

        // The second write updates the row it finds instead of adding one.
        DBStateManager.INSTANCE.setDownloadSizes(schema.database(), 30, 40);
        assertEquals(1, count(schema, "cache_state"));
        try (DBResult row = schema.database().query(SQLBuilder.create(50)
            .select("cache_state", false, "last_json_size", "last_estimated_document_size").from("cache_state"),
            DataType.LONG, DataType.LONG)) {
            row.moveToNext();
            assertEquals(30, row.asLongOrZero(0));
            assertEquals(40, row.asLongOrZero(1));
        }
        // currentDbState reads the same updated row, so it reports 30 rather than 10.
        assertEquals(30, DBStateManager.INSTANCE.currentDbState(schema.database()).lastJsonSize);
    }

    @Test
    public void storedPricesReadBackAsTheirDecimalsAndAZeroPriceAsZero() {
        TagSchema schema = open("prices.db", 1);
        // The table is added straight on the open database, outside the schema's onCreate, with a
        // REAL price column.
        schema.database().execSQL("CREATE TABLE shade (_id INTEGER PRIMARY KEY, price REAL)");
        for (double price : new double[] {12.99, 0}) {
            DBInsert insert = new DBInsert();
            insert.put("price", price);
            schema.database().insert("shade", insert);
        }
        List<BigDecimal> prices = new ArrayList<>();
        try (DBResult result = schema.database().query(SQLBuilder.create(50).select("shade", false, "price")
            .from("shade").orderBy("shade", "_id", SQLBuilder.OrderBy.ASC), DataType.BIG_DECIMAL)) {
            while (result.moveToNext()) {
                prices.add(result.asBigDecimalOrZero(0));
            }
        }
        // BigDecimal equality compares scale, so 12.99 must come back at scale 2, not as the long
        // binary expansion of the double, and the zero price must equal BigDecimal.ZERO, not 0.0.
        assertEquals(Arrays.asList(new BigDecimal("12.99"), BigDecimal.ZERO), prices);
    }
}
