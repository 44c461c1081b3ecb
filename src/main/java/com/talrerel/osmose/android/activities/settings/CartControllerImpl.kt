/*
 * Every cart change is run against the local database's cart on a computation thread, and when it
 * completes the rows are rebuilt from the database on the main scheduler. Changes and loads are
 * each subscribed under their own tag through the SubscriptionHelper's replace. Quantity edits
 * change the row in place and are saved without a reload; listeners are told when a load starts
 * and whenever the rows or their values change. The first listener that offers a sender is used to
 * send the cart, and all subscriptions are dropped on unbind.
 */
package com.talrerel.osmose.android.activities.settings

import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.interfaces.activities.cart.CartListener
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.CartController
import com.talrerel.osmose.android.runtimeObjects.recap.ConfigRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectBottomSeparatorItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectRecapItem
import com.talrerel.osmose.android.runtimeObjects.recap.ProjectTopSeparatorItem
import com.talrerel.osmose.android.runtimeObjects.recap.RecapItem
import com.talrerel.osmose.android.util.AndroidConfigOpener
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.util.Pair2
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/**
 * The cart screen's controller: loads the cart kept by the local database into rows (a project
 * holding several items: its row and separators around its configurations; an item alone in its
 * project on its own), keeps quantity and variant changes, removes rows, empties the cart, opens a row in 3D and
 * sends the cart through the screen's sender.
 */
class CartControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), CartController {
    /**
     * Holds the change and load subscriptions under the tags CHANGE and DATA, together with the
     * opening and update subscriptions; all are dropped on unbind.
     */
    private val subscriptions = SubscriptionHelper()
    private val listeners = ArrayList<CartListener>()
    /**
     * Refilled in place on each load and returned as is by getItems, so callers holding it see
     * later loads in the same list.
     */
    private val rows = ArrayList<RecapItem>()

    override fun init() {
        ready = true
    }

    override fun unbind() {
        subscriptions.unsubscribe()
    }

    override fun getItems(): List<RecapItem> = rows

    /** The cart's total price and total ecotax, as shown; absent when no item shows its price. */
    override fun getSortState(): Pair2<Optional<String>, Optional<String>> {
        val views = configViews()
        // Totals come from configuration rows only; when none of them shows its price, as in an
        // empty cart, both totals are absent.
        if (views.none { it.configuration.displayPrice() }) return Pair2(Optional.absent(), Optional.absent())
        val catalog = DataLayer.catalogs().mainCatalog(false)
        val total = views.fold(BigDecimal.ZERO) { sum, view -> sum.add(view.totalPrice()) }
        val ecotax = views.fold(BigDecimal.ZERO) { sum, view -> sum.add(view.totalEcotax()) }
        // A zero ecotax is left out rather than shown; signum is used because 0.00 and 0 differ
        // under equals.
        return Pair2(
            Optional.of(Model.instance().priceAsStringWithMoneySymbol(catalog, total)),
            if (ecotax.signum() == 0) Optional.absent() else Optional.of(Model.instance().ecotaxAsStringWithMoneySymbol(catalog, ecotax))
        )
    }

    /** Loads the cart again (the screen asks it on each refresh of the cart). */
    override fun showEmpty() = load()

    /** Sends the cart's items through the screen's sender; the cart is loaded again once sent. */
    override fun hideEmpty() {
        // Only the first listener that returns a sender is used; with none, nothing is sent.
        val sender = listeners.firstNotNullOfOrNull { it.linkedSender() } ?: return
        // Of the two callbacks, only the second does anything: it loads the cart again.
        sender.startCartSendProcess(configViews(), {}, { load() })
    }

    override fun setListener(fragmentOpeningMode: BaseFragment.FragmentOpeningMode) {
        this.fragmentOpeningMode = fragmentOpeningMode
    }

    override fun setListener(listener: CartListener) {
        // A listener already in the list is not added twice.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun removeListener(listener: CartListener) {
        listeners.remove(listener)
    }

    /**
     * The item must be a RecapItem, or the cast throws.
     */
    override fun selectItem(item: Any) {
        (item as RecapItem).selected = true
    }

    override fun unselectItem(item: Any) {
        (item as RecapItem).selected = false
    }

    /** Empties the cart, then loads it again. */
    override fun reload() = run(Database.cart().clearCart())

    /**
     * The configuration is removed by its recap view's id, and run then reloads the rows.
     */
    override fun deleteItem(item: ConfigRecapItem, position: Int) =
        run(Database.cart().removeItemsFromCart(listOf(item.recapView.id)))

    override fun deleteItem(item: ProjectRecapItem, position: Int) =
        run(Database.cart().removeProjectFromCart(item.project.id()))

    override fun visualizeItem(item: ConfigRecapItem, position: Int) =
        AndroidConfigOpener.displayConfig(baseActivity, subscriptions, item.recapView.configuration,
            ProjectState.LoadMode.CLEAN_LOAD_CONFIG, { baseActivity.onError(it) })

    override fun visualizeItem(item: ProjectRecapItem, position: Int) =
        ConfiguratorOpener.displayProject(subscriptions, onError, item.project)

    /**
     * Saves the recap view as it is now; on success listeners are told without a reload, and on
     * failure the activity shows the error.
     */
    override fun changeQuantity(item: ConfigRecapItem, position: Int) =
        ServiceLocator.cart().updateItem(subscriptions, Action { notifyChanged() }, onError, item.recapView)

    override fun changeVariant(item: ConfigRecapItem, position: Int) = changeQuantity(item, position)

    override fun onIncrement(item: ConfigRecapItem, position: Int) {
        // The row's quantity changes at once and is then saved.
        item.recapView.quantity += 1
        changeQuantity(item, position)
    }

    /**
     * Each configuration row of the project goes up by one and is saved separately.
     */
    override fun onIncrement(item: ProjectRecapItem, position: Int) =
        projectRows(item.project).forEach { onIncrement(it, position) }

    override fun onDecrement(item: ConfigRecapItem, position: Int) {
        // A quantity of 1 is left as it is and nothing is saved.
        if (item.recapView.quantity > 1) {
            item.recapView.quantity -= 1
            changeQuantity(item, position)
        }
    }

    override fun onDecrement(item: ProjectRecapItem, position: Int) =
        projectRows(item.project).forEach { onDecrement(it, position) }

    override fun onSelect(item: ConfigRecapItem, position: Int) {
        // Only toggles the flag; no listener is told.
        item.selected = !item.selected
    }

    override fun onRemove(item: ConfigRecapItem, position: Int) = deleteItem(item, position)

    /**
     * Reads baseActivity only when an error arrives, so it throws if the controller has been
     * detached by then.
     */
    private val onError = Consumer<Throwable> { baseActivity.onError(ErrorBuilder.fromThrowable(it).error) }

    private fun configViews(): List<ProjectRecapView> = rows.filterIsInstance<ConfigRecapItem>().map { it.recapView }

    /**
     * Projects are compared with equals.
     */
    private fun projectRows(project: Project) = rows.filterIsInstance<ConfigRecapItem>().filter { it.recapView.project() == project }

    /**
     * Iterates over a copy, so a listener can remove itself while it is being told.
     */
    private fun notifyChanged() = listeners.toList().forEach { it.onCartDataChanged() }

    private fun run(change: Completable) {
        // A new change takes the CHANGE tag; when it completes the cart is loaded again, and a
        // failure goes to onError.
        subscriptions.replace(CHANGE) {
            change.subscribeOn(Schedulers.computation())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(Action { load() }, onError)
        }
    }

    private fun load() {
        // Listeners hear that a load has started before the query runs.
        listeners.toList().forEach { it.onLoadingStarted() }
        subscriptions.replace(DATA) {
            Database.cart().items().toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
                .subscribe(Consumer { views ->
                    rows.clear()
                    // Rows are cleared and refilled on the main scheduler, the same thread that
                    // reads them through getItems.
                    rows.addAll(rowsOf(views))
                    notifyChanged()
                }, onError)
        }
    }

    private fun rowsOf(views: List<ProjectRecapView>): List<RecapItem> {
        val result = ArrayList<RecapItem>()
        // groupBy keeps the order in which each project first appears, and index counts projects,
        // not rows. For example, views A1, B1, A2 give A (A1, A2) at index 0 and B (B1) at index
        // 1.
        views.groupBy { it.project().id() }.values.forEachIndexed { index, projectViews ->
            val project = projectViews.first().project()
            // A project with several configurations gets a top separator, its project row, its
            // configurations and a bottom separator; three views are marked MIDDLE, MIDDLE,
            // BOTTOM.
            if (projectViews.size > 1) {
                result.add(ProjectTopSeparatorItem(project))
                result.add(ProjectRecapItem(project, index, project.name()))
                projectViews.forEachIndexed { i, view ->
                    view.setProjectPosition(if (i == projectViews.size - 1) ProjectRecapView.ProjectRecapItemPosition.BOTTOM
                    else ProjectRecapView.ProjectRecapItemPosition.MIDDLE)
                    result.add(ConfigRecapItem(view))
                }
                result.add(ProjectBottomSeparatorItem(project))
            } else {
                // A single configuration is marked ALONE and gets no project row or separators.
                projectViews.forEach {
                    it.setProjectPosition(ProjectRecapView.ProjectRecapItemPosition.ALONE)
                    result.add(ConfigRecapItem(it))
                }
            }
        }
        return result
    }

    private companion object {
        /**
         * Tags of the load and change subscriptions.
         */
        const val DATA = "CartControllerData"
        const val CHANGE = "CartControllerChange"
    }
}
