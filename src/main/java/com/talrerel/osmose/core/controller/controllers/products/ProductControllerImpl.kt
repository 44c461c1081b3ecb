/*
 * Adds or removes bookmarks for furniture ids and reports each change. The storage write runs on
 * the io scheduler. The affected furnitures are then loaded, and one analytics event is sent per
 * furniture. Results are delivered on the main scheduler, and the bookmark listener is then told
 * of the ids. A product search click sends one search analytics event.
 */
package com.talrerel.osmose.core.controller.controllers.products

import com.talrerel.osmose.core.app.modules.AnalyticsApp
import com.talrerel.osmose.core.controller.application.AnalyticsSender
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.controllers.BaseControllerImpl
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.model.enums.furniture.SearchField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures.FurnitureSearch
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class ProductControllerImpl : BaseControllerImpl(), ProductController {

    override fun addToBookmarks(furnitureIds: List<Long>): Completable {
        val dbOperation = BookmarkService.bookmarkStorage()
                .addBookmarks(furnitureIds)

        // Because of andThen, the listener is notified only after the write and all analytics
        // complete; an error in either stops the chain before notification.
        return sendAnalyticsFor(furnitureIds, dbOperation, AnalyticsApp.EventActions.BOOKMARK_ADDED)
                .andThen(bookmarkChangeNotifier(furnitureIds))
    }

    override fun removeFromBookmarks(furnitureIds: List<Long>): Completable {
        val dbOperation = BookmarkService.bookmarkStorage()
                .removeBookmarks(furnitureIds)

        return sendAnalyticsFor(furnitureIds, dbOperation, AnalyticsApp.EventActions.BOOKMARK_REMOVED)
                .andThen(bookmarkChangeNotifier(furnitureIds))
    }

    private fun bookmarkChangeNotifier(furnitureIds: List<Long>): Completable = Completable
            .fromAction {
                // When the controller app is not ready, the change is not announced, yet the
                // Completable still completes normally.
                if (ServiceLocator.controllerApp().isReady) {
                    ServiceLocator.controllerApp().bookmarkListener().onBookmarksChanged(furnitureIds)
                }
            }

    private fun sendAnalyticsFor(
            furnitureIds: List<Long>,
            dbOperation: Completable,
            eventAction: AnalyticsApp.EventActions
    ): Completable {
        // The furnitures are fetched only after the write completes; map is used just for its side
        // effect and ignoreElements drops the results, so only completion or error reaches the
        // caller.
        return dbOperation
                .subscribeOn(Schedulers.io())
                .andThen(DataLayer.furnitures().getFurnitures(furnitureIds)
                        .map { furniture -> AnalyticsSender.sendProductEvent(eventAction, furniture) }
                        .ignoreElements())
                .subscribeOn(Schedulers.io())
                .observeOn(ServiceLocator.controllerApp().mainScheduler)
    }

    /**
     * Sends Analytics on product search.
     *
     * @param searchValues Search values containing the search query (coming from the search field).
     */
    override fun onFurnitureSearchClicked(searchValues: FurnitureSearch) {
        // Takes the first simple-search field with non-blank text, so a query of only spaces sends
        // no event.
        val simpleSearch = searchValues.activatedPredefinedFields()
                .firstOrNull {
                    it.predefined.get() === SearchField.SIMPLE_SEARCH &&
                        it.textMainValue.isPresent && it.textMainValue.get().isNotBlank()
                }

        if (simpleSearch != null) {
            AnalyticsSender.sendSearchEvent(AnalyticsApp.SearchEvents.PRODUCT_SEARCH, simpleSearch.textMainValue.get())
        }
    }

}
