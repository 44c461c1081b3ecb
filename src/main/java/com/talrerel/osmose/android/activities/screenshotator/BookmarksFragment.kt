/*
 * Shows the user's bookmarked furniture in a grid, either inside a drawer or as a normal screen,
 * and passes item actions on to controllers and helpers. onAttach looks up the BookmarksController
 * for the opening mode, onCreate builds the adapter, and onCreateView inflates the layout and
 * wires the recycler, empty view and catalog button to that adapter. refreshContent reloads only
 * when BOOKMARKS is among the refreshables: it reads the stored bookmark ids, turns them into
 * Furniture through IdsToFurnitures, collects adapter items on the main thread and hands the full
 * list to the adapter when the stream completes. Failures from every action are wrapped by
 * ErrorBuilder and passed to baseController.setItem.
 */
package com.talrerel.osmose.android.activities.screenshotator

import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.BaseActivity.HomeBehavior
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode.DRAWER
import com.talrerel.osmose.android.adapters.CategoryChildrenAdapter as CategoryChildAdapter
import com.talrerel.osmose.android.adapters.CategoryChildrenAdapter.CategoryChildItem
import com.talrerel.osmose.android.interfaces.controllers.BookmarksController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey.BOOKMARKS_IN_ACTIVITY
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey.BOOKMARKS_IN_DRAWER
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem
import com.talrerel.osmose.android.util.ConfigurationHelper
import com.talrerel.osmose.android.util.UrlOpener
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.BookmarksHelper.updateBookmark
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.app.modules.ControllerApp.Refreshable
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.common.ErrorHandler
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.ServerCapture
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.tools.interfaces.Action1
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class BookmarksFragment : BaseFragmentKt<BookmarksFragment.BookmarkView>(), CategoryChildAdapter.CategoryChildListListener {
    private var controller: BookmarksController? = null
    private var mAdapter: CategoryChildAdapter? = null

    override fun createViewInternal(root: View): BookmarkView = BookmarkView(root)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The controller key follows the opening mode: DRAWER selects BOOKMARKS_IN_DRAWER, and any
        // other mode selects BOOKMARKS_IN_ACTIVITY.
        controller = (if (openingMode == DRAWER) BOOKMARKS_IN_DRAWER else BOOKMARKS_IN_ACTIVITY)
            .let { baseController.controllerFor(it) } as BookmarksController
        if (controller == null) {
            throw ClassCastException("${activity!!.localClassName} must implement BookmarksController")
        }
        // setListener runs only while isAttached is false, so the opening mode is handed to a
        // controller that is not attached yet and is not set again on one that already is.
        if (!controller!!.isAttached) {
            controller!!.setListener(openingMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built in onCreate, which runs before onCreateView, so it already exists
        // when the grid builder below receives it.
        mAdapter = CategoryChildAdapter(this, baseController as ErrorHandler, null, PhotoStyle.FIT_CENTER, false)
        mAdapter!!.setListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_bookmarks_normal, container, false)
        initView(view, savedInstanceState)
        // Drawer and normal modes read their column counts from separate integer resources.
        val columns = resources.getInteger(
            if (openingMode == DRAWER) R.integer.bookmarks_recyclers_indrawer_columns
            else R.integer.bookmarks_recyclers_columns
        )
        withViewOrSkip {
            recycler.setHasFixedSize(true)
            browseCatalogButton.text = requireContext().getFlavorString(R.string.catalog)
            browseCatalogButton.setOnClickListener {
                CatalogActivity.start(activity!! as Activity, NavigationItem.createStartDisplay(this.context))
            }
            // The grid takes its span count from the columns value above and gets item spacing
            // from a dimension resource; emptyView is registered with the builder so the empty
            // layout, including the catalog button, is tied to this recycler.
            addRecyclerBuilder(
                RecyclerBuilder.createGrid(recycler, mAdapter!!, 1)
                    .setSpanCount(columns)
                    .addDecoration(this.resources.getDimensionPixelOffset(R.dimen.categorychild_recyclers_itemsmargin))
                    .setEmptyView(emptyView)
            )
            // Only drawer mode sets its own title and a back home behavior.
            if (openingMode == DRAWER) {
                setTitle(getString(R.string.favorite))
                setHomeBehavior(HomeBehavior.BACK)
            }
        }
        return view
    }

    override fun onDetach() {
        // The controller is dropped on detach and looked up again on the next onAttach.
        controller = null
        super.onDetach()
    }

    override fun onCategoryUrlClicked(urlToOpen: String) {}
    override fun onFurnitureClicked(item: CategoryChildItem, furniture: Furniture, position: Int): Boolean {
        controller!!.openFurniture(furniture)
        return false
    }

    override fun onFurnitureLongClicked(item: CategoryChildItem, furniture: Furniture, position: Int) = Unit


    override fun onFurnitureAddToCartClicked(item: CategoryChildItem, furniture: Furniture) {
        val activity = activity as BaseActivity
        val onError = { throwable: Throwable ->
            baseController.setItem(ErrorBuilder.Builder.fromThrowable(throwable).error)
        }
        // The cart helper receives only the furniture id; any error becomes an error item on the
        // base controller.
        ConfigurationHelper.addFurnitureToCart(activity, subscriptions, furniture.id(), null, onError)
    }

    override fun onFurnitureBookmarkClicked(item: CategoryChildItem, furniture: Furniture, position: Int) {
        // On success the base controller is asked to apply BOOKMARKS filters; on failure the error
        // item also carries the furniture concerned.
        updateBookmark(furniture, subscriptions, Action1 {
            baseController.applyFilters(Refreshable.BOOKMARKS)
        }, Consumer { throwable: Throwable ->
            val error = ErrorBuilder.Builder.fromThrowable(throwable)
                .with(furniture)
                .error
            baseController.setItem(error)
        })
    }

    override fun onFurnitureVisualizeClicked(item: CategoryChildItem, furniture: Furniture, position: Int) {
        val activity = activity!!
        val onError = { throwable: Throwable ->
            baseController.setItem(ErrorBuilder.Builder.fromThrowable(throwable).with(furniture).error)
        }
        ConfigurationHelper.openFurnitureIn3D(activity, subscriptions, furniture.id(), null, onError)
    }

    override fun onFurnitureWebClicked(item: CategoryChildItem, furniture: Furniture) {
        // The page is opened only when the furniture reports a URL, so get() is called only when
        // hasUrl() is true.
        if (furniture.hasUrl()) {
            UrlOpener.openUrl(activity!!, furniture.url().get())
        }
    }

    override fun onServerCaptureVisualizeClicked(item: CategoryChildItem, serverCapture: ServerCapture) {}
    override fun refreshContent(vararg refreshables: Refreshable) {
        if (BaseActivity.shouldRefresh(Refreshable.BOOKMARKS, *refreshables)) {
            // toList gathers the stored ids into one list that is emitted once, and flatMap
            // expands it into a stream of Furniture; for stored ids 3 and 7, getFurnitures
            // receives [3, 7] in a single call.
            val furnitures = BookmarkService.getInstance().bookmarkStorage().getBookmarks().toList().toFlowable().flatMap(IdsToFurnitures)
            // Each refresh starts a new list, which is filled one item per emitted furniture.
            val items: MutableList<CategoryChildItem> = ArrayList()
            subscriptions
                .replace(BookmarksSubscriptions.DATA) {
                    furnitures.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer { furniture -> items.add(mAdapter!!.createItem(furniture)) },
                            Consumer { throwable ->
                                baseController.setItem(
                                    ErrorBuilder.Builder.fromThrowable(throwable)
                                        .withMessage(getString(R.string.error_generic))
                                        .error
                                )
                            },
                            Action {
                                // The adapter receives the whole list only after completion; in
                                // normal mode two bookmarks give three items, and no bookmarks
                                // give an empty list with no footer.
                                mAdapter!!.notifyAllItemsChanged()
                                // In normal mode a non-empty bookmark list gets one extra trailing item
                                if (!items.isEmpty() && openingMode == FragmentOpeningMode.NORMAL) {
                                    items.add(mAdapter!!.createFooterItem(baseController.count))
                                }
                                mAdapter!!.updateItems(items)
                            })
                }
        }
    }

    /**
     * Holds lazily found views, so each lookup runs on first access and the result is reused; the
     * catalog button is searched inside emptyView, not the whole root.
     */
    class BookmarkView(root: View) : FragmentViewContent(root) {
        public override fun bindViews(savedState: Bundle?) = Unit
        internal val recycler by lazy { root.findViewById<RecyclerView>(R.id.fragment_bookmarks_recycler) }
        internal val emptyView by lazy {root.findViewById<View>(android.R.id.empty) }
        internal val browseCatalogButton by lazy {
            emptyView.findViewById<TalrerelButton>(R.id.fragment_bookmarks_empty_button)
        }
    }

    /**
     * Maps one list of bookmark ids to a Flowable of their Furniture through the data layer, for
     * use with flatMap.
     */
    private object IdsToFurnitures : Function<List<Long>, Flowable<Furniture>> {
        override fun apply(ids: List<Long>): Flowable<Furniture> = DataLayer.furnitures().getFurnitures(ids)
    }

    companion object {
        /**
         * Stores the opening mode in the arguments bundle through BaseFragment.initializeArgs,
         * with null as the third argument, before the instance is returned.
         */
        fun newInstance(openingMode: FragmentOpeningMode): BookmarksFragment = BookmarksFragment().also {
            val args = Bundle()
            BaseFragment.initializeArgs(args, openingMode, null)
            it.arguments = args
        }
    }

    /**
     * Key used to store and replace the data subscription.
     */
    private enum class BookmarksSubscriptions {
        DATA
    }
}
