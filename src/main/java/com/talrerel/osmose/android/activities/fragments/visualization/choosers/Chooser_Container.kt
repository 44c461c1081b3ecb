/*
 * A fragment that hosts accessory, shade and theme choosers as a row of tabs, each tab backed by a
 * child navigation fragment that is swapped into a content container. On attach it takes one
 * ChooserController per configuration type from the base controller and listens to them and to the
 * configurator. The preload argument read in onCreate decides which types are allowed, and so
 * which tabs may appear. Controllers report sections through onSectionsReady, which rebuilds the
 * tab list, refreshes the tab adapter and selects a tab; tab clicks and back presses then move
 * between tabs.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationAccessories
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationShades
import com.talrerel.osmose.android.activities.catalog.filter.search.ChooserNavigationThemes
import com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.ChooserNavigation_Base
import com.talrerel.osmose.android.adapters.chooser.ChooserTabAdapter
import com.talrerel.osmose.android.interfaces.controllers.ChooserContainerListener
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.listeners.ChooserTabClickListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.ChooserTab
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.recycler.RecyclerActionMode
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserPreload
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserPreload.PartChooserMode
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.model.objects.server.Accessory

class Chooser_Container : BaseFragmentKt<Chooser_Container.ViewHolder>(),
    ConfiguratorConfigurationListener,
    ChooserContainerListener,
    ItemAdapter.AdapterDataListener,
    ChooserTabClickListener {

    /**
     * Read from the fragment arguments in onCreate; most methods dereference it with !!, so they
     * rely on onCreate having run first.
     */
    private var chooserPreload: ChooserPreload? = null

    private var mAdapter: ChooserTabAdapter? = null
    /**
     * Single-selection mode over the tab adapter; refreshSelection uses it to highlight
     * currentTab.
     */
    private var mActionMode: RecyclerActionMode<ChooserTabAdapter.ChooserTabItem>? = null
    private var currentTab: ChooserTab? = null
    /**
     * Set when a shade tab is asked for before any shade tab exists; onSectionsReady checks it
     * after rebuilding shade tabs, and setCurrentTab clears it.
     */
    private var firstShadeTabDisplayPending: Boolean = false
    /**
     * Filled in onAttach in the order ACCESSORIES, SHADES, THEMES and cleared in onDetach, so
     * every loop over it happens in that order.
     */
    private val controllers = LinkedHashMap<ConfigurationType, ChooserController>()

    /**
     * Derived from the chooser mode; onSectionsReady ignores configurations whose type is not in
     * this list.
     */
    private val authorizedChooserTypes = ArrayList<ConfigurationType>()

    /**
     * Ordered tab list; in BOTH mode onBackPressed treats index 0 as the tab to return to.
     */
    private val tabs = ArrayList<ChooserTab>()

    /**
     * Cache of child fragments keyed by tab, so selecting a tab again reuses the same fragment
     * instance instead of building a new one.
     */
    private val children = LinkedHashMap<ChooserTab, ChooserNavigation_Base>()

    /**
     * Lazy because it reads resources, which are only available once the fragment is attached.
     */
    private val isFullscreen: Boolean by lazy {
        resources.getBoolean(R.bool.enable_part_chooser_fullscreen)
    }

    override fun createViewInternal(root: View): ViewHolder {
        return ViewHolder(root)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ServiceLocator.configurator().attach(this)
        // Each cast throws ClassCastException if controllerFor returns something that is not a
        // ChooserController.
        controllers[ConfigurationType.ACCESSORIES] =
            baseController.controllerFor(ChooserNavigationAccessories.navigationType) as ChooserController
        controllers[ConfigurationType.SHADES] =
            baseController.controllerFor(ChooserNavigationShades.navigationType) as ChooserController
        controllers[ConfigurationType.THEMES] =
            baseController.controllerFor(ChooserNavigationThemes.navigationType) as ChooserController
        for (controller in controllers.values) {
            controller.addListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created with arguments holding a ChooserPreload under this key;
        // without arguments, or without that key, this line throws.
        chooserPreload =
            arguments!!.getSerializable("ToolChooserPreloadKey") as ChooserPreload

        authorizedChooserTypes.clear()

        // BOTH allows accessories then shades; every other listed mode allows exactly one type,
        // and any unlisted mode throws.
        when (chooserPreload!!.chooserMode) {
            PartChooserMode.BOTH -> {
                authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
                authorizedChooserTypes.add(ConfigurationType.SHADES)
            }
            PartChooserMode.ACCESSORIES -> {
                authorizedChooserTypes.add(ConfigurationType.ACCESSORIES)
            }
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES -> {
                authorizedChooserTypes.add(ConfigurationType.SHADES)
            }
            PartChooserMode.THEMES -> {
                authorizedChooserTypes.add(ConfigurationType.THEMES)
            }
            else -> throw IllegalArgumentException("Unsupported content type : " + chooserPreload!!.chooserMode!!.name)
        }

        // The adapter and action mode are built here, before any view exists, so refreshSelection
        // and updateTabsAdapter can run as soon as data arrives.
        mAdapter = ChooserTabAdapter(this, this)

        mActionMode = RecyclerActionMode(mAdapter!!, RecyclerActionMode.SelectionMode.SINGLE_SELECTION)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every controller's navigation state is flagged as being inside this container before the
        // view is inflated.
        for (controller in controllers.values) {
            controller.navigationState().inContainer = true
        }
        val partChooserContainer: View = inflater.inflate(R.layout.fragment_part_chooser__container, container, false)
        initView(partChooserContainer, savedInstanceState)
        // Picks the column count for the mode; BOTH takes the larger of the accessory and shade
        // counts, so 2 and 3 give 3. The value only decides the panel width in the side layout.
        val columns: Int? = when (chooserPreload!!.chooserMode) {
            PartChooserMode.ACCESSORIES -> resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns)
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES -> resources.getInteger(R.integer.part_chooser_shades_recyclers_columns)
            PartChooserMode.THEMES -> resources.getInteger(R.integer.part_chooser_themes_recyclers_columns)
            PartChooserMode.BOTH -> Math.max(resources.getInteger(R.integer.part_chooser_accessories_recyclers_columns),
                resources.getInteger(R.integer.part_chooser_shades_recyclers_columns))
            else -> null
        }
        if (columns == null) {
            throw IllegalArgumentException("Unsupported chooser mode : " + chooserPreload!!.chooserMode!!)
        }
        val viewLayoutParams: ViewGroup.LayoutParams = partChooserContainer.layoutParams
        // Fullscreen fills the parent; the bottom layout is full width with a fixed height;
        // otherwise the panel is a full-height side column of fixed width.
        if (isFullscreen) {
            viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            viewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        } else {
            if (useConfiguratorBottomUI()) {
                viewLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                viewLayoutParams.height =
                    resources.getDimensionPixelOffset(R.dimen.visualization_skin_chooser_height)
                if (!resources.getBoolean(R.bool.display_part_chooser_guidance)) {
                    // With guidance hidden the height shrinks to 70 percent, truncated by toInt,
                    // so 400 px becomes 280 px.
                    viewLayoutParams.height = (viewLayoutParams.height * 0.7f).toInt()
                }
            } else {
                // The wider dimension is used as soon as more than one column is configured.
                viewLayoutParams.width = resources.getDimensionPixelOffset(
                    if (columns > 1) R.dimen.visualization_skin_chooser_multiple_columns_width else R.dimen.visualization_skin_chooser_width
                )
                viewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        withViewOrSkip {
            // Tabs are laid out in a linear recycler backed by the shared adapter, and this
            // fragment receives the selection callbacks.
            addRecyclerBuilder(
                RecyclerBuilder.createLinear(recycler, mAdapter, 0)
                    .setSelectionListener(this@Chooser_Container)
            )
        }
        return partChooserContainer
    }

    /**
     * Called when the adapter's data is ready; the highlight is applied again so it matches
     * currentTab.
     */
    override fun onDataReady() {
        refreshSelection()
    }

    override fun onChooserTabClicked(tab: ChooserTab) {
        // A click on the current tab is handed to its fragment as a back press
        if (currentTab == tab) {
            findOrCreateFragment(tab).onBackPressed()
        } else {
            setCurrentTab(tab)
        }
    }

    override fun onDetach() {
        // Unregisters from the configurator and the controllers, then clears the map so a later
        // attach fills it again.
        ServiceLocator.configurator().detach(this)
        for (controller in controllers.values) {
            controller.removeListener(this)
        }
        controllers.clear()
        super.onDetach()
    }

    override fun onBackPressed(): Boolean {
        // In BOTH mode, pressing back on any tab after the first returns to the first tab and
        // consumes the press. With tabs [accessories, shade 1, shade 2] and shade 2 current, the
        // index is 2, so accessories is selected. If currentTab is null or absent, indexOf gives
        // -1 and the default behaviour runs.
        return withViewAndDefaultBehavior({ super.onBackPressed() }, { defaultValue ->
            var consumed = true
            if (chooserPreload!!.chooserMode ==
                PartChooserMode.BOTH &&
                tabs.indexOf(currentTab) > 0 &&
                !tabs.isEmpty()
            ) {
                setCurrentTab(tabs[0])
            } else {
                consumed = defaultValue()
            }
            consumed
        })
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        // Loading starts only when the configurator is ready, the refreshables call for a refresh
        // and the adapter still has no items, so once tabs exist further refreshes do nothing.
        if (!ServiceLocator.configurator().isReady) return
        if (!BaseActivity.shouldRefresh(null, *refreshables) || mAdapter!!.getRealItemCount() > 0) {
            return
        }
        // Only the primary type is loaded here; in BOTH mode that is accessories, and shades are
        // loaded later through displayShadesForAccessory.
        val type = configurationType() ?: return
        val controller: ChooserController? = controllers[type]
        if (controller == null) return
        controller.load(chooserPreload!!.partLoadingInfo)
    }

    override fun refreshPartSelection() {}

    /**
     * Acts only in BOTH mode. Old shade tabs are dropped; if the accessory has shades, they are
     * loaded for it and the new tabs arrive through onSectionsReady, which also refreshes the
     * adapter.
     */
    override fun displayShadesForAccessory(accessory: Accessory) {
        withViewOrSkip {
            if (chooserPreload!!.chooserMode == PartChooserMode.BOTH) {
                if (accessory.hasShades()) {
                    removeTabsOfType(ConfigurationType.SHADES)
                    val loadingInfo = ServiceLocator.configurator().helper().loadingInfoForShadesOfAccessory(
                        accessory,
                        chooserPreload!!.partLoadingInfo.configurationInstanceId[0]
                    )
                    controllers[ConfigurationType.SHADES]!!.load(loadingInfo)
                } else {
                    // Without shades, the adapter is refreshed at once and the first remaining tab
                    // is selected; the pending flag is cleared so no shade tab is shown later.
                    removeTabsOfType(ConfigurationType.SHADES)
                    firstShadeTabDisplayPending = false
                    updateTabsAdapter()
                    val first = tabs.firstOrNull()
                    if (first != null) {
                        setCurrentTab(first)
                    }
                }
            }
        }
    }

    override fun updateShadesForAccessory(accessory: Accessory) {
        withViewOrSkip {
            if (chooserPreload!!.chooserMode == PartChooserMode.BOTH) {
                // Shows the first shade tab, or defers it until shade sections arrive.
                displayFirstShadeTab()
            }
        }
    }

    override fun onItemLoadingStateChanged(newProgress: ConfiguratorState.ItemLoadingProgress) {}

    override fun onSectionsReady(configuration: ChooserConfiguration) {
        val type = configuration.configurationType
        if (authorizedChooserTypes.contains(type)) {
            val controller: ChooserController = controllers[type]!!
            // Accessories and themes each produce a single tab with a null section; shades produce
            // one tab per controller section.
            val sections: List<ChooserSection?> = when (type) {
                ConfigurationType.ACCESSORIES, ConfigurationType.THEMES -> listOf(null)
                ConfigurationType.SHADES -> controller.sections().toList()
            }
            val newTabs = sections.asSequence().map { ChooserTab(configuration, it) }.toList()
            // Tabs of this type are replaced rather than merged and are appended at the end. In
            // BOTH mode accessories load first, so reloaded shade tabs land after the accessory
            // tab.
            removeTabsOfType(type)
            tabs.addAll(newTabs)

            updateTabsAdapter()

            // Completes a shade display that was requested before these shade tabs existed.
            if (type == ConfigurationType.SHADES && firstShadeTabDisplayPending) displayFirstShadeTab()
        }
    }

    private fun refreshSelection() {
        if (mActionMode == null) {
            return
        }
        // A null currentTab clears the highlight instead of selecting an item.
        val tab = currentTab
        if (tab != null) {
            mActionMode!!.setItemSelected(mAdapter!!.contentItem(tab))
        } else {
            mActionMode!!.adapterClearSelection()
        }
    }

    override fun refreshProductRangeMenu() {}

    /**
     * Tabs are always shown when the resource enables them and the chooser is not fullscreen;
     * otherwise updateTabsAdapter shows them only when there is more than one tab.
     */
    private val displayTabs: Boolean by lazy {
        !isFullscreen && resources.getBoolean(R.bool.display_part_chooser_tabs)
    }

    private fun displayFirstShadeTab() {
        val shadeTab = tabs.firstOrNull { it.chooserConfiguration.configurationType == ConfigurationType.SHADES }
        if (shadeTab != null) {
            setCurrentTab(shadeTab)
        } else {
            firstShadeTabDisplayPending = true
        }
    }

    private fun configurationType(): ConfigurationType? {
        // Maps the mode to the type that refreshContent loads and that the empty view is labelled
        // for; BOTH maps to ACCESSORIES. Returns null without a preload or for an unlisted mode.
        return when (chooserPreload?.chooserMode ?: return null) {
            PartChooserMode.BOTH, PartChooserMode.ACCESSORIES -> ConfigurationType.ACCESSORIES
            PartChooserMode.ACCESSORY_SHADES, PartChooserMode.STRUCTURE_SHADES -> ConfigurationType.SHADES
            PartChooserMode.THEMES -> ConfigurationType.THEMES
            else -> null
        }
    }

    private fun setCurrentTab(chooserTab: ChooserTab) {
        currentTab = chooserTab
        // Clearing the flag here stops a later onSectionsReady from overriding a tab the user
        // chose meanwhile.
        firstShadeTabDisplayPending = false
        // Every controller's navigation state is reset on each tab change, not only the state of
        // the selected tab's controller.
        for (entry in controllers.entries) {
            entry.value.navigationState().reset()
        }
        onVisualizeRequested {
            refreshSelection()
            showError {
                // Fullscreen fades the new chooser in; otherwise it slides in from the top. Either
                // way the old one fades out.
                if (isFullscreen) {
                    setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                } else {
                    setCustomAnimations(R.anim.slide_from_top, android.R.anim.fade_out)
                }
                // The cached fragment for this tab replaces whatever occupies the content
                // container.
                replace(container.id, findOrCreateFragment(chooserTab) as Fragment)
            }
        }
    }

    private fun removeTabsOfType(chooserType: ConfigurationType) {
        tabs.removeAll { it.chooserConfiguration.configurationType == chooserType }
    }

    private fun updateTabsAdapter() {
        mAdapter?.also { adapter ->
            onVisualizeRequested {
                val displaySingleTab =
                    displayTabs || tabs.size > 1
                // The recycler starts hidden, and tabsVisibility records the last state, so the
                // fade runs only when visibility actually changes.
                if (tabsVisibility != displaySingleTab) {
                    ViewUtils.AnimationBuilder.forView(
                        recycler,
                        if (displaySingleTab) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT
                    ).start()
                    tabsVisibility = displaySingleTab
                }
                val emptyViewAnimation: ViewUtils.AnimationType
                val animationMode: ViewUtils.AnimationMode
                if (tabs.isEmpty()) {
                    // Themes reuse the no-shade text; the empty view fades in only when no tabs
                    // exist and disappears instantly otherwise.
                    mainEmptyView.text = when (configurationType()) {
                        ConfigurationType.ACCESSORIES -> getFlavorString(R.string.no_accessory)
                        ConfigurationType.SHADES, ConfigurationType.THEMES -> getFlavorString(R.string.no_shade)
                        else -> null
                    }

                    emptyViewAnimation = ViewUtils.AnimationType.ALPHA_IN
                    animationMode = ViewUtils.AnimationMode.ANIMATE
                } else {
                    animationMode = ViewUtils.AnimationMode.INSTANT
                    emptyViewAnimation = ViewUtils.AnimationType.ALPHA_OUT
                }
                ViewUtils.AnimationBuilder.forView(mainEmptyView, emptyViewAnimation).setMode(animationMode).start()
            }
            // Each tab is wrapped as an adapter item in the same order as the list.
            val items = tabs.map { adapter.contentItem(it) }
            adapter.updateItems(items)
            // If the current tab was removed, for example a shade tab dropped by a reload, the
            // first tab is selected; an empty list leaves currentTab unchanged.
            if (!tabs.isEmpty() && !tabs.contains(currentTab)) {
                setCurrentTab(tabs.first())
            }
        }
    }

    private fun findOrCreateFragment(chooserTab: ChooserTab): ChooserNavigation_Base {
        // Accessory and theme tabs get plain instances; shade tabs get an instance for their
        // section number, which is null when the tab has no section.
        return children.getOrPut(chooserTab) {
            when (chooserTab.chooserConfiguration.configurationType) {
                ConfigurationType.ACCESSORIES -> ChooserNavigationAccessories()
                ConfigurationType.SHADES -> ChooserNavigationShades.newInstance(chooserTab.chooserSection?.sectionNumber)
                ConfigurationType.THEMES -> ChooserNavigationThemes()
            }
        }
    }

    class ViewHolder(root: View) : FragmentViewContent(root) {

        lateinit var recycler: RecyclerView
        lateinit var mainEmptyView: TalrerelTextView
        var tabsVisibility: Boolean = false

        lateinit var container: ViewGroup

        /**
         * Binds the three views; the recycler and empty view start hidden, and tabsVisibility is
         * set to false to match the hidden recycler.
         */
        override fun bindViews(savedState: Bundle?) {
            recycler = root.findViewById(R.id.fragment_part_chooser_main_buttons)
            recycler.visibility = View.GONE
            tabsVisibility = false

            mainEmptyView = root.findViewById(R.id.fragment_part_chooser_main_emptyview)
            mainEmptyView.visibility = View.GONE

            container = root.findViewById(R.id.fragment_part_chooser_main_content)
        }
    }

    companion object
}
