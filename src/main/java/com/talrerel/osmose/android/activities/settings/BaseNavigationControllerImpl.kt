package com.talrerel.osmose.android.activities.settings

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.talrerel.osmose.android.activities.BaseActivity
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment.FragmentOpeningMode
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController
import com.talrerel.osmose.android.interfaces.controllers.BaseNavigationController.BaseData
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.controllers.Chooser
import com.talrerel.osmose.android.interfaces.controllers.NavigationButtonsListener
import com.talrerel.osmose.android.interfaces.controllers.NavigationListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.runtimeObjects.navigation.BaseNavigation
import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search

/**
 * Base of the controllers of a navigation screen (catalog, projects): keeps the screen's data (its
 * navigation stack, search and buttons), shows the stack's items in the container it is given in
 * initController, and tells its listeners each item the stack shows.
 */
abstract class BaseNavigationControllerImpl<ITEM : NavigationStack.StackItem, BUTTONS, SEARCH : Search<*>>(instanceKey: BaseView.ViewKey) :
    BaseControllerImpl(instanceKey), Chooser<ITEM>, NavigationStack.FragmentManagerProvider,
    NavigationListener<ITEM>, BaseNavigation.FragmentManagerProvider, BaseNavigationController<ITEM, BUTTONS> {
    protected val subscriptions = SubscriptionHelper()
    protected var containerId = -1
    private var fragmentManager: FragmentManager? = null
    private var data: BaseData<ITEM, BUTTONS, SEARCH>? = null
    private var choice: ITEM? = null
    private val navigationListeners = LinkedHashSet<NavigationListener<ITEM>>()
    private val buttonListeners = LinkedHashSet<NavigationButtonsListener<ITEM>>()

    protected abstract fun createDataInternal(): BaseData<ITEM, BUTTONS, SEARCH>

    /** Sets the data's navigation, showing its items in [containerId]. */
    protected abstract fun createNavigation()

    /** Sets the data's buttons for the item shown. */
    protected abstract fun updateMainButtonsInternal(item: ITEM)

    protected abstract fun onSaveInstanceStateInternal(outState: Bundle)

    protected abstract fun onRetrieveInstanceStateInternal(savedState: Bundle)

    /** Told the whole stack each time it shows another item. */
    protected open fun onNavigationChangedInternal(newNavigation: ArrayList<ITEM>) {}

    fun baseData(): BaseData<ITEM, BUTTONS, SEARCH> = data ?: createDataInternal().also { data = it }

    open fun data(): BaseData<ITEM, BUTTONS, SEARCH> = baseData()

    /**
     * Shows the navigation in the container of the fragment manager; a navigation kept from before
     * (the screen being rebuilt) finds its fragments again there.
     */
    fun initController(containerId: Int, openingMode: FragmentOpeningMode, fragmentManager: FragmentManager?) {
        this.containerId = containerId
        this.fragmentManager = fragmentManager
        fragmentOpeningMode = openingMode
        if (baseData().navigation == null) createNavigation() else baseData().navigation.refresh()
    }

    override fun getFragmentManager(): FragmentManager? = fragmentManager

    /** As the screens' fragments tell it: the configurator's panels sit at the bottom but on landscape tablets. */
    fun useConfiguratorBottomUI(): Boolean =
        !(getBooleanResource(R.bool.is_tablet) && getBooleanResource(R.bool.is_landscape))

    override fun choose(item: ITEM, direction: ViewUtils.Direction?) {
        choice = item
        for (listener in navigationListeners) listener.onNavigationChanged(item, direction)
        onNavigationChangedInternal(ArrayList(baseData().navigation.items))
        updateMainButtonsInternal(item)
        for (listener in buttonListeners) listener.updateButtons(item)
    }

    /** Goes back up the stack to the item: pushing an item of the stack drops those above it. */
    override fun navigateBackTo(item: ITEM) = baseData().navigation.push(item)

    /** A [BaseNavigation] tells its listener, the controller, the item it shows. */
    override fun onNavigationChanged(newItem: ITEM, direction: ViewUtils.Direction?) = choose(newItem, direction)

    /** Sets and tells the buttons of the item shown again (its content changed). */
    fun reset() {
        baseData().navigation?.currentItem?.let { item ->
            updateMainButtonsInternal(item)
            for (listener in buttonListeners) listener.updateButtons(item)
        }
    }

    /** Tells the button listeners the buttons of the item shown, as they are set. */
    protected fun showButtons() {
        baseData().navigation?.currentItem?.let { item -> for (listener in buttonListeners) listener.updateButtons(item) }
    }

    override fun clearChoice() {
        choice = null
    }

    override fun hasChoice(): Boolean = choice != null

    @Suppress("UNCHECKED_CAST")
    override fun attachListener(listener: Any) {
        if (listener is NavigationListener<*>) navigationListeners.add(listener as NavigationListener<ITEM>)
        if (listener is NavigationButtonsListener<*>) buttonListeners.add(listener as NavigationButtonsListener<ITEM>)
    }

    override fun detachListener(listener: Any) {
        navigationListeners.remove(listener)
        buttonListeners.remove(listener)
    }

    override fun bind(activity: BaseActivity) {}

    override fun unbind() {
        fragmentManager = null
    }

    override fun onSaveInstanceState(outState: Bundle) = onSaveInstanceStateInternal(outState)

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        if (savedState != null) onRetrieveInstanceStateInternal(savedState)
    }

    override fun onDestroy() = subscriptions.unsubscribe()
}
