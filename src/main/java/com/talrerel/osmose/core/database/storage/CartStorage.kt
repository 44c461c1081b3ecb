/*
 * Stores cart rows, each tying a furniture configuration and a quantity to the project it belongs
 * to, along with a similarity hashcode. The public methods hand back Rx Completables or Flowables,
 * and the real work happens in small Action and FlowableOnSubscribe classes when those are
 * subscribed. clearCart and removeProjectFromCart first collect cart ids, then both hand them to
 * removeItemsFromCart, which deletes the rows and then drops hidden projects left without cart
 * rows. items() rebuilds ProjectRecapView objects by loading projects through DataLayer and
 * caching them for one subscription, while cart row writes run inside executeInTransaction.
 */
package com.talrerel.osmose.core.database.storage

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.utils.DBInsert
import com.talrerel.osmose.core.database.utils.DBInsertList
import com.talrerel.osmose.core.database.utils.DBResult
import com.talrerel.osmose.core.database.utils.DBUtils
import com.talrerel.osmose.core.database.utils.SQLBuilder
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

internal class CartStorage internal constructor(storageManager: StorageManager) : BaseStorage(storageManager, null) {
    override fun create() {
        // Both foreign keys cascade, so deleting a furniture_configuration or project row also
        // deletes its cart rows wherever the database enforces foreign keys.
        storageManager.database().execSQL(
            "CREATE TABLE cart ("
                + "_id INTEGER PRIMARY KEY,"
                + "similarity_hashcode INTEGER,"
                + "configuration_id INTEGER,"
                + "quantity INTEGER,"
                + "linked_project INTEGER,"
                + " FOREIGN KEY (configuration_id) REFERENCES furniture_configuration (_id) ON DELETE CASCADE,"
                + " FOREIGN KEY (linked_project) REFERENCES project (_id) ON DELETE CASCADE"
                + " )"
        )

        // These two indexes serve lookups filtered by configuration_id or similarity_hashcode; _id
        // needs none because it is the primary key.
        storageManager.database().execSQL("CREATE INDEX cart_configuration_id_idx ON cart(configuration_id ASC)")
        storageManager.database().execSQL("CREATE INDEX cart_similarity_hashcode_idx ON cart(similarity_hashcode ASC)")
    }

    override fun empty() {
        DBUtils.emptyTable(storageManager.database(), "cart", true)
    }

    /**
     * Removes every item from the cart
     * @return An observable that does not return a value.
     */
    fun clearCart(): Completable {
        // The ids are queried when clearCart is called, not when the Completable is subscribed.
        // Rows added in between are not removed.
        val ids = ArrayList<Long>()
        storageManager.database().query(
            SQLBuilder.create(30).select("cart", true, "_id").from("cart"),
            DBResult.DataType.LONG
        ).use { res -> while (res.moveToNext()) ids.add(res.asLongOrZero(0)) }
        // The returned Completable runs its deletion on the computation scheduler, but the id list
        // it receives is already fixed here.
        return removeItemsFromCart(ids)
    }

    /**
     * Removes a list of configurations from the cart
     * @param cartItemIds List of cart item Ids to remove
     * @return An observable that does not return a value.
     */
    fun removeItemsFromCart(
        cartItemIds: List<Long>
    ): Completable =
        Completable.fromAction(CartItemsDeleter(this, cartItemIds))
            .subscribeOn(Schedulers.computation())

    /**
     * Removes every item linked to the given project from the cart
     * @param projectId Id of the project whose items are removed
     * @return An observable that does not return a value.
     */
    fun removeProjectFromCart(projectId: Long?): Completable =
        Flowable.create(CartProjectIdsSubscriber(this, projectId), BackpressureStrategy.BUFFER)
            .flatMapCompletable(CartItemsMapper(this))

    /**
     * Saves the items of each project into the cart
     * @return An observable that does not return a value.
     */
    fun create(
        cartItems: List<RecapViewsByProject>,
        existingProject: Optional<Project>,
        createEditableCopy: Boolean
    ): Completable =
        Completable.fromAction(CartItemsSaver(this, cartItems, existingProject, createEditableCopy))

    /**
     * Updates the quantity, similarity hashcode and variant of a cart item
     * @return An observable that does not return a value.
     */
    fun update(item: ProjectRecapView): Completable =
        Completable.fromAction(CartItemInserter(this, item))

    /**
     * Returns an object that enables to subscribe on the current cart content.
     */
    fun items(): Flowable<ProjectRecapView> =
        Flowable.create(CartItemSubscriber(this), BackpressureStrategy.BUFFER)

    /**
     * Runs when the Completable from removeItemsFromCart is subscribed, on the computation
     * scheduler. It deletes the given cart rows and then deletes projects that were linked to
     * them, are neither visible nor the hidden main project, and no longer have any cart row.
     */
    private class CartItemsDeleter(
        private val cartStorage: CartStorage,
        private val cartItemIds: List<Long>
    ) : Action {
        override fun run() {
            // Linked project ids must be read before the delete below, because the rows holding
            // them are gone afterwards; a null linked_project is read as 0 by asLongOrZero.
            val linkedProjects = Lists.newLinkedList<Long>()
            val database = cartStorage.storageManager.database()
            database.query(
                SQLBuilder
                    .create(50)
                    .select("cart", true, "linked_project")
                    .from("cart")
                    .whereIn("cart", "_id", cartItemIds),
                DBResult.DataType.LONG
            ).use { res -> while (res.moveToNext()) {
                linkedProjects.add(res.asLongOrZero(0))
            } }
            // Only the cart delete runs inside the transaction; the project query and project
            // deletion below happen after it has finished.
            cartStorage.executeInTransaction {
                cartStorage.storageManager.database().delete("cart", SQLBuilder.simpleIn("cart", "_id", cartItemIds))
            }
            // Hidden projects that no cart item links to anymore are deleted
            val projectsToDelete = Lists.newLinkedList<Long>()
            // The correlated NOT EXISTS keeps any project still referenced by a remaining cart
            // row. Example: items 1 and 2 both link to hidden project 7, and removing only item 1
            // leaves item 2 pointing at 7, so 7 is not selected.
            val query = SQLBuilder.create(50)
                .select("project", true, "_id")
                .from("project").whereIn("project", "_id", linkedProjects)
                .whereBoolean("project", "is_visible", false)
                .whereBoolean("project", "is_hidden_main_project", false)
            cartStorage.storageManager.database().query(query.whereNotExists(
                SQLBuilder.create(30).select("cart", false, "_id")
                    .from("cart").whereColumnEquals("cart", "linked_project", "project", "_id")
            ), DBResult.DataType.LONG).use { res ->
                while (res.moveToNext()) projectsToDelete.add(res.asLongOrZero(0))
            }
            // Project deletion happens synchronously on the current thread, after the cart rows
            // are already gone.
            DataLayer.projects().deleteProjectsNow(projectsToDelete)
        }
    }

    companion object {
        /**
         * The five data types follow the CREATE TABLE column order (_id, similarity_hashcode,
         * configuration_id, quantity, linked_project), which extractCartItem reads by index 0, 2,
         * 3 and 4.
         */
        private fun databaseResultFor(cartStorage: CartStorage): DBResult {
            val sql = SQLBuilder.create(50).select("cart", false).from("cart")
            return cartStorage.storageManager.database().query(
                sql,
                DBResult.DataType.LONG,
                DBResult.DataType.INT,
                DBResult.DataType.LONG,
                DBResult.DataType.INT,
                DBResult.DataType.LONG
            )
        }

        /**
         * Converts a SQL Item into a ProjectRecapView instance.
         * @param content The db result to convert into a ProjectRecapView
         * @param cachedProjects Projects already loaded, by id
         * @return The cart item, absent when its project or configuration can't be found.
         */
        private fun extractCartItem(
            cartStorage: CartStorage, content: DBResult, cachedProjects: MutableMap<Long, Project>
        ): Optional<ProjectRecapView> {
            var cartItem: Optional<ProjectRecapView> = Optional.absent<ProjectRecapView>()
            val project: Optional<Project>
            // Index 4 is linked_project; a null value becomes 0 and is then looked up like any
            // other id.
            val projectId = content.asLongOrZero(4)
            // A cache hit avoids a getProjectNow call for every row of the same project. Projects
            // that are not found are never cached, so each of their rows repeats the lookup.
            if (cachedProjects.containsKey(projectId)) {
                project = Optional.of(cachedProjects[projectId]!!)
            } else {
                project = Optional
                    .fromNullable(DataLayer.projects().getProjectNow(content.asLongOrZero(4)))
                if (project.isPresent) cachedProjects.put(projectId, project.get())
            }
            if (project.isPresent) {
                // The configuration is looked up by configuration_id (index 2) inside the loaded
                // project. If it is missing, the row yields absent and the caller skips it.
                val configuration = project.get()
                    .getConfigurationByDBId(content.asLongOrZero(2))
                if (configuration.isPresent) {
                    cartItem = Optional.of(
                        ProjectRecapView.classicUsage(configuration.get(), project.get())
                    )
                    // The id and quantity come from the row. The stored similarity_hashcode at
                    // index 1 is not read back.
                    cartItem.get().id = content.asLongOrZero(0)
                    cartItem.get().setQuantity(content.asIntOrZero(3))
                }
            }
            return cartItem
        }

        /**
         * Used by removeProjectFromCart: it emits one list holding every cart id linked to
         * projectId, then completes, and flatMapCompletable turns that list into
         * removeItemsFromCart. No subscribeOn is applied, so this query runs on the subscribing
         * thread.
         */
        internal class CartProjectIdsSubscriber(
            private val cartStorage: CartStorage,
            private val projectId: Long?
        ) : FlowableOnSubscribe<List<Long>> {
            override fun subscribe(emitter: FlowableEmitter<List<Long>>) {
                val result = Lists.newLinkedList<Long>()
                // The query sits outside the try, so a failure here is thrown out of subscribe
                // rather than reaching the onError call below; Flowable.create then delivers it to
                // the subscriber.
                val cartItems: DBResult = cartStorage.storageManager.database().query(
                    SQLBuilder.create(50).select("cart", true, "_id").from("cart")
                        .whereLong("cart", "linked_project", projectId),
                    DBResult.DataType.LONG
                )
                try {
                    while (cartItems.moveToNext()) {
                        result.add(cartItems.asLongOrZero(0))
                    }
                    // If the subscriber has already cancelled, nothing is emitted and the cursor
                    // is still closed in finally.
                    if (!emitter.isCancelled) {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                } finally {
                    cartItems.close()
                }
            }
        }

        private class CartItemsMapper(private val cartStorage: CartStorage) :
            Function<List<Long>, Completable> {
            override fun apply(toRemove: List<Long>): Completable {
                // Each emitted list becomes a Completable that performs its deletion on the
                // computation scheduler.
                return cartStorage.removeItemsFromCart(toRemove)
            }
        }

        /**
         * Only updates existing rows: the cart row matched by item.id and, when relevant, the
         * linked furniture_configuration row. If item.id matches no row, nothing changes.
         */
        private class CartItemInserter(
            private val cartStorage: CartStorage,
            private val item: ProjectRecapView
        ) : Action {
            override fun run() {
                cartStorage.executeInTransaction {
                    val insert = DBInsert()
                    val inserts = ArrayList<DBInsert>(1)
                    val batch = ArrayList<DBInsertList>(1)
                    // similarity_hashcode is recomputed from item.hashCode() on every update, so
                    // it follows the item's state at that moment.
                    insert.put("similarity_hashcode", item.hashCode())
                    insert.put("quantity", item.quantity)
                    inserts.add(insert)
                    batch.add(DBInsertList("cart", inserts))
                    val database = cartStorage.storageManager.database()
                    database.update(batch, SQLBuilder.simpleCondition("cart", "_id", item.id))

                    val furniture = item.configuration.furniture()
                    // variant_id is written only for furniture with multiple variants, and an
                    // absent current variant writes null. Both updates share one transaction, so
                    // they are applied together.
                    if (furniture.hasMultipleVariants()) {
                        val variantInsert = DBInsert()
                        val variantInserts = ArrayList<DBInsert>(1)
                        val variantBatch = ArrayList<DBInsertList>(1)
                        val optional = furniture.currentVariant()
                        variantInsert.put(
                            "variant_id",
                            if (optional.isPresent) furniture.currentVariant().get().id() else null
                        )
                        variantInserts.add(variantInsert)
                        variantBatch.add(DBInsertList("furniture_configuration", variantInserts))
                        cartStorage.storageManager.database().update(
                            variantBatch,
                            SQLBuilder.simpleCondition("furniture_configuration", "_id", item.configuration.id)
                        )
                    }
                }
            }
        }

        /**
         * Runs inside one transaction for all projects. For each project with items, it creates
         * and finishes the project, then batch-inserts one cart row per item and writes the
         * generated ids back into the items.
         */
        internal class CartItemsSaver(
            private val cartStorage: CartStorage,
            private val cartItems: List<RecapViewsByProject>,
            private val existingProject: Optional<Project>,
            private val createEditableCopy: Boolean
        ) : Action {
            override fun run() {
                cartStorage.executeInTransaction {
                    for (itemToSave in cartItems) {
                        val currentProject = itemToSave.project()
                        val items = itemToSave.items()
                        // A project with no items is skipped entirely, so it is neither created
                        // nor finished.
                        if (items.isEmpty()) {
                            continue
                        }
                        // Creation and finishing run before the inserts below, which read
                        // currentProject.id() and the configurations held by currentProject.
                        DataLayer.projects().createProjectNow(currentProject, false)
                        DataLayer.projects().handleProjectFinishNow(
                            currentProject,
                            existingProject,
                            createEditableCopy
                        )
                        val inserts = ArrayList<DBInsert>(items.size)
                        val batch = ArrayList<DBInsertList>(1)
                        for (item in items) {
                            val insert = DBInsert()
                            // The configuration is matched by instance id. get() throws if the
                            // project has no such configuration, which aborts run at that item.
                            val current = currentProject
                                .getConfiguration(item.configuration.instanceId(), true)
                                .get()
                            // The item's configuration takes the database id of the matching
                            // configuration in currentProject, and that id is what the cart row
                            // stores.
                            item.configuration.setId(current.id)

                            insert.put("configuration_id", item.configuration.id)
                            insert.put("similarity_hashcode", item.hashCode())
                            insert.put("quantity", item.quantity)
                            insert.put("linked_project", currentProject.id())
                            inserts.add(insert)
                        }
                        batch.add(DBInsertList("cart", inserts))
                        // The ids are assigned by position, assuming insert returns them in batch
                        // order. Example: items [a, b] receive ids[0] and ids[1] respectively.
                        val ids = cartStorage.storageManager.database().insert(batch)
                        for (i in 0 until items.size) items[i].setId(ids[i])
                    }
                }
            }
        }

        /**
         * Backs items(): it streams every cart row as a ProjectRecapView and silently skips rows
         * whose project or configuration can no longer be found. A new project cache is built for
         * each subscription.
         */
        internal class CartItemSubscriber(
            private val cartStorage: CartStorage
        ) : FlowableOnSubscribe<ProjectRecapView> {
            override fun subscribe(emitter: FlowableEmitter<ProjectRecapView>) {
                val cartItems = databaseResultFor(cartStorage)
                try {
                    val cachedProjects = Maps.newHashMap<Long, Project>()
                    // Cancellation is checked before every row, so a cancelled subscriber stops
                    // the scan early, and onComplete below is then skipped.
                    while (!emitter.isCancelled && cartItems.moveToNext()) {
                        val item = extractCartItem(cartStorage, cartItems, cachedProjects)
                        if (item.isPresent) emitter.onNext(item.get())
                    }
                    if (!emitter.isCancelled) emitter.onComplete()
                } catch (e: Exception) {
                    emitter.onError(e)
                } finally {
                    // The cursor is closed whether the scan completes, fails or is cancelled.
                    cartItems.close()
                }
            }
        }
    }
}
