/*
 * Builds the home screen: a slide pager, up to two buttons that open catalog panels, a details
 * popup for a furniture, and an optional search button. onCreateView inflates the layout and
 * creates the pager adapter before HomeViewConfigurer wires the buttons and pager. It then places
 * a catalog fragment in each panel, and refreshContent later fills the slides. Every change to the
 * view goes through runOnView as a small function object. Tapping a point of information stores a
 * FurnitureSubscriber in subscriptions; its consumers write selectedFurniture and, on completion,
 * show the details, whose popup reports back through the ItemPopupListener methods.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.bumptech.glide.Glide
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.background.CatalogFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.HomeSlideAdapterBig
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.listeners.ShortcutListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.popup.ItemPopup
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.database.BookmarkService
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * Acts as the listener both for the details popup and for the shortcuts of the home slides.
 */
class HomeFragment : BaseFragmentKt<HomeFragmentView>(), ItemPopup.ItemPopupListener, ShortcutListener {

    /**
     * Hides the details view in ANIMATE mode, used after a failed furniture load.
     */
    object AnimateHomeViewAction : (HomeFragmentView) -> Unit {
        override fun invoke(homeView: HomeFragmentView) {
            homeView.details.hide(ViewUtils.AnimationMode.ANIMATE)
        }
    }

    /**
     * Invoking it starts the furniture load, observed on the main thread, and returns its
     * Disposable. Each emitted furniture is stored by FurnitureConsumer, an error goes to
     * FurnitureErrorConsumer, and completion runs ReloadFurnitureAction. The error path casts
     * poi.get() to PhotoPointOfInformation, so poi has to be present and of that type, as
     * onPointOfInformationSelected passes it.
     */
    class FurnitureSubscriber(
        val fragment: HomeFragment,
        val furnitures: ArrayList<Long>,
        val poi: Optional<*>
    ) : () -> Disposable {
        /**
         * Inside run, this is the FurnitureConsumer, so the fields need the
         * this@FurnitureSubscriber qualifier.
         */
        override fun invoke() = FurnitureConsumer(this).run {
            DataLayer.furnitures().getFurnitures(this@FurnitureSubscriber.furnitures)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this@run, FurnitureErrorConsumer(this@FurnitureSubscriber), ReloadFurnitureAction(this@FurnitureSubscriber))
        }

        class FurnitureConsumer internal constructor(private val subscriber: FurnitureSubscriber) : Consumer<Furniture> {
            override fun accept(t: Furniture) {
                // Each emission overwrites the previous one, so with several ids the last
                // furniture emitted is the one shown.
                subscriber.fragment.selectedFurniture = Optional.fromNullable(t)
            }
        }

        class FurnitureErrorConsumer internal constructor(private val subscriber: FurnitureSubscriber) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                // Clears the selection, lets the controller drop the pending selection, hides the
                // details, then shows an error message naming both the point of information and
                // its furniture id.
                subscriber.fragment.selectedFurniture = Optional.absent()
                subscriber.fragment.controller!!.unsetNextSelection(Optional.of(subscriber.fragment), Optional.absent())
                subscriber.fragment.runOnView(AnimateHomeViewAction)
                subscriber.fragment.activityPresenter.showText(
                    ErrorBuilder
                        .from(t)
                        .withMessage(
                            "PhotoPOI : ${(subscriber.poi.get() as PhotoPointOfInformation).id}")
                        .withMessage("Furniture : ${(subscriber.poi.get() as PhotoPointOfInformation).furnitureId}")
                        .message)
            }
        }

        class ReloadFurnitureAction internal constructor(private val subscriber: FurnitureSubscriber) : Action {
            override fun run() {
                // Runs only on completion, after every emission has been stored; if nothing was
                // emitted the selection stays absent and nothing is shown.
                subscriber.fragment.loadCurrentFurniture()
            }
        }
    }

    class HomeViewConfigurer
    internal constructor
        (private val fragment: HomeFragment) : (HomeFragmentView) -> Unit {

        // Sizes the two panels, hooks up the dim layer and buttons, attaches the pager adapter and
        // animates the search button in.
        override fun invoke(homeView: HomeFragmentView): Unit {
            val buttons = homeView.buttons
            val controller = fragment.controller!!
            val primaryBinding = controller.data.primary.binding()
            if (buttons.isTablet) {
                // On tablets the primary panel takes the springboard width when it is bound as a
                // springboard and the common panel width otherwise; the secondary panel always
                // takes the common width.
                buttons.primaryView!!.layoutParams.width = buttons.resources.getDimensionPixelOffset(if (primaryBinding === HomeController.ButtonBindingType.SPRINGBOARD) R.dimen.home_containers_width_springboard else R.dimen.home_containers_width)
                buttons.secondaryView!!.layoutParams.width = buttons.resources.getDimensionPixelOffset(R.dimen.home_containers_width)
            } else {
                buttons.primaryView!!.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                buttons.secondaryView!!.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            }
            buttons.dim!!.setOnClickListener(DimClickListener(homeView))
            // Keeps three pages on each side of the current one alive in the pager.
            homeView.pager.offscreenPageLimit = 3
            // pagerAdapter is lateinit, so onCreateView has to create it before this configurer
            // runs.
            homeView.pager.adapter = fragment.pagerAdapter
            val primaryVisible = controller.data.primary.binding() !== HomeController.ButtonBindingType.INVISIBLE
            val secondaryVisible = controller.data.secondary.binding() !== HomeController.ButtonBindingType.INVISIBLE
            // The weight sum is only set in portrait; landscape keeps the layout's own value.
            if (!homeView.isLandscape) {
                // Two weight units when both buttons are shown, one otherwise.
                (buttons.container as LinearLayout).weightSum = if (primaryVisible && secondaryVisible) 2f else 1f
            }

            val primaryButton = buttons.primaryButton!!
            // An INVISIBLE binding leaves the button disabled, GONE and without a click listener.
            primaryButton.isEnabled = primaryVisible
            primaryButton.visibility = if (primaryVisible) View.VISIBLE else View.GONE
            primaryButton.text = controller.data.primary.text
            primaryButton.setOnClickListener(if (primaryVisible) PrimaryClickListener(homeView) else null)

            val secondaryButton = buttons.secondaryButton!!
            secondaryButton.isEnabled = secondaryVisible
            secondaryButton.visibility = if (secondaryVisible) View.VISIBLE else View.GONE
            secondaryButton.text = controller.data.secondary.text
            secondaryButton.setOnClickListener(if (secondaryVisible) SecondaryClickListener(homeView) else null)
            val searchEnabled = homeView.resources.getBoolean(R.bool.enable_home_search_button)
            // The search button starts GONE; when the resource flag enables it, it starts
            // transparent and shifted right at once.
            homeView.searchButton.visibility = View.GONE
            if (searchEnabled) {
                homeView.searchButton.alpha = 0F
                ViewUtils.AnimationBuilder.forView(homeView.searchButton, ViewUtils.AnimationType.TO_THE_RIGHT)
                    .setMode(ViewUtils.AnimationMode.INSTANT)
                    .start()
                // After 800 ms, fades in and slides in from the side over 400 ms.
                ViewUtils.AnimationBuilder.forView(homeView.searchButton, ViewUtils.AnimationType.ALPHA_IN).setDelay(800L).setDuration2(400L).start()
                ViewUtils.AnimationBuilder.forView(homeView.searchButton, ViewUtils.AnimationType.FROM_SIDE_HORIZONTAL).setDelay(800L).setDuration2(400L).setInterpolator(FastOutSlowInInterpolator()).start()
                homeView.searchButton.setOnClickListener(SearchClickListener(this))
            }
        }

        /** The catalog screen, on the search of the main catalog. */
        internal fun openSearch() {
            // Does nothing when the fragment is detached or there is no main catalog.
            val activity = fragment.activity ?: return
            val catalog = DataLayer.catalogs().mainCatalog(false) ?: return
            CatalogActivity.start(
                activity,
                CatalogItem(catalog, BookmarkService.getCompany(catalog), CatalogItem.DisplayMode.SEARCH_RESULTS)
            )
        }
    }

    class SaveStateAction(private val outState: Bundle) : (HomeFragmentView) -> Unit {
        override fun invoke(homeView: HomeFragmentView) {
            homeView.saveState(outState)
        }
    }

    object PagerResetAction : (HomeFragmentView) -> Unit {
        override fun invoke(homeView: HomeFragmentView) {
            homeView.pager.restorePage()
        }
    }

    object FalseSupplier : () -> Boolean {
        override fun invoke(): Boolean = false
    }
    /**
     * With visible true, shows the default background in place of the pager; with false, shows the
     * pager again.
     */
    class BackgroundVisibilityAction
    internal constructor(
        private val visible: Boolean) : (HomeFragmentView) -> Unit {

        override fun invoke(homeView: HomeFragmentView) {
            val background = homeView.defaultBackground
            // Skip when the background already has the requested visibility.
            if (!visible xor (View.GONE != background.visibility)) return
            homeView.pager.visibility = if (this.visible) View.GONE else View.VISIBLE
            background.visibility = if (this.visible) View.VISIBLE else View.GONE
            if (visible) {
                // The drawable is loaded only when the background is being shown.
                background.set(
                    Glide.with(background.context)
                        .load(R.drawable.default_background_home)
                        .apply(HomeFragmentView.GLIDE_OPTIONS)
                )
            }
        }
    }

    class DimClickListener(private val homeView: HomeFragmentView) : View.OnClickListener {
        override fun onClick(v: View) {
            homeView.buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE)
        }
    }

    class PrimaryClickListener(private val homeView: HomeFragmentView) : View.OnClickListener {
        override fun onClick(v: View) {
            homeView.buttons.togglePrimaryView(ViewUtils.AnimationMode.ANIMATE)
        }
    }

    class SecondaryClickListener(private val homeView: HomeFragmentView) : View.OnClickListener {
        override fun onClick(v: View) {
            homeView.buttons.toggleSecondaryView(ViewUtils.AnimationMode.ANIMATE)
        }
    }

    /** Opens the catalog's search. */
    class SearchClickListener(private val configurer: HomeViewConfigurer) : View.OnClickListener {
        override fun onClick(v: View) {
            configurer.openSearch()
        }
    }

    /** The home page's controller, while the fragment is attached. */
    internal val controller: HomeController?
        get() = baseController?.controllerFor(BaseView.ViewKey.HOME) as HomeController?

    internal val activityPresenter: ActivityPresenter
        get() = baseController

    /** The furniture of the point of information last tapped, once loaded. */
    internal var selectedFurniture: Optional<Furniture> = Optional.absent()

    /**
     * Recreated in each onCreateView with the child fragment manager.
     */
    internal lateinit var pagerAdapter: HomeSlideAdapterBig

    override fun createViewInternal(root: View) = HomeFragmentView(root)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Builds the adapter before initView and the configurer, which reads it.
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        pagerAdapter = HomeSlideAdapterBig(childFragmentManager)
        initView(root, savedInstanceState)
        runOnView(HomeViewConfigurer(this))
        showCatalogPanels()
        return root
    }

    /**
     * The catalogs' navigations in the panels the home buttons open: the first catalog (as a
     * springboard where the app uses one) in the primary panel, the second in the secondary one,
     * each shown by the home catalog controller of its panel. A panel restored with the fragment
     * keeps its navigation.
     */
    private fun showCatalogPanels() {
        // No controller, no panels.
        val data = controller?.data ?: return
        val catalogs = DataLayer.catalogs().getCatalogsNow(false)
        val panels = listOf(
            Triple(data.primary, R.id.fragment_home_primary_container, BaseView.ViewKey.CATALOG_IN_HOME_PRIMARY),
            Triple(data.secondary, R.id.fragment_home_secondary_container, BaseView.ViewKey.CATALOG_IN_HOME_SECONDARY))
        // Position 0 is the primary panel and position 1 the secondary one, each paired with the
        // catalog at the same index. With a single catalog, getOrNull(1) is null and the secondary
        // panel stays empty.
        panels.forEachIndexed { position, (button, containerId, viewKey) ->
            val catalog = catalogs.getOrNull(position)
            if (button.binding() === HomeController.ButtonBindingType.INVISIBLE || catalog == null
                || childFragmentManager.findFragmentById(containerId) != null) return@forEachIndexed
            // A springboard panel shows the start display rather than that catalog, but it still
            // needs a catalog at its index.
            val item = if (button.binding() === HomeController.ButtonBindingType.SPRINGBOARD) CatalogItem.createStartDisplay(requireContext())
                else CatalogItem(catalog, BookmarkService.getCompany(catalog), CatalogItem.DisplayMode.DIRECT_CHILDREN)
            // The position and view key passed to the catalog fragment tell it which panel and
            // controller it belongs to.
            childFragmentManager.beginTransaction().replace(containerId, CatalogFragment.newInstance(position, viewKey, item)).commit()
        }
    }

    /** The slides of the home page data; the default background when there are none. */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // The slides come from the home controller; without a controller or data nothing changes.
        val slides = controller?.data?.slides ?: return
        // Compares the slides as sets, so a change of order or a repeated slide alone leaves the
        // adapter as it is. For example, [a, b] against [b, a] does not reset the pager.
        if (pagerAdapter.mSlides.toSet() != slides.toSet()) pagerAdapter.set(slides)
        // An empty slide list shows the default background; otherwise the pager is shown.
        runOnView(BackgroundVisibilityAction(slides.isEmpty()))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view adds its own state after the base fragment has saved its state.
        runOnView(SaveStateAction(outState))
    }

    /** Closes an open panel or the details first. */
    override fun onBackPressed(): Boolean {
        var handled = false
        // The || short-circuits, so the details are hidden only when no panel was closed. Without
        // a view, handled stays false.
        runOnView { handled = it.buttons.hidePrimaryAndSecondaryViews(ViewUtils.AnimationMode.ANIMATE) || it.details.hide(ViewUtils.AnimationMode.ANIMATE) }
        return handled
    }

    /**
     * The action receives the view as the receiver of the base's withViewOrSkip.
     */
    internal fun runOnView(action: (HomeFragmentView) -> Unit) = withViewOrSkip { action(this) }

    /** Loads the furniture of the point of information tapped on a slide, then shows its details. */
    fun onPointOfInformationSelected(poi: PhotoPointOfInformation) {
        // Stored under the furniture key of subscriptions, with the single furniture id of the
        // tapped point.
        subscriptions[FURNITURE_SUBSCRIPTION] = FurnitureSubscriber(this, arrayListOf(poi.furnitureId), Optional.of(poi))
    }

    /** Shows the details of the selected furniture. */
    internal fun loadCurrentFurniture() {
        // With no furniture selected, nothing is shown.
        val furniture = selectedFurniture.orNull() ?: return
        runOnView { it.details.show(this, ItemPopup.FurniturePopupItem(furniture), ViewUtils.AnimationMode.ANIMATE) }
    }

    /** A shortcut of a home page: its category, its furniture's datasheet, or the next slide. */
    override fun onShortcutSelected(shortcut: HomePageShortcut?) {
        val activity = activity ?: return
        // A null shortcut falls into the empty else branch, like any unhandled type.
        when (shortcut?.shortcutType()) {
            // A category shortcut without a category id does nothing. A load error shows its
            // message, or empty text when there is none.
            HomePageShortcut.ShortcutType.CATEGORY -> shortcut.categoryId().orNull()?.let { categoryId ->
                subscriptions[SHORTCUT_SUBSCRIPTION] = CatalogItem.loadFromCategoryId(activity, categoryId)
                    .subscribe({ CatalogActivity.start(activity, it) }, { activityPresenter.showText(ErrorBuilder.from(it).message ?: "") })
            }
            // The shortcut's categoryId value is used as the furniture id. Only the first
            // furniture emitted opens its datasheet, labelled with the home string.
            HomePageShortcut.ShortcutType.FURNITURE ->
                subscriptions[SHORTCUT_SUBSCRIPTION] = DataLayer.furnitures().getFurnitures(listOf(shortcut.categoryId().get()))
                    .firstElement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ CatalogActivity.openDatasheet(activity, it, Optional.of(getString(R.string.home))) },
                        { activityPresenter.showText(ErrorBuilder.from(it).message ?: "") })
            // Moves the pager to its next slide.
            HomePageShortcut.ShortcutType.NEXT_PAGE -> runOnView { it.pager.onNext() }
            else -> {}
        }
    }

    /**
     * Ignores which item failed and shows the generic wrong-link message.
     */
    override fun showError(popupItem: ItemPopup.PopupItem) {
        activityPresenter.showText(getString(R.string.error_wrong_link))
    }

    override fun onVisualizeRequested(popupItem: ItemPopup.PopupItem) {
        // The cast relies on the popup holding a FurniturePopupItem, the only kind
        // loadCurrentFurniture shows.
        val furniture = (popupItem as ItemPopup.FurniturePopupItem).furniture
        CatalogActivity.openDatasheet(requireActivity(), furniture, Optional.of(getString(R.string.home)))
    }

    override fun onCloseRequested() {
        // Clears the selection so loadCurrentFurniture has nothing to show again, then hides the
        // details.
        selectedFurniture = Optional.absent()
        runOnView { it.details.hide(ViewUtils.AnimationMode.ANIMATE) }
    }

    companion object {
        /**
         * Keys in subscriptions: one for the furniture load of a tapped point and one for shortcut
         * loads, so each kind of request has its own slot.
         */
        private const val FURNITURE_SUBSCRIPTION = "HomeFragmentFurniture"
        private const val SHORTCUT_SUBSCRIPTION = "HomeFragmentShortcut"
    }
}
