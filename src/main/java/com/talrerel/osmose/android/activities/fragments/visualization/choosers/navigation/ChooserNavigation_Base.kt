/*
 * Shows a chooser screen as a fragment that drives a ChooserController fetched by key and mirrors
 * the controller's state in a BaseView. onAttach gets the controller, lets it set up child
 * navigation in a container whose id the subclass supplies, and registers for refreshes and
 * callbacks. onCreate builds the search adapter from that controller, and onCreateView inflates
 * and binds the views. onDetach undoes the registrations. Controller callbacks such as guidance,
 * selection title, items ready, product range and search count become BaseView lambdas built in
 * the companion. These run through withViewOrSkip or onVisualizeRequested and read or write the
 * shared ChooserData from data(), mainly display.searchActive and display.productRangeSelected.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.adapters.SearchAdapter as ShadeSearchAdapter
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserNavigationListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.TextFormatter
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.getFlavorString
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import eu.davidea.viewholders.FlexibleViewHolder
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelButton
import com.talrerel.osmose.android.util.views.TalrerelImageButton
import com.talrerel.osmose.android.util.views.TalrerelTextView
import com.talrerel.osmose.android.util.views.layouts.TalrerelLinearLayout
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator

/**
 * Subclasses decide the product range fragment, whether all items show with sections, the
 * navigation container id, the targeted section number and whether a springboard starts the
 * navigation.
 */
abstract class ChooserNavigation_Base(
  private val controllerInstanceKey: ViewKey
) : BaseFragmentKt<ChooserNavigation_Base.BaseView>(),
  ChooserNavigationListener,
  NavigationListener<ChooserNavigationItem>,
  NavigationButtonsListener<ChooserNavigationItem> {

  /**
   * Set in onAttach and cleared in onDetach, so every !! use below assumes the fragment is
   * attached.
   */
  private var chooserController: ChooserController? = null
  private var mSearchAdapter: ShadeSearchAdapter? = null
  /**
   * Goes to initNavigation as true only on this instance's first onAttach; later attaches pass
   * false.
   */
  private var isFirstLoad = true

  override fun createViewInternal(root: View) = BaseView(root)

  /**
   * The guidance comes from the section the new item finds in the data; it is absent when no
   * section is found or the section holds no guidance.
   */
  override fun onNavigationChanged(
    newItem: ChooserNavigationItem,
    direction: ViewUtils.Direction?
  ) {
    val sectionData = newItem.findSection(data())
    if (sectionData != null) {
      var guidanceForSection: Optional<String> = Optional.absent()
      val section = sectionData.section
      if (section.isPresent) guidanceForSection = section.get().guidance
      chooserController!!.setGuidance(guidanceForSection)
    } else {
      chooserController!!.setGuidance(Optional.absent())
    }
  }

  /**
   * Applies currentItemUpdate, which reads the navigation state from data() to show or hide the
   * bottom buttons.
   */
  override fun updateButtons(currentItem: ChooserNavigationItem) {
    withViewOrSkip(
      currentItemUpdate(this)
    )
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Registers so refreshContent is called; onDetach removes it.
    ServiceLocator.controllerApp().addRefreshable(this)
    // The cast throws if the controller stored under this key is not a ChooserController.
    chooserController =
      baseController.controllerFor(controllerInstanceKey) as ChooserController
    // The container id passed here must match the id that onCreateView gives the inflated
    // container and that bindViews looks up.
    chooserController!!.initNavigation(chooserContainerId(), childFragmentManager, isFirstLoad)
    isFirstLoad = false
    chooserController!!.addListener(this)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Runs after onAttach, so the controller is already set; the cast throws if the controller
    // does not implement SearchListener.
    mSearchAdapter = ShadeSearchAdapter(this, chooserController as ShadeSearchAdapter.SearchListener?)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    chooserController!!.prepareViews()
    return inflater.inflate(R.layout.fragment_part_chooser_navigation, container, false).apply {
      // Renames the layout's container to the subclass id, so the navigation set up in onAttach
      // and the navigationContainer lookup in bindViews find the same view.
      findViewById<View>(R.id.fragment_part_chooser_navigation_container)
        .id = chooserContainerId()
      initView(this, savedInstanceState)
      // viewCreatedUpdate uses the bound views and the search adapter, so it runs after initView.
      withViewOrSkip(
        viewCreatedUpdate(this@ChooserNavigation_Base)
      )
    }
  }

  override fun onDetach() {
    // Unregisters before the controller reference is dropped; the safe call below covers a
    // controller that was never set.
    ServiceLocator.controllerApp().removeRefreshable(this)
    chooserController?.removeListener(this)
    chooserController = null
    super.onDetach()
  }

  override fun reloadOldState() = false
  override fun reloadSearch() = Unit

  protected fun data(): ChooserController.ChooserData = chooserController!!.data()

  override fun onBackPressed(): Boolean = withViewAndDefaultBehavior(
    { super.onBackPressed() }
  ) {
    // The order sets the priority. An open search closes first, then a selected product range tab
    // returns to the catalog, and only then the navigation pops; pop's result becomes the answer.
    when {
      data().display.searchActive -> {
        displaySearch(false, false)
        true
      }
      data().display.productRangeSelected -> {
        selectCatalogTab()
        true
      }
      else -> data().navigation.pop()
    }
  }

  override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
    super.refreshContent(*refreshables)
    // Nothing is refreshed while the data reports it is refreshing; otherwise selection and price
    // refreshes are checked independently, and both may run.
    if (!data().isRefreshing) {
      if (BaseActivity.shouldRefresh(
          ControllerApp.Refreshable.PART_CHOOSER_SELECTION,
          *refreshables
        )) {
        // A selection refresh also refreshes the navigation, in that order.
        chooserController!!.apply {
          refreshSelection()
          refreshNavigation()
        }
      }
      if (BaseActivity.shouldRefresh(
          ControllerApp.Refreshable.PRICE_CONFIGURABLE,
          *refreshables
        )) {
        chooserController!!.refreshPrice()
      }
    }
  }

  /**
   * Holds the views bound from the chooser layout; the tab methods also write
   * display.productRangeSelected in the shared data.
   */
  inner class BaseView(root: View) : FragmentViewContent(root) {

    internal lateinit var topTextViewContainer: TalrerelLinearLayout
    internal lateinit var topTextView: TalrerelTextView
    internal lateinit var currentSelection: TalrerelTextView
    internal lateinit var buttonsContainer: LinearLayout
    internal lateinit var bottomButtons: BaseNavigationController.ButtonBarManager

    internal lateinit var tabsContainer: View
    internal lateinit var catalogTab: View
    private lateinit var catalogTabSelector: View
    internal lateinit var productRangeTab: View
    private lateinit var productRangeTabSelector: View
    private lateinit var navigationContainer: View
    private lateinit var productRangeContainer: View

    internal lateinit var toggleRotate: View
    internal lateinit var toggleOpacity: View

    internal lateinit var searchPanel: View
    internal lateinit var searchRecycler: RecyclerView
    internal lateinit var searchApplyBtn: TextView
    internal lateinit var searchResetBtn: View

    override fun bindViews(savedState: Bundle?) {
      root.let {
        topTextViewContainer = it.findViewById(R.id.fragment_part_chooser_toptext_container)
        topTextView = it.findViewById(R.id.fragment_part_chooser_toptext)
        currentSelection = it.findViewById(R.id.fragment_part_chooser_top_selection)

        tabsContainer = it.findViewById(R.id.fragment_part_chooser_tabs)
        catalogTab = it.findViewById(R.id.fragment_part_chooser_tabs_catalog)
        (catalogTab as TalrerelButton).text = catalogTab.context
          .getFlavorString(R.string.catalog)
        catalogTabSelector = it.findViewById(R.id.fragment_part_chooser_tabs_catalog_selector)
        productRangeTab = it.findViewById(R.id.fragment_part_chooser_tabs_product_range)
        productRangeTabSelector = it.findViewById(R.id.fragment_part_chooser_tabs_product_range_selector)

        buttonsContainer = it.findViewById(R.id.fragment_part_chooser_content_top_buttons)

        toggleRotate = it.findViewById(R.id.fragment_part_chooser_rotate)
        toggleOpacity = it.findViewById(R.id.fragment_part_chooser_opacity)

        searchPanel = it.findViewById(R.id.fragment_part_chooser_search)
        searchRecycler = it.findViewById(R.id.fragment_part_chooser_search_recycler)
        searchApplyBtn = it.findViewById(R.id.fragment_part_chooser_search_apply)
        searchResetBtn = it.findViewById(R.id.fragment_part_chooser_search_reset)

        // Finds the container by the id that onCreateView assigned, not by a layout id.
        navigationContainer = it.findViewById(chooserContainerId())
        productRangeContainer = it.findViewById(R.id.fragment_part_chooser_product_range_container)

        val buttonsLayout = it.findViewById<LinearLayout>(R.id.fragment_part_chooser_content_bottom_buttons)
        // Weights total 6: the back button gets 2 and the spacer 3 below; the search button's
        // weight is not set here.
        buttonsLayout.weightSum = 3f + 2f + 1f
        // Only BACK and SEARCH are put in this map, so the ButtonBarManager can show or hide just
        // these two.
        val buttonsMap = Maps.newHashMap<ChooserController.ChooserButtons, View>()
        buttonsLayout.findViewById<View>(R.id.fragment_part_chooser_content_back_button)
          .let { view ->
            (view.layoutParams as LinearLayout.LayoutParams).weight = 2f
            buttonsMap[ChooserController.ChooserButtons.BACK] = view
          }
        // Passed as both first and last of the line, so it gets no negative right margin.
        buttonsMap[ChooserController.ChooserButtons.SEARCH] = addIconButton(
          LayoutInflater.from(buttonsLayout.context), buttonsLayout, true, true, ChooserController.ChooserButtons.SEARCH
        )
        buttonsLayout.findViewById<View>(R.id.fragment_part_chooser_search_spacer)
          .let { view ->
            (view.layoutParams as LinearLayout.LayoutParams).weight = 3f
          }
        bottomButtons = BaseNavigationController.ButtonBarManager(
          buttonsLayout, ViewUtils.AnimationType.FROM_SIDE_VERTICAL, ViewUtils.AnimationType.TO_THE_BOTTOM, buttonsMap
        )
      }
    }

    internal fun selectCatalogTab() = selectTab(true)
    internal fun selectProductRangeTab() = selectTab(false)
    /**
     * Activates one tab and its selector, fades its container in and the other out, then stores
     * the choice.
     */
    private fun selectTab(isCatalogTab: Boolean) {
      catalogTab.isActivated = isCatalogTab
      catalogTabSelector.isActivated = isCatalogTab
      ViewUtils.AnimationBuilder.forView(navigationContainer, if (isCatalogTab) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
      productRangeTab.isActivated = !isCatalogTab
      productRangeTabSelector.isActivated = !isCatalogTab
      ViewUtils.AnimationBuilder.forView(productRangeContainer, if (!isCatalogTab) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
      // Holds the previous value; for example, false before selectTab(false) sets it true, so the
      // values differ and the buttons refresh, while selecting the same tab again refreshes
      // nothing.
      val changed = data().display.productRangeSelected
      data().display.productRangeSelected = !isCatalogTab
      if (changed != data().display.productRangeSelected) chooserController!!.refreshButtons()
    }

    internal fun animateCurrentTab(
      visible: Boolean,
      animationType: ViewUtils.AnimationMode
    ) {
      // Only the container of the selected tab is faded, so the hidden tab stays hidden.
      val animatedView = if (data().display.productRangeSelected) productRangeContainer else navigationContainer
      ViewUtils.AnimationBuilder.forView(animatedView, if (visible) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).setMode(animationType).start()
    }

  }

  /**
   * Gets an item with the section index and its product range, and its result replaces the product
   * range container's fragment.
   */
  protected abstract fun productRangeFragment(navigationItem: ChooserNavigationItem): Fragment
  protected abstract fun useSections(): Boolean
  @IdRes
  protected abstract fun chooserContainerId(): Int
  /**
   * Compared with each section's sectionNumber when onItemsReady picks a starting section.
   */
  protected abstract fun targetedSection(): Int
  protected abstract fun useSpringboard(): Boolean

  /**
   * Builds the top message from section guidance, the original guidance and the current category
   * name. For example, an ITEMS_OF_CATEGORY item with section guidance G and category path P gives
   * G, a newline, then P ellipsized.
   */
  override fun guidanceChanged() = withViewOrSkip {
    val chooserData = data()
    val context = this.context
    // When the resource flag is false the message is absent, so the container fades out and its
    // text is left as it was.
    val topMessage = if (!context.resources.getBoolean(R.bool.display_part_chooser_guidance)) Optional.absent() else {
      val currentItem = chooserData.navigation?.getCurrentItem()
      val topMessageBuilder = StringBuilder(20)
      // With no current item, only the original guidance counts; an empty result becomes absent at
      // the end.
      if (currentItem == null) topMessageBuilder.append(chooserData.originalGuidance.or(""))
      else {
        when (currentItem.displayMode) {
          ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY,
          ChooserNavigationItem.DisplayMode.CATEGORIES_OF_SECTION -> {
            if (chooserData.sectionGuidance.isPresent) {
              topMessageBuilder.append(chooserData.sectionGuidance.get())
            }
          }
          else -> Unit
        }
        // The original guidance is a fallback only when the section guidance added nothing.
        if (topMessageBuilder.isEmpty()) {
          if (chooserData.originalGuidance.isPresent) {
            topMessageBuilder.append(chooserData.originalGuidance.get())
          }
        }
        // With the product range tab selected, the category is the section's product range;
        // otherwise it is the item's own category.
        val currentCategory = if (chooserData.display.productRangeSelected) {
          val section = currentItem.findSection(chooserData)
          if (section != null) section.productRange else Optional.absent()
        } else {
          Optional.fromNullable(currentItem.findCategory(chooserData))
        }
        if (currentCategory.isPresent && currentCategory.get().nameWithParents.isNotEmpty()) {
          // The newline is added only between two parts, never as a leading line.
          if (topMessageBuilder.isNotEmpty()) topMessageBuilder.append('\n')
          topMessageBuilder.append(TextFormatter.ellipsizeDefault(context, currentCategory.get().nameWithParents))
        }
      }
      Optional.fromNullable(if (topMessageBuilder.isNotEmpty()) topMessageBuilder.toString() else null)
    }
    ViewUtils.AnimationBuilder.forView(topTextViewContainer, if (topMessage.isPresent) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
    // Text changes only when a message is present; a fade out keeps the old text.
    if (topMessage.isPresent) ViewUtils.setTextWithFade(topTextView, topMessage.orNull())
  }

  override fun currentSelectionTitleChanged() = withViewOrSkip {
    val currentSelectionDisplay = data().currentSelectionDisplay
    // The title view fades out when no selection is displayed, and its old text stays as it was.
    ViewUtils.AnimationBuilder.forView(currentSelection, if (currentSelectionDisplay.isPresent) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
    if (currentSelectionDisplay.isPresent) {
      ViewUtils.setTextWithFade(currentSelection, currentSelectionDisplay.orNull())
    }
  }

  override fun productRangeStateChanged() = onVisualizeRequested(
    productRangeUpdate(this)
  )

  /**
   * Resets the toolbar, fills the search list, then picks the navigation item to show and pushes
   * it or replaces the top with it.
   */
  override fun onItemsReady() = onVisualizeRequested {
    initToolbar(false)
    val chooserData = data()
    if (chooserData.display.searchEnabled) {
      val items: MutableList<RecyclerItem<SearchItem, out FlexibleViewHolder>> = Lists.newArrayListWithCapacity(chooserData.searchItems.size)
      // Items are created for every search item, but they reach the adapter only when a shade
      // search is present.
      for (searchItem in chooserData.searchItems) items.add(mSearchAdapter!!.createItem(searchItem))
      if (chooserData.shadeSearch.isPresent) {
        mSearchAdapter!!.setItems(items, chooserData.shadeSearch.get())
      }
    }
    // Set when the current item still points to a valid category: it is pushed instead of replacing the top
    var isSectionForced = false
    val springboardItem = if (useSpringboard()) ChooserNavigationItem(ChooserNavigationItem.DisplayMode.SPRINGBOARD_ITEMS) else null
    // Priority: sections mode first, then the still-valid current category, then the springboard,
    // then all items when there are no sections, then the targeted section, else items of a
    // category.
    val newNavigationItem = when {
      useSections() -> ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
      else -> {
        val currentItem = chooserData.navigation.getCurrentItem()
        val currentSection = currentItem?.sectionIndex
        val currentCategory = when {
          // A negative section index skips the category lookup, so such an item is not kept.
          currentItem == null || currentSection == null || currentSection < 0 -> null
          else -> currentItem.findCategory(chooserData)
        }
        when {
          currentSection != null && currentCategory != null -> {
            isSectionForced = true
            ChooserNavigationItem(currentSection, currentCategory)
          }
          springboardItem != null -> springboardItem
          chooserData.sections.isEmpty() -> ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ALL_ITEMS_WITH_SECTIONS)
          else -> {
            // The fold keeps the last match. If sections at index 0 and 2 both carry the targeted
            // number, the item uses index 2; sections without a section value are passed over.
            val targetedCategory = chooserData.sections.foldIndexed(null as ChooserNavigationItem?) { index, acc, sectionData ->
              if (!sectionData.section.isPresent) acc
              else if (sectionData.section.get().sectionNumber == targetedSection()) ChooserNavigationItem(index, sectionData.content)
              else acc
            }
            targetedCategory ?: ChooserNavigationItem(ChooserNavigationItem.DisplayMode.ITEMS_OF_CATEGORY)
          }
        }
      }
    }
    chooserData.needsRefresh = false
    // A kept category is pushed onto the stack, and only when it differs from the current item, so
    // the same item is not pushed twice.
    if (isSectionForced) {
      if (chooserData.navigation.getCurrentItem() != newNavigationItem) {
        chooserData.navigation.push(newNavigationItem)
      }
    } else {
      when {
        // With a single item the top is replaced only when it differs; with deeper stacks the top
        // is always replaced.
        chooserData.navigation.items.size == 1 -> {
          if (chooserData.navigation.getCurrentItem() != newNavigationItem) {
            chooserData.navigation.replaceTop(newNavigationItem)
          }
        }
        else -> chooserData.navigation.replaceTop(newNavigationItem)
      }
    }
  }

  override fun setSearchCountLabel(searchCountLabel: String) = withViewOrSkip(searchCountLabelUpdate(searchCountLabel))

  private fun setButtonDecoration(button: View, isFirstOfLine: Boolean) {
    // The rounded-radius dimension is applied, and whether the button starts the line is forwarded
    // to setCornerRadii2.
    ViewUtils.setCornerRadii2(
      button,
      resources.getDimensionPixelSize(R.dimen.button_rounded_radius).toFloat(),
      isFirstOfLine,
      false,
      false,
      false
    )
  }

  private fun addIconButton(
    inflater: LayoutInflater,
    parent: ViewGroup,
    isFirstOfLine: Boolean,
    isLastOfLine: Boolean,
    type: ChooserController.ChooserButtons
  ): View = parent.run root@{
    // Inflates the icon button and adds it to the parent before its type is checked, so an
    // unsupported type throws after the button is already in the parent.
    return@root (inflater.inflate(R.layout.item_bottom_menu_icon, this, false) as TalrerelImageButton)
      .also(this@root::addView)
      .apply {
        (layoutParams as LinearLayout.LayoutParams).rightMargin =
          if (!isLastOfLine) -ResourcesUtils.dpToPx(this@ChooserNavigation_Base.context!!, 3) else 0
        setButtonDecoration(this, isFirstOfLine)
        when (type) {
          ChooserController.ChooserButtons.SEARCH -> {
            setImageResource(R.drawable.ic_action_search)
          }
          else -> throw IllegalArgumentException("Unsupported button type : $type")
        }
      }
  }

  private fun initToolbar(viewInitialization: Boolean) {
    withViewOrSkip(toolbarUpdate(this, viewInitialization))
  }

  private fun displaySearch(displaySearch: Boolean, isInitialization: Boolean) {
    withViewOrSkip(searchDisplayUpdate(this, displaySearch, isInitialization))
  }

  private fun initButton(button: View?, displayed: Boolean) {
    // Shows or hides the button at once with no animation and enables it only while displayed; the
    // !! throws on a null button.
    ViewUtils.AnimationBuilder.forView(button, if (displayed) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT)
      .setMode(ViewUtils.AnimationMode.INSTANT)
      .start()
    button!!.isEnabled = displayed
  }

  /**
   * Each builder returns a lambda with BaseView as receiver, and takes the fragment explicitly so
   * the lambda can reach the fragment's data and helpers.
   */
  companion object {
    /** The buttons follow the item shown: back below the first level, search where the chooser searches. */
    private fun currentItemUpdate(fragment: ChooserNavigation_Base): BaseView.() -> Unit = {
      val data = fragment.data()
      bottomButtons.setVisible(ChooserController.ChooserButtons.BACK, !data.navigation.isAtRoot)
      bottomButtons.setVisible(ChooserController.ChooserButtons.SEARCH, data.display.searchEnabled)
    }

    /** The new views: their clicks, the search list, then the state the data holds. */
    private fun viewCreatedUpdate(fragment: ChooserNavigation_Base): BaseView.() -> Unit = {
      catalogTab.setOnClickListener { selectCatalogTab() }
      productRangeTab.setOnClickListener { selectProductRangeTab() }
      bottomButtons.button(ChooserController.ChooserButtons.BACK)?.setOnClickListener {
        // Back pops the navigation stack; its result is not used here.
        fragment.data().navigation.pop()
      }
      bottomButtons.button(ChooserController.ChooserButtons.SEARCH)?.setOnClickListener {
        // The search button toggles the panel from the current searchActive flag.
        fragment.displaySearch(!fragment.data().display.searchActive, false)
      }
      searchApplyBtn.setOnClickListener { fragment.displaySearch(false, false) }
      searchResetBtn.setOnClickListener {
        val shadeSearch = fragment.data().shadeSearch
        // Reset gives the adapter an empty list, and only when a shade search is present.
        if (shadeSearch.isPresent) fragment.mSearchAdapter!!.setItems(ArrayList(), shadeSearch.get())
      }
      RecyclerBuilder.createLinear(searchRecycler, fragment.mSearchAdapter, RecyclerView.VERTICAL).apply(fragment::addRecyclerBuilder)
      fragment.displaySearch(fragment.data().display.searchActive, true)
      fragment.initToolbar(true)
    }

    /** The tabs show when the section shown has a product range, whose items the second tab lists. */
    private fun productRangeUpdate(fragment: ChooserNavigation_Base): BaseView.() -> Unit = {
      val data = fragment.data()
      val currentItem = data.navigation.getCurrentItem()
      val section = currentItem?.findSection(data)
      val sectionIndex = currentItem?.sectionIndex
      val productRange = section?.productRange ?: Optional.absent()
      ViewUtils.AnimationBuilder.forView(tabsContainer, if (productRange.isPresent) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).start()
      if (productRange.isPresent && sectionIndex != null) {
        // Each change with a present product range and section index replaces the product range
        // fragment; committing allows state loss, so it does not throw after state is saved.
        fragment.childFragmentManager.beginTransaction()
          .replace(R.id.fragment_part_chooser_product_range_container, fragment.productRangeFragment(ChooserNavigationItem(sectionIndex, productRange.get())))
          .commitAllowingStateLoss()
      } else if (data.display.productRangeSelected) {
        // With no product range to show, a selected range tab falls back to the catalog, so
        // productRangeSelected does not stay true for a hidden tab.
        selectCatalogTab()
      }
    }

    /** The search's apply button tells how many items the search finds. */
    private fun searchCountLabelUpdate(searchCountLabel: String): BaseView.() -> Unit = {
      searchApplyBtn.text = searchCountLabel
    }

    /** The bar above the items: the tab shown, and the part's toggles, which the chooser does not offer. */
    private fun toolbarUpdate(fragment: ChooserNavigation_Base, viewInitialization: Boolean): BaseView.() -> Unit = {
      fragment.initButton(toggleRotate, false)
      fragment.initButton(toggleOpacity, false)
      if (viewInitialization) {
        // On view creation the tab shown follows the stored flag; later calls leave the tabs
        // alone.
        if (fragment.data().display.productRangeSelected) selectProductRangeTab() else selectCatalogTab()
      }
    }

    /** The search panel shows over the items, which hide behind it. */
    private fun searchDisplayUpdate(fragment: ChooserNavigation_Base, displaySearch: Boolean, isInitialization: Boolean): BaseView.() -> Unit = {
      fragment.data().display.searchActive = displaySearch
      val mode = if (isInitialization) ViewUtils.AnimationMode.INSTANT else ViewUtils.AnimationMode.ANIMATE
      ViewUtils.AnimationBuilder.forView(searchPanel, if (displaySearch) ViewUtils.AnimationType.ALPHA_IN else ViewUtils.AnimationType.ALPHA_OUT).setMode(mode).start()
      animateCurrentTab(!displaySearch, mode)
    }
  }
}
