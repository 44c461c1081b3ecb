/*
 * Base fragment for chooser content screens, which list the sections and items of a
 * ChooserController's data. Between onAttach and onDetach it is registered with the configurator
 * service and with the controller found under the constructor's key. onCreate reads the
 * ChooserNavigationItem that initArgs put in the arguments. onCreateView inflates the layout, sets
 * margins and padding, and calls the subclass hook. onDataReady gathers the matching sections,
 * categories and items and passes them to the subclass's prepareItems. It then posts the returned
 * callback, which stores the displayed items and hides the loader.
 */
package com.talrerel.osmose.android.activities.fragments.visualization.choosers.navigation.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragmentKt
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.ChooserController
import com.talrerel.osmose.android.interfaces.controllers.ChooserItemsListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.choosers.ChooserNavigationItem
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.LoadingIndicator
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.controller.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.states.ConfiguratorState
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.server.Accessory

abstract class Chooser_Base(
    private val controllerInstanceKey: ViewKey
) : BaseFragmentKt<Chooser_Base.BaseView>(),
    ChooserItemsListener,
    ItemAdapter.AdapterDataListener,
    ConfiguratorConfigurationListener {

    /**
     * Lazy, because resources can only be read once the fragment has a context; it is first read
     * when the view content is created.
     */
    private val loadingMessage by lazy { getString(R.string.loading) }
    protected abstract val emptyMessage: String
    protected open fun contentSideMargins() = 0

    /**
     * Extra bottom space matching the height of the small navigation buttons. It is added as
     * padding when the configurator bottom UI is used; otherwise subclasses can use it as a
     * footer.
     */
    protected val bottomSpace by lazy { resources.getDimensionPixelOffset(R.dimen.navigation_small_buttons_height) }
    /**
     * This flag and bottomSpaceUsesPadding are always opposite, so exactly one way of adding the
     * bottom space applies.
     */
    protected val bottomSpaceUsesFooter by lazy { !useConfiguratorBottomUI() }
    private val bottomSpaceUsesPadding by lazy { useConfiguratorBottomUI() }

    /**
     * Set in onCreate; reading it earlier throws.
     */
    protected lateinit var navigationItem: ChooserNavigationItem

    /** The content lists one item a line across the configurator's bottom panel. */
    protected val isCompact: Boolean
        get() = useConfiguratorBottomUI()
    /**
     * Set in onAttach and cleared in onDetach. data() and the forwarding methods dereference it
     * with !!, so they may only be called while the fragment is attached.
     */
    protected var chooserController: ChooserController? = null
    protected fun data(): ChooserController.ChooserData = chooserController!!.data()
    /**
     * Called from onCreateView once the views are bound and the margins are set, before any
     * loading starts.
     */
    protected abstract fun onCreateViewInternal()

    // Runs the block once at least `delay` ms have passed since the fragment was attached
    private fun postAfter(delay: Long, block: () -> Unit) {
        // Example: with delay 400 and attachTimestamp 150 ms ago, delayLeft is 250, so the block
        // is posted 250 ms later. If the fragment was attached 500 ms ago, delayLeft is -100 and
        // the block is posted at once.
        if (delay > 0) {
            val delayLeft = delay - (System.currentTimeMillis() - attachTimestamp)
            if (delayLeft > 0) {
                mHandler.postDelayed(block, delayLeft)
                return
            }
            mHandler.post(block)
            return
        }
        mHandler.post(block)
    }

    /**
     * Holds the views of fragment_part_chooser_content. scrollArrow and its visibility flag are
     * not set in this class.
     */
    class BaseView(root: View, private val loadingMessage: String) : FragmentViewContent(root) {
        lateinit var dataRecycler: RecyclerView
        lateinit var emptyView: TextView
        internal lateinit var loadingView: LoadingIndicator.LoadingOverlay
        internal lateinit var marginContainer: View
        internal var scrollArrow: View? = null
        internal var scrollArrowVisibility = false

        override fun bindViews(savedState: Bundle?) {
            dataRecycler = root.findViewById(R.id.fragment_part_chooser_recycler)
            emptyView = root.findViewById(R.id.fragment_part_chooser_empty)
            // The loading overlay is created over the root with the text given to the constructor.
            loadingView = LoadingIndicator.create(root, loadingMessage)
            marginContainer = root.findViewById(R.id.fragment_part_chooser_content_container)
        }
    }

    override fun createViewInternal(root: View): BaseView = BaseView(root, loadingMessage)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ServiceLocator.configurator().attach(this)
        // The key given to the constructor selects which controller instance this screen shows;
        // the cast assumes that controller is a ChooserController.
        chooserController = baseController.controllerFor(controllerInstanceKey) as ChooserController
        chooserController!!.attach(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! means the fragment must have been created with a bundle filled by initArgs.
        navigationItem = arguments!!.getSerializable(CHOOSER_NAVIGATION_ITEM_KEY) as ChooserNavigationItem
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_part_chooser_content, container, false)
        initView(view, savedInstanceState)
        withViewOrSkip {
            emptyView.text = emptyMessage
            // Adds to the layout's own bottom padding. For example, 8 px of existing padding plus
            // a bottomSpace of 48 gives 56.
            if (bottomSpaceUsesPadding) {
                marginContainer.setPadding(
                    marginContainer.paddingLeft,
                    marginContainer.paddingTop,
                    marginContainer.paddingRight,
                    marginContainer.paddingBottom + bottomSpace
                )
            }
            dataRecycler.setHasFixedSize(true)
            // Left and right margins always get the same value, which is 0 unless a subclass
            // overrides contentSideMargins.
            val sideMargins = contentSideMargins()
            (marginContainer.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = sideMargins
            (marginContainer.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = sideMargins
        }
        onCreateViewInternal()
        // This only shows the loader; the list itself is built when onDataReady runs.
        if (data().isReady) {
            startLoading()
        }
        return view
    }

    override fun onDetach() {
        // Unregisters from both listeners before nulling the controller, so no later callback
        // reaches a detached fragment through them.
        ServiceLocator.configurator().detach(this)
        if (chooserController != null) {
            chooserController!!.detachView(this)
        }
        chooserController = null
        super.onDetach()
    }

    override fun refreshContent(vararg refreshables: ControllerApp.Refreshable) {
        super.refreshContent(*refreshables)
        // Only when the data is ready does the refresh show the loader and rebuild the list
        // right away. Data not ready yet is rebuilt through onDataReady.
        if (BaseActivity.shouldRefresh(null, *refreshables)) {
            if (data().isReady) {
                startLoading()
                onDataReady()
            }
        }
    }

    /**
     * The list shows content: not news of the chooser's data (onDataReady), which would list it
     * again; the screens showing a selection apply it then (ChooserItems).
     */
    override fun onContentAvailable() {}

    override fun onSectionsReady(configuration: ChooserConfiguration) {
        // The chooser's panel makes its tabs of the sections; a content screen lists its own.
    }

    override fun onItemLoadingStateChanged(newProgress: ConfiguratorState.ItemLoadingProgress) {
        // Nothing to do
    }

    /**
     * The next three overrides pass configurator events on to the controller.
     */
    override fun refreshProductRangeMenu() {
        chooserController!!.onContentAvailable()
    }

    override fun onItemsReady() {
        chooserController!!.onItemsReady()
    }

    override fun refreshPartSelection() {
        chooserController!!.refreshPartSelection()
    }

    /**
     * May return null; startLoading then shows the plain loading overlay.
     */
    protected abstract fun adapter(): AbstractAdapter<*>?

    override fun startLoading() {
        withViewOrSkip {
            // The loader only appears for search results or while an animated reload is pending.
            if (navigationItem.displayMode.displaysSearchResults() || data().shouldAnimate) {
                val adapter = adapter()
                // While not searching and an adapter exists, the overlay takes its state from the
                // adapter; otherwise it is shown plainly.
                if (!chooserController!!.isSearching && adapter != null)
                    loadingView.updateFromAdapter(adapter)
                else
                    loadingView.show()
            }
        }
    }

    override fun onDataReady() {
        withViewOrSkip {
            // The posted work below needs resources and the activity, so a detached fragment
            // builds nothing.
            if (activity == null)
                return@withViewOrSkip

            val isSearching = chooserController!!.isSearching
            val displayItems: MutableList<Optionable> = ArrayList()
            // A null section means every section is listed.
            val section = navigationItem.findSection(data())
            val categoryId = navigationItem.categoryId()
            val sections = Lists.newArrayList<ChooserSectionData>()

            // When searching, only the sections filed under the navigation item's category are
            // used; if the data lacks that category, the list ends up empty.
            val initialSections = if (isSearching) {
                if (data().containsCategory(Optional.of(categoryId)))
                    data().sectionsByCategoryId[categoryId]!!
                else
                    emptyList()
            } else
                data().sections
            for (currentSection in initialSections) {
                if (section == null || currentSection == section) {
                    sections.add(currentSection)
                    for (item in currentSection.allItems) {
                        val optionable = item.asOptionable()
                        // Items that have no Optionable form are left out of the displayed items
                        // but still count through their section.
                        if (optionable.isPresent) {
                            displayItems.add(optionable.get())
                        }
                    }
                }
            }
            // Keeps the section order; sections that lack the category get no entry.
            val categories = LinkedHashMap<ChooserSectionData, ChooserCategoryData>()
            for (currentSection in sections) {
                if (section == null || section == currentSection) {
                    val category = currentSection.content.findById(categoryId)
                    if (category.isPresent)
                        categories[currentSection] = category.get()
                }
            }
            // prepareItems does its work now, and the callback it returns runs later on the
            // handler.
            val onPrepared = prepareItems(sections, categories)
            // Example: with shouldAnimate false the delay is 0 and the result is posted at once;
            // otherwise the platform's medium animation time is used.
            val animTime = when {
                !data().shouldAnimate -> 0L
                else -> resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            }
            // The displayed items, the subclass callback and hiding the loader are applied
            // together in one posted block.
            postAfter(animTime) {
                withViewOrSkip {
                    data().displayedItems = displayItems
                    onPrepared()
                    loadingView.hide()
                }
            }
            // Cleared at once, before the posted block runs, so a refresh arriving in the meantime
            // does not animate again.
            data().shouldAnimate = false
        }
    }

    /**
     * Receives the filtered sections and each one's category, and returns the step that puts them
     * on screen.
     */
    protected abstract fun prepareItems(
        sections: List<ChooserSectionData>,
        categories: Map<ChooserSectionData, ChooserCategoryData>
    ): () -> Unit

    override fun displayShadesForAccessory(accessory: Accessory) {
        // default implementation : do nothing
    }

    override fun updateShadesForAccessory(accessory: Accessory) {
        // default implementation : do nothing
    }

    companion object {
        /**
         * Bundle key used by initArgs and read back in onCreate.
         */
        private const val CHOOSER_NAVIGATION_ITEM_KEY = "CHOOSER_NAVIGATION_ITEM_KEY"

        @JvmStatic
        fun initArgs(bundle: Bundle, navigationItem: ChooserNavigationItem) {
            bundle.putSerializable(CHOOSER_NAVIGATION_ITEM_KEY, navigationItem)
        }
    }
}
