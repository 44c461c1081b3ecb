/*
 * Shows the project area of the app: it hosts the project child screens in a container, shows a
 * breadcrumb title built from the controller's navigation stack, and offers a collapsible
 * simple-search panel and a bottom bar of icon buttons. onAttach picks an AppProjectController by
 * opening mode and registers this fragment as its listener. onCreateView inflates the layout,
 * wires the bar buttons and pushes a navigation item once the view is ready. Navigation changes
 * come back through onNavigationChanged and updateButtons, which set the title, home behavior,
 * search panel and button visibility. Searching pushes a search-result item and applies the
 * project filters, and sorting goes through a SortDialog whose chosen label is stored as a
 * preference.
 */
package com.talrerel.osmose.android.activities.fragments.projects

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.dialogs.SortDialog
import com.talrerel.osmose.android.interfaces.controllers.AppProjectButtonListener
import com.talrerel.osmose.android.interfaces.controllers.AppProjectController
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.presentation.form.FormMessageListener
import com.talrerel.osmose.android.runtimeObjects.navigation.projects.ProjectNavigationItem
import com.talrerel.osmose.android.util.ProjectSortingConstants
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ProjectHelper
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.TextFormatter
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType
import com.talrerel.osmose.core.model.enums.fields.FieldType
import com.talrerel.osmose.core.model.enums.project.ProjectSorting
import com.talrerel.osmose.core.model.enums.project.SearchField
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectField
import com.talrerel.osmose.core.model.objects.runtime.search.generic.projects.ProjectSearch

class ProjectFragment : BaseFragmentKt<ProjectFragment.ProjectFragmentView>(), AppProjectButtonListener,
    NavigationListener<ProjectNavigationItem>, NavigationButtonsListener<ProjectNavigationItem>, FormMessageListener {
    /**
     * The constant's name is the fragment tag of the sort dialog, so onStart can find the dialog
     * again by that tag, and the constant itself is passed to SortDialog.newInstance.
     */
    private enum class ProjectDialogs {
        SORT;
    }

    /**
     * Set in onAttach and cleared in onDetach; almost every method below dereferences it with !!,
     * so they must only run while the fragment is attached.
     */
    private var controller: AppProjectController? = null

    /**
     * Always false.
     */
    override fun reloadOldState(): Boolean {
        return false
    }

    /**
     * View content of the fragment; it owns the search panel passed in by createViewInternal and
     * the bottom button bar created in bindViews.
     */
    inner class ProjectFragmentView internal constructor(root: View, internal val search: ProjectSearchView) :
        FragmentViewContent(root) {
        /**
         * Assigned only at the end of bindViews, so setButtonDisplayed and button throw
         * UninitializedPropertyAccessException if called earlier.
         */
        private lateinit var bottomButtons: BaseNavigationController.ButtonBarManager

        override fun bindViews(savedState: Bundle?) {
            // Drawer mode is passed to the search panel below and is later used to pick which back
            // handler the child screen gets.
            val isDrawer: Boolean =
                (openingMode == BaseFragment.FragmentOpeningMode.DRAWER)
            // The name and price fields always take ids 0 and 1; the optional fields that follow
            // take their ids from availableId, which starts right after them.
            search.searchFieldsToDisplay.add(
                ProjectField.from(
                    FieldType.TEXT,
                    FieldSearchType.CONTAINS,
                    0,
                    Optional.of(SearchField.NAME)
                )
            )
            search.searchFieldsToDisplay.add(
                ProjectField.from(
                    FieldType.NUMERIC,
                    FieldSearchType.MINMAX,
                    1,
                    Optional.of(SearchField.PRICE)
                )
            )
            // The customer and seller-login fields are enabled together by one boolean resource.
            val hasCustomer: Boolean =
                resources.getBoolean(R.bool.enable_project_customer_field)
            // Example: with customer on and tags on, customer gets 2, login 3 and tags 4; with
            // customer off and tags on, tags gets 2, so ids stay consecutive.
            var availableId: Long = 2
            if (hasCustomer) {
                search.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT,
                        FieldSearchType.CONTAINS,
                        availableId++,
                        Optional.of(SearchField.CUSTOMER)
                    )
                )
                search.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT,
                        FieldSearchType.CONTAINS,
                        availableId++,
                        Optional.of(SearchField.USER_LOGIN)
                    )
                )
            }
            val hasTags: Boolean =
                resources.getBoolean(R.bool.enable_project_tags)
            if (hasTags) {
                search.searchFieldsToDisplay.add(
                    ProjectField.from(
                        FieldType.TEXT,
                        FieldSearchType.CONTAINS,
                        availableId++,
                        Optional.of(SearchField.CUSTOM_TAGS)
                    )
                )
            }
            // The three callbacks, in order: apply pushes a search-result item and applies
            // filters; reset clears the controller's search data and redraws the fields; the
            // trailing one hides the panel with animation.
            search.initialize(
                controller!!.data().search,
                controller!!,
                isDrawer,
                false,
                { applyCurrentSearch() },
                {
                    // Resets the controller's search before refreshing, so the redrawn fields show
                    // the cleared values.
                    controller!!.data().search!!.reset()
                    search.refreshFields()
                }) { setSearchDisplayed(false, ViewUtils.AnimationMode.ANIMATE) }
            search.initView(root, savedState)
            // Collects the button views handed to ButtonBarManager, which later shows, hides and
            // returns them by button type.
            val buttonsViews: HashMap<AppProjectController.ProjectButtons, View?> = Maps.newHashMap()
            val buttonsBar: LinearLayout =
                root.findViewById<View>(R.id.fragment_project_bottom_buttons) as LinearLayout
            val inflater: LayoutInflater = LayoutInflater.from(context)
            // The bar is split into weight columns: 12 on a tablet when the projects open in their
            // own activity, otherwise 6.
            val columns: Int =
                (if (isTablet && (targetedController == ViewKey.PROJECTS_IN_ACTIVITY)) 12 else 6)
            buttonsBar.setWeightSum(columns.toFloat())
            buttonsViews.put(
                AppProjectController.ProjectButtons.BACK,
                root.findViewById<View>(R.id.fragment_project_back_button)
            )
            // The count starts at 3 with delete always added, and sort and search each add one
            // more when the controller makes them available.
            var usedColumns: Int = 3
            // Delete is always added and is the first button of the line, so it gets the rounded
            // corner in setButtonDecoration.
            buttonsViews.put(
                AppProjectController.ProjectButtons.DELETE,
                addIconButton(
                    inflater,
                    buttonsBar,
                    true,
                    false,
                    AppProjectController.ProjectButtons.DELETE
                )
            )
            // Sort is added before search, so its view sits between delete and search in the bar.
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SORT)) {
                buttonsViews.put(
                    AppProjectController.ProjectButtons.SORT,
                    addIconButton(
                        inflater,
                        buttonsBar,
                        false,
                        false,
                        AppProjectController.ProjectButtons.SORT
                    )
                )
                usedColumns++
            }
            // Search is added last and is the end of the line, so addIconButton leaves its right
            // margin at zero.
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SEARCH)) {
                buttonsViews.put(
                    AppProjectController.ProjectButtons.SEARCH,
                    addIconButton(
                        inflater,
                        buttonsBar,
                        false,
                        true,
                        AppProjectController.ProjectButtons.SEARCH
                    )
                )
                usedColumns++
            }
            bottomButtons = BaseNavigationController.ButtonBarManager(
                buttonsBar, ViewUtils.AnimationType.FROM_SIDE_VERTICAL,
                ViewUtils.AnimationType.TO_THE_BOTTOM, buttonsViews
            )
            // The spacer takes the weight the buttons leave unused, pushing the buttons within the
            // bar's weight sum.
            val spacer: View = buttonsBar.findViewById<View>(R.id.fragment_project_buttons_spacer)
            val layoutParams: LinearLayout.LayoutParams =
                spacer.layoutParams as LinearLayout.LayoutParams
            // Example: on a phone with sort and search, 6 - 5 = 1; in the tablet activity with
            // neither, 12 - 3 = 9.
            val neededBuffers: Int = columns - usedColumns
            layoutParams.weight = neededBuffers.toFloat()
        }

        override fun free() {
            // Releases the search fields built by the search panel when the view content is freed.
            search.releaseFields()
        }

        /**
         * Shows or hides one button through the bar manager; updateButtons calls it for every
         * button type.
         */
        internal fun setButtonDisplayed(button: AppProjectController.ProjectButtons, display: Boolean) {
            bottomButtons.setVisible(button, display)
        }

        /**
         * Returns the bar manager's view for that button, or null when it has none; onCreateView
         * uses it to attach click listeners.
         */
        internal fun button(button: AppProjectController.ProjectButtons): View? {
            return bottomButtons.button(button)
        }
    }

    /**
     * Search panel offering only a simple search; its field list is filled by bindViews, and its
     * map from project inputs to text boxes is rebuilt in onItemsReady.
     */
    internal inner class ProjectSearchView :
        BaseNavigationController.SearchView<ProjectField, SearchField>() {
        /**
         * Filled in bindViews in display order and cleared in free, so each bind starts from an
         * empty list.
         */
        internal val searchFieldsToDisplay: ArrayList<ProjectField> = Lists.newArrayList()
        /**
         * Feeds ProjectHelper.initSuggestions in refreshSearchSuggestions; it holds only the text
         * fields, never the price inputs.
         */
        internal val searchFieldsAsProjectInputs: HashMap<ProjectHelper.ProjectInputs, EditText> = Maps.newHashMap()
        override fun simpleItems(): List<ProjectField> {
            return searchFieldsToDisplay
        }

        override fun advancedItems(): List<ProjectField> {
            return emptyList()
        }

        override fun hasAdvancedSearch(): Boolean {
            return false
        }

        override fun hasSimpleSearch(): Boolean {
            return true
        }

        /**
         * Clears both collections after the base class frees its own state, so a later bind does
         * not add the fields a second time.
         */
        override fun free() {
            super.free()
            searchFieldsAsProjectInputs.clear()
            searchFieldsToDisplay.clear()
        }

        /**
         * Each input spans two grid columns in large-phone mode and one otherwise.
         */
        override fun itemColumnSpan(item: ProjectField, largePhoneMode: Boolean): Int {
            return if (largePhoneMode) 2 else 1
        }

        /**
         * Always empty.
         */
        override fun hintFromServer(context: Context, item: ProjectField): String {
            return ""
        }

        /**
         * Titles span two columns in large-phone mode and also for min/max fields such as price,
         * which otherwise fit in one.
         */
        override fun titleColumnSpan(item: ProjectField, largePhoneMode: Boolean): Int {
            return if (largePhoneMode || (item.searchType == FieldSearchType.MINMAX)) 2 else 1
        }

        /**
         * Maps each field built in bindViews to its label; Guava's Optional.get throws when the
         * optional is absent, and a field outside these five throws IllegalArgumentException.
         */
        override fun titlePredefined(context: Context, item: ProjectField): String {
            val f: SearchField? = item.predefined.get()
            when (f) {
                SearchField.NAME -> return context.getString(R.string.name)

                SearchField.CUSTOMER -> return context.getString(R.string.customer)

                SearchField.USER_LOGIN -> return context.getString(R.string.seller)

                SearchField.CUSTOM_TAGS -> return context.getString(R.string.keyword)

                SearchField.PRICE -> return context.getString(R.string.price)

                else -> throw IllegalArgumentException("Unknown search field : " + item.predefined.get())
            }
        }

        /**
         * Always empty.
         */
        override fun hintPredefined(context: Context, item: ProjectField): String {
            return ""
        }

        /**
         * Returns an empty title for every field except price, which gets the same label as in
         * titlePredefined.
         */
        override fun titleFromServer(context: Context, item: ProjectField): String {
            val f: SearchField? = item.predefined.get()
            when (f) {
                SearchField.CUSTOMER -> return ""
                SearchField.USER_LOGIN -> return ""
                SearchField.CUSTOM_TAGS -> return ""
                SearchField.NAME -> return ""
                SearchField.PRICE -> return context.getString(R.string.price)

                else -> throw IllegalArgumentException("Unknown search field : " + item.predefined.get())
            }
        }

        /**
         * Suggestions are requested before the map is rebuilt; the request keeps the map itself
         * and reads it when the tags arrive, so they reach the inputs put in below. The map is
         * cleared first so inputs from an earlier layout do not stay in it.
         */
        override fun onItemsReady(items: Map<ProjectField, Array<EditText>>) {
            // The base class handles the new inputs first, then suggestions are requested, and
            // only after that is the map rebuilt, as the comment above explains.
            super.onItemsReady(items)
            refreshSearchSuggestions()
            searchFieldsAsProjectInputs.clear()
            // Only the first text box of each field is kept; price falls to the else branch, so
            // its min/max pair never enters the map.
            for ((key, value) in items) {
                val f: SearchField? = key.predefined.get()
                if (f == null) {
                    continue
                }
                when (f) {
                    SearchField.NAME -> searchFieldsAsProjectInputs.put(
                        ProjectHelper.ProjectInputs.NAME,
                        value[0]
                    )

                    SearchField.CUSTOMER -> searchFieldsAsProjectInputs.put(
                        ProjectHelper.ProjectInputs.CUSTOMER,
                        value[0]
                    )

                    SearchField.USER_LOGIN -> searchFieldsAsProjectInputs.put(
                        ProjectHelper.ProjectInputs.LOGIN,
                        value[0]
                    )

                    SearchField.CUSTOM_TAGS -> searchFieldsAsProjectInputs.put(
                        ProjectHelper.ProjectInputs.TAGS,
                        value[0]
                    )

                    else -> {}
                }
            }
        }
    }

    /**
     * Creates a new search panel for each view, so field lists and input maps are not shared
     * between views.
     */
    override fun createViewInternal(root: View): ProjectFragmentView {
        return ProjectFragmentView(root, ProjectSearchView())
    }


    /**
     * Called on each navigation change; the title, home button and search panel are all derived
     * again from the controller's navigation stack.
     */
    override fun onNavigationChanged(newItem: ProjectNavigationItem, direction: ViewUtils.Direction?) {
        // The item labels below are: a single project shows its name, or an empty string when it
        // has no project; a search result shows the search string; any other item shows the
        // projects string.
        val context: Context? = this.context
        val g1: BaseNavigationController<ProjectNavigationItem, *>? =
            controller as BaseNavigationController<ProjectNavigationItem, *>?
        val displayed: SpannableStringBuilder = TextFormatter.buildClickableList(
            context, g1,
            controller!!.data().navigation,
            { item -> if (item.displayMode == ProjectNavigationItem.DisplayMode.SINGLE_PROJECT) item.project?.name() ?: "" else getString(if (item.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT) R.string.search else R.string.projects) },
            { it }
        )
        // Shows the clickable breadcrumb built above as the screen title.
        setTitle(displayed)
        // The home button opens the drawer only at the root of the navigation in normal opening
        // mode; in every other case it acts as back.
        setHomeBehavior(
            if (controller!!.data().navigation.isAtRoot()
                && (openingMode == BaseFragment.FragmentOpeningMode.NORMAL)
            ) BaseActivity.HomeBehavior.DRAWER else BaseActivity.HomeBehavior.BACK
        )
        // The search panel is open exactly when the current item is a search result; currentItem
        // must not be null here.
        setSearchDisplayed(
            (controller!!.data().navigation.currentItem!!.displayMode == ProjectNavigationItem.DisplayMode.SEARCH_RESULT),
            ViewUtils.AnimationMode.ANIMATE
        )
    }

    /**
     * Asks the controller, for every button type, whether it is displayed for the current item; it
     * does nothing when there is no view.
     */
    override fun updateButtons(currentItem: ProjectNavigationItem) {
        withViewOrSkip {
            for (button: AppProjectController.ProjectButtons in AppProjectController.ProjectButtons.values()) {
                setButtonDisplayed(button, controller!!.isButtonDisplayed(button, currentItem))
            }
        }
    }

    /**
     * The controller is looked up by view key: the drawer key in drawer mode, the activity key
     * otherwise.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val baseView: BaseView =
            baseController.controllerFor(if (openingMode == BaseFragment.FragmentOpeningMode.DRAWER) ViewKey.PROJECTS_IN_DRAWER else ViewKey.PROJECTS_IN_ACTIVITY)
        // The cast throws ClassCastException when the view found is not an AppProjectController.
        controller = (baseView as AppProjectController)
        if (controller == null) {
            throw ClassCastException(activity!!.localClassName + " must implement AppProjectController")
        }
        // The controller gets the child container id, the opening mode and this fragment's child
        // fragment manager, then this fragment as listener, before any view exists.
        controller!!.initController(R.id.fragment_project_container, openingMode, childFragmentManager)
        controller!!.attachListener(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must contain the container, button bar, back button and spacer ids used in
        // bindViews and in onAttach.
        val view: View = inflater.inflate(R.layout.fragment_project, container, false)
        initView(view, savedInstanceState)
        withViewOrSkip {
            // Listeners are set only on buttons the bar actually holds; sort and search may be
            // missing, and then button returns null.
            button(AppProjectController.ProjectButtons.BACK)?.setOnClickListener { handleBackRequest() }
            for (action in ICONS_BUTTONS) button(action)?.setOnClickListener { onBarButtonClicked(action) }
        }
        // Runs once the view is ready. If resetIfEmpty reports true, the first item is the project
        // list; otherwise the item shown is told again (pushing the top item only tells the listeners).
        withViewOnUiThread {
            // A saved state is passed on as restoring.
            val restoring: Boolean = (savedInstanceState != null)
            if (controller!!.data().navigation.resetIfEmpty(restoring)) {
                controller!!.data().navigation.push(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.PROJECT_LIST))
            } else {
                controller!!.data().navigation.let { it.push(it.currentItem!!) }
            }
            // The fields are redrawn after the push so they show the controller's current search
            // values.
            search.refreshFields()
        }
        return view
    }

    /**
     * Starts suggestion loading for the text inputs in the search panel's map; it is tied to the
     * fragment's subscriptions and skipped when there is no view.
     */
    private fun refreshSearchSuggestions() {
        withViewOrSkip {
            ProjectHelper.initSuggestions(
                subscriptions,
                context,
                Optional.absent(),
                search.searchFieldsAsProjectInputs,
                baseController
            )
        }
    }

    /**
     * A sort dialog found under its tag in the child fragment manager is given this fragment as
     * its listener again, so its choice reaches onMessage.
     */
    override fun onStart() {
        super.onStart()
        val sortDialog: SortDialog? = childFragmentManager.findFragmentByTag(
            ProjectDialogs.SORT.name
        ) as SortDialog?
        if (sortDialog != null) {
            sortDialog.setListener(this)
        }
    }

    /**
     * The listener is removed before the controller reference is cleared, because detachListener
     * needs the controller.
     */
    override fun onDetach() {
        controller!!.detachListener(this)
        controller = null
        super.onDetach()
    }

    /**
     * Only a refresh that includes projects reloads the search suggestions.
     */
    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        if (BaseActivity.shouldRefresh(ControllerApp.Refreshable.PROJECTS, *refreshables)) {
            refreshSearchSuggestions()
        }
    }

    /**
     * Redraws the search fields from the current search data; it does nothing when there is no
     * view.
     */
    override fun reloadSearch() {
        withViewOrSkip { search.refreshFields() }
    }

    /**
     * Back in both opening modes goes through handleBackRequest.
     */
    override fun onBackPressed(): Boolean {
        return handleBackRequest()
    }

    override fun onBackPressedInDrawer(): Boolean {
        return handleBackRequest()
    }

    /**
     * When the search panel is open and the search is activated, back only closes the panel.
     * The item shown (a project's details, which saves what was typed) goes back first.
     * Otherwise navigation is popped. With no view, it returns false.
     */
    private fun handleBackRequest(): Boolean {
        // Returns false when no view exists, so the caller handles back itself.
        return withViewAndDefaultBehavior({ false }) {
            // An open panel whose search is not activated does not consume back, and the request
            // continues to the child screen.
            if (search.isSearchDisplayed) {
                if (controller!!.data().search!!.isActivated()) {
                    setSearchDisplayed(false, ViewUtils.AnimationMode.ANIMATE)
                    return@withViewAndDefaultBehavior true
                }
            }
            // The shown child is whatever BaseFragment sits in the project container; another type
            // or an empty container skips to the pop.
            val shown = childFragmentManager.findFragmentById(R.id.fragment_project_container) as? BaseFragment
            // Drawer mode calls the child's drawer-specific back handler, and normal mode calls
            // its plain one.
            if (shown != null && (if (openingMode == BaseFragment.FragmentOpeningMode.DRAWER) shown.onBackPressedInDrawer() else shown.onBackPressed())) {
                return@withViewAndDefaultBehavior true
            }
            // The result of pop becomes the return value, telling the caller whether navigation
            // consumed the back press.
            controller!!.data().navigation.pop()
        }
    }

    /**
     * Opens or closes the search panel and adjusts the icon buttons; nothing changes when the
     * controller does not offer search.
     */
    private fun setSearchDisplayed(
        displayed: Boolean, animationType: ViewUtils.AnimationMode
    ) {
        withViewOrSkip {
            if (controller!!.isButtonAvailable(AppProjectController.ProjectButtons.SEARCH)) {
                search.setDisplayed(displayed, animationType)
                // While the panel is open every icon button is hidden through the controller, and
                // when it closes each one is passed to select.
                for (action: AppProjectController.ProjectButtons in ICONS_BUTTONS) {
                    if (displayed) {
                        controller!!.hideButton(action)
                    } else {
                        controller!!.select(action)
                    }
                }
            }
        }
        // Runs even when there is no view, so activity must still be attached.
        ViewUtils.hideKeyboard(activity!!)
    }

    private fun applyCurrentSearch() {
        withViewOrSkip {
            // Pushes the search-result item before applying filters, so the navigation change also
            // opens the search panel in onNavigationChanged.
            controller!!.data().navigation.push(ProjectNavigationItem(ProjectNavigationItem.DisplayMode.SEARCH_RESULT))
            baseController.applyFilters(ControllerApp.Refreshable.PROJECTS)
        }
    }

    /** The bar's icons act from the item shown: delete asks to delete every project, search and sort go to the controller. */
    private fun onBarButtonClicked(action: AppProjectController.ProjectButtons) {
        // Does nothing when navigation has no current item.
        val item: ProjectNavigationItem = controller!!.data().navigation.currentItem ?: return
        when (action) {
            AppProjectController.ProjectButtons.DELETE -> controller!!.removeAllProjects()
            AppProjectController.ProjectButtons.SEARCH -> controller!!.onSearchClicked(item)
            AppProjectController.ProjectButtons.SORT -> controller!!.onSortClicked(item)
            else -> {}
        }
    }

    /**
     * Opens the search panel with animation; it does nothing when there is no view.
     */
    override fun onSearchButtonClicked() {
        withViewOrSkip {
            setSearchDisplayed(
                true, ViewUtils.AnimationMode.ANIMATE
            )
        }
    }

    override fun onSortButtonClicked() {
        // Showing the dialog is a fragment transaction, so it is skipped when transactions are not
        // allowed at this moment.
        if (!areFragmentTransactionSafe) {
            return
        }
        // Options follow the declaration order of ProjectSorting, and the current sorting's label
        // is passed last to newInstance.
        val sorts: ArrayList<String> = Lists.newArrayListWithCapacity(ProjectSorting.values().size)
        for (sorting: ProjectSorting in ProjectSorting.values()) {
            sorts.add(sortingOption(sorting))
        }
        val sortDialog: SortDialog = SortDialog.newInstance(
            ProjectDialogs.SORT,
            getString(R.string.sort).capitalize(),
            getString(R.string.validate),
            sorts,
            sortingOption(ItemSorting.projectSorting())
        )
        sortDialog.setListener(this)
        // Shown under the tag onStart looks up to reattach the listener.
        sortDialog.show(childFragmentManager, ProjectDialogs.SORT.name)
    }

    /**
     * Gives one label per sorting; onMessage maps a label back to its sorting by comparing these
     * strings, so the labels must differ.
     */
    private fun sortingOption(sorting: ProjectSorting): String {
        when (sorting) {
            ProjectSorting.NAME -> return getString(R.string.sort_by_name)
            ProjectSorting.NAME_INVERSED -> return getString(R.string.sort_by_name_inversed)
            ProjectSorting.PRICE -> return getString(R.string.sort_by_price)
            ProjectSorting.PRICE_INVERSED -> return getString(R.string.sort_by_price_inversed)
            ProjectSorting.DATE -> return getString(R.string.sort_by_date)
            ProjectSorting.DATE_INVERSED -> return getString(R.string.sort_by_date_inversed)
            else -> throw IllegalArgumentException("Unsupported sorting : $sorting")
        }
    }

    /**
     * Receives the chosen label and stores the matching sorting's ordinal; an unknown label falls
     * back to the default sorting.
     */
    override fun onMessage(sorting: String) {
        // The stored value is the ordinal, so its meaning depends on the declaration order of
        // ProjectSorting.
        TalrerelPreferences.setIntAppParameter(
            requireContext(),
            "PROJECT_SORTING",
            (ProjectSorting.values().firstOrNull { a: ProjectSorting ->
                sorting == sortingOption(a)
            } ?: ProjectSortingConstants.DEFAULT_SORTING).ordinal
        )
        // The cached sorting is invalidated before the filters are applied, so the new preference
        // is read again.
        ItemSorting.invalidateProjectSorting()
        baseController.applyFilters(ControllerApp.Refreshable.PROJECTS)
    }

    private fun setButtonDecoration(view: View, firstOfLine: Boolean) {
        // Only the first of the four corner flags is passed on, and it is true only for the first
        // button of the line.
        val radius: Int = resources.getDimensionPixelSize(R.dimen.button_rounded_radius)
        ViewUtils.setCornerRadii2(
            view, radius.toFloat(), firstOfLine, false, false, false
        )
    }

    /**
     * Inflates one bar button, adds it to the bar, then sets its margin, corners, label and top
     * icon; it returns the view for the bar manager.
     */
    private fun addIconButton(
        inflater: LayoutInflater, container: ViewGroup, firstOfLine: Boolean,
        endOfLine: Boolean, type: AppProjectController.ProjectButtons
    ): View {
        // Inflated with the bar as parent but not attached, so its layout params are LinearLayout
        // params; addView then attaches it.
        val button: TalrerelButton =
            inflater.inflate(
                R.layout.item_bottom_menu_button, container, false
            ) as TalrerelButton
        container.addView(button)
        val layoutParams: LinearLayout.LayoutParams =
            button.layoutParams as LinearLayout.LayoutParams
        // Every button except the last gets a 3 dp negative right margin, pulling the next button
        // onto its edge.
        layoutParams.rightMargin = (if (endOfLine) 0 else -ResourcesUtils.dpToPx(
            context!!, 3
        ))
        setButtonDecoration(button, firstOfLine)
        val iconResId: Int
        when (type) {
            AppProjectController.ProjectButtons.SORT -> {
                iconResId = R.drawable.ic_action_sort
                button.setText(R.string.sort)
            }

            AppProjectController.ProjectButtons.SEARCH -> {
                iconResId = R.drawable.ic_action_search
                button.setText(R.string.search)
            }

            AppProjectController.ProjectButtons.DELETE -> {
                iconResId = R.drawable.ic_action_delete
                button.setText(R.string.delete)
            }

            else -> throw IllegalArgumentException("Unsupported button type : $type")
        }
        // The icon is placed above the text as the top compound drawable.
        button.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0)
        return button
    }

    companion object {
        /**
         * The icon buttons wired in onCreateView and hidden or selected together in
         * setSearchDisplayed.
         */
        private val ICONS_BUTTONS: Array<AppProjectController.ProjectButtons> = arrayOf(
            AppProjectController.ProjectButtons.DELETE,
            AppProjectController.ProjectButtons.SEARCH,
            AppProjectController.ProjectButtons.SORT
        )

        /**
         * Builds the fragment arguments: the activity key opens in normal mode, and any other key
         * opens in drawer mode.
         */
        fun newInstance(targetedController: ViewKey): ProjectFragment {
            val fragment: ProjectFragment = ProjectFragment()
            val args: Bundle = Bundle()
            BaseFragment.initializeArgs(
                args,
                if ((targetedController == ViewKey.PROJECTS_IN_ACTIVITY)) BaseFragment.FragmentOpeningMode.NORMAL else BaseFragment.FragmentOpeningMode.DRAWER,
                targetedController
            )
            fragment.setArguments(args)
            return fragment
        }
    }
}
