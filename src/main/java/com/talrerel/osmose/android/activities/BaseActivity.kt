package com.talrerel.osmose.android.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.MenuRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.fragments.projects.ProjectFragment
import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.settings.BaseControllerImpl
import com.talrerel.osmose.android.interfaces.controllers.BaseView
import com.talrerel.osmose.android.interfaces.objects.OnDrawerItemClickedListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.navigation.Destination
import com.talrerel.osmose.android.navigation.NavigationDrawerItem
import com.talrerel.osmose.android.presenter.ActivityPresenter
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.NavigationItem as CatalogItem
import com.talrerel.osmose.android.slidingmenu.adapter.NavigationDrawerListAdapter
import com.talrerel.osmose.android.util.CroutonBuilder
import com.talrerel.osmose.android.util.ExternalResultUtils
import com.talrerel.osmose.android.util.StoreModeHandler
import com.talrerel.osmose.android.util.TalrerelPreferences
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.videoplayer.VideoPlayer
import com.talrerel.osmose.android.util.views.ShowCase
import com.talrerel.osmose.core.app.modules.ControllerApp
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.listeners.ConfiguratorContextualEventsListener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.BookmarkService

/**
 * Base of the app's screens: shows the screen's fragment in content_frame, starts the controllers
 * listed by startedControllers() and hands them the activity's lifecycle, and shows messages and
 * errors over the content.
 */
abstract class BaseActivity : AppCompatActivity(), ActivityPresenter {

    /** What the toolbar's home button does. */
    enum class HomeBehavior { DRAWER, BACK }

    /** Whether the navigation drawer is opened, and whether a screen's content is shown in it. */
    enum class DrawerState { OPENED_WITHCONTENT, OPENED_NOCONTENT, CLOSED_NOCONTENT, CLOSED_WITHCONTENT }

    /** Cancelled on stop, or on destroy when unsubscribeOnDestroy() says so. */
    val subscriptions = SubscriptionHelper()

    private val controllers = LinkedHashMap<BaseView.ViewKey, BaseView>()
    private val items = ArrayList<Any>()
    private val menus = ArrayList<Int>()
    private val shownBehaviors = ArrayList<HomeBehavior>()
    private var actionMode: ActionMode? = null
    private var enabled = true

    var homeBehavior = HomeBehavior.DRAWER
        set(value) {
            field = value
            supportActionBar?.setDisplayHomeAsUpEnabled(value == HomeBehavior.BACK)
        }

    /** Between onResume and onPause. */
    var isActive = false
        private set

    /** False once the state is saved, until the activity starts again. */
    var areFragmentTransactionsSafe = false
        private set

    lateinit var overlayContainer: ViewGroup
        private set

    /** The screen's toolbar, where its layout has one. */
    var toolbarManager: ToolbarManager? = null
        private set

    /**
     * Keys of the controllers this screen starts; subclasses add theirs to this list. A screen with
     * the navigation drawer starts the projects' controller of the drawer, which shows their list.
     */
    open fun startedControllers(): MutableList<BaseView.ViewKey> =
        if (hideNavigationDrawer()) ArrayList() else arrayListOf(BaseView.ViewKey.PROJECTS_IN_DRAWER)

    protected open fun unsubscribeOnDestroy(): Boolean = false

    /** Whether the screen goes without the navigation drawer. */
    protected open fun hideNavigationDrawer(): Boolean = false

    /** Called on each resume, once the controllers are resumed. */
    protected open fun onActivityReady() {}

    /** Leaves the screen when back is pressed with nothing left to pop. */
    protected open fun exit() = finish()

    protected open fun onMenuItemClick(item: MenuItem): Boolean = super.onOptionsItemSelected(item)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        overlayContainer = findViewById<ViewGroup>(R.id.overlay_container)!!
        toolbarManager = findViewById<View>(R.id.toolbar)?.let { ToolbarManager(it) }
        setUpNavigationDrawer()
        for (key in startedControllers()) {
            val controller = ControllerFactory.create(key)
            controllers[key] = controller
            controller.attach(this)
            controller.onRestore(savedInstanceState?.getBundle(key.name))
            controller.onCreate2()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_base

    /** The navigation drawer's sections, where the layout has the drawer and the screen shows it. */
    private fun setUpNavigationDrawer() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout) ?: return
        if (hideNavigationDrawer()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            return
        }
        val adapter = NavigationDrawerListAdapter(this)
        adapter.addListener(OnDrawerItemClickedListener {
            if (it == NavigationDrawerItem.PROJECTS) {
                showInDrawer(ProjectFragment.newInstance(BaseView.ViewKey.PROJECTS_IN_DRAWER))
            } else {
                drawer.closeDrawers()
                openSection(it)
            }
        })
        drawer.addDrawerListener(OpenedDrawerTitle())
        val list = findViewById<RecyclerView>(R.id.navigation_drawer_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        // Nothing in the app shares the store.
        adapter.updateItems(NavigationDrawerItem.values().filter { it != NavigationDrawerItem.STORE_SHARE }.map { NavigationDrawerListAdapter.contentItem(it) })
    }

    /** The screen the drawer shows in place of its sections (the projects' list), null for none. */
    private fun drawerContent(): BaseFragment? =
        supportFragmentManager.findFragmentById(R.id.navigation_drawer_content) as? BaseFragment

    /** Shows the fragment in the drawer in place of its sections, until the drawer closes. */
    private fun showInDrawer(fragment: BaseFragment) {
        showActivity(homeBehavior)
        supportFragmentManager.beginTransaction().replace(R.id.navigation_drawer_content, fragment).commitNow()
        findViewById<View>(R.id.navigation_drawer_list)!!.visibility = View.GONE
        findViewById<View>(R.id.navigation_drawer_content)!!.visibility = View.VISIBLE
    }

    /** The drawer shows its sections again. */
    private fun removeDrawerContent() {
        val content = drawerContent() ?: return
        supportFragmentManager.beginTransaction().remove(content).commitNowAllowingStateLoss()
        findViewById<View>(R.id.navigation_drawer_content)!!.visibility = View.GONE
        findViewById<View>(R.id.navigation_drawer_list)!!.visibility = View.VISIBLE
        hideActivity(HomeBehavior.DRAWER)
    }

    /** The toolbar's opened-drawer title, shown as the screen's title while the drawer is opened. */
    private inner class OpenedDrawerTitle : DrawerLayout.SimpleDrawerListener() {
        private var closedTitle: CharSequence? = null

        override fun onDrawerOpened(drawerView: View) {
            closedTitle = title
            title = toolbarManager?.openedDrawerTitle ?: return
        }

        override fun onDrawerClosed(drawerView: View) {
            removeDrawerContent()
            closedTitle?.let { title = it }
            closedTitle = null
        }
    }

    /** Opens the screen of the drawer's entry, unless this screen stands for it. */
    private fun openSection(item: NavigationDrawerItem) {
        if (item == destination?.item) return
        when (item) {
            NavigationDrawerItem.HOME -> startActivity(HomeActivity.newIntent(this))
            NavigationDrawerItem.CATALOG, NavigationDrawerItem.SEARCH -> {
                val catalog = DataLayer.catalogs().mainCatalog(false) ?: return
                val mode = if (item == NavigationDrawerItem.SEARCH) CatalogItem.DisplayMode.SEARCH_RESULTS else CatalogItem.DisplayMode.DIRECT_CHILDREN
                CatalogActivity.start(this, CatalogItem(catalog, BookmarkService.getCompany(catalog), mode))
            }
            NavigationDrawerItem.BOOKMARKS -> startActivity(Intent(this, BookmarksActivity::class.java))
            NavigationDrawerItem.CART -> startActivity(CartActivity.newIntent(this))
            NavigationDrawerItem.WEB_LINK -> startActivity(Intent(this, WebViewClassicActivity::class.java))
            NavigationDrawerItem.SETTINGS -> SettingsActivity.open(this, Optional.absent())
            NavigationDrawerItem.PROJECT_IMPORT -> ExternalResultUtils.requestProjectFile(this, subscriptions)
            NavigationDrawerItem.PROJECTS, NavigationDrawerItem.STORE_SHARE -> {}
        }
    }

    override fun onStart() {
        super.onStart()
        areFragmentTransactionsSafe = true
        controllers.values.forEach { (it as? BaseControllerImpl)?.onStart() }
    }

    override fun onResume() {
        super.onResume()
        isActive = true
        controllers.values.forEach { it.onResume() }
        onActivityReady()
        StoreModeHandler.onActivityResumed(this)
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        StoreModeHandler.onUserInteraction()
    }

    override fun onPause() {
        StoreModeHandler.onActivityPaused()
        controllers.values.forEach { it.onPause2() }
        isActive = false
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        areFragmentTransactionsSafe = false
        for ((key, controller) in controllers) {
            val state = Bundle()
            controller.onSave(state)
            outState.putBundle(key.name, state)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        areFragmentTransactionsSafe = false
        controllers.values.forEach { (it as? BaseControllerImpl)?.onStop() }
        if (!unsubscribeOnDestroy()) subscriptions.unsubscribe()
        super.onStop()
    }

    /** The screen's fragments go first (their detach may still ask for their controllers), then the controllers. */
    override fun onDestroy() {
        super.onDestroy()
        for (controller in controllers.values) {
            controller.onDestroy()
            controller.detach()
        }
        controllers.clear()
        if (unsubscribeOnDestroy()) subscriptions.unsubscribe()
    }

    override fun onBackPressed() {
        if (closeActionMode()) return
        // The drawer's screen goes back in itself, else the drawer closes.
        drawerContent()?.let {
            if (!it.onBackPressedInDrawer()) findViewById<DrawerLayout>(R.id.drawer_layout)!!.closeDrawers()
            return
        }
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        } else {
            exit()
        }
    }

    /** Shows the fragment in content_frame in place of the current one. */
    fun setFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction().replace(R.id.content_frame, fragment, tag).commit()
    }

    fun addMenu(@MenuRes menuId: Int) {
        menus.add(menuId)
        invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menus.forEach { menuInflater.inflate(it, menu) }
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        for (i in 0 until menu.size()) menu.getItem(i).isEnabled = enabled
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home && homeBehavior == HomeBehavior.BACK) {
            onBackPressed()
            return true
        }
        return onMenuItemClick(item)
    }

    override fun onSupportActionModeStarted(mode: ActionMode) {
        super.onSupportActionModeStarted(mode)
        actionMode = mode
    }

    override fun onSupportActionModeFinished(mode: ActionMode) {
        actionMode = null
        super.onSupportActionModeFinished(mode)
    }

    /** Ends the action mode if one is shown; tells whether there was one. */
    fun closeActionMode(): Boolean {
        val mode = actionMode ?: return false
        mode.finish()
        return true
    }

    override fun controllerFor(viewKey: BaseView.ViewKey): BaseView =
        controllers[viewKey] ?: throw IllegalStateException("${viewKey.name} is not started by ${javaClass.simpleName}")

    /** A message is shown as [showCrouton] shows it, an error as [onError] does; other items are kept. */
    override fun setItem(item: Any) {
        when (item) {
            is CroutonBuilder.CroutonConfig -> showCrouton(item)
            is ErrorBuilder.TalrerelError -> onError(item)
            else -> items.add(item)
        }
    }

    override fun removeItem(item: Any) {
        items.remove(item)
    }

    override fun containsItem(item: Any): Boolean = items.contains(item)

    override fun getCount(): Int = items.size

    /** Enables or disables the screen's menu actions. */
    override fun setEnabled(isEnabled: Boolean) {
        enabled = isEnabled
        invalidateOptionsMenu()
    }

    override fun setLoading(isLoading: Boolean) {
        findViewById<View>(R.id.activity_loading)!!.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    override fun showText(text: CharSequence) {
        showCrouton(CroutonBuilder.create().setMessage(text.toString()).config)
    }

    /**
     * Shows the message over the content, in the config's layout: its text view, or its first text
     * view and its button; an auto-hidden one goes after its duration. The overlay is shown with it,
     * whatever faded it out before (the screenshot tools' panel closing).
     */
    override fun showCrouton(croutonConfig: CroutonBuilder.CroutonConfig) {
        val view = LayoutInflater.from(this).inflate(croutonConfig.layoutId, overlayContainer, false)
        val children = if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else listOf(view)
        children.firstOrNull { it is TextView && it !is Button }?.let { (it as TextView).text = croutonConfig.message }
        children.firstOrNull { it is Button }?.let { button ->
            (button as Button).text = croutonConfig.buttonText
            button.setOnClickListener {
                overlayContainer.removeView(view)
                croutonConfig.buttonListener?.onClick(it)
            }
        }
        overlayContainer.addView(view)
        ViewUtils.AnimationBuilder.forView(overlayContainer, ViewUtils.AnimationType.ALPHA_IN).start()
        if (croutonConfig.autoHide) {
            view.postDelayed({ overlayContainer.removeView(view) }, croutonConfig.durationMillis.toLong())
        }
    }

    override fun onError(error: ErrorBuilder.TalrerelError) {
        showText(error.message ?: error.throwable.toString())
    }

    /** Hands the refresh to every BaseFragment shown by this screen, nested ones included. */
    override fun applyFilters(vararg refreshables: ControllerApp.Refreshable) {
        refreshFragments(supportFragmentManager, refreshables)
    }

    private fun refreshFragments(manager: FragmentManager, refreshables: Array<out ControllerApp.Refreshable>) {
        for (fragment in manager.fragments) {
            if (fragment is BaseFragment && fragment.isAdded) fragment.refreshContent(*refreshables)
            if (fragment.isAdded) refreshFragments(fragment.childFragmentManager, refreshables)
        }
    }

    /**
     * Opens the help of the key: the home screen's video help plays the app's video, its catalog
     * help shows its help case; any other help is asked of the fragments shown that offer help,
     * nested ones included, until one opens it. False when none does.
     */
    fun openHelp(key: Any): Boolean {
        val video = VideoPlayer.getVideoPath(this)
        if (key == HOME_SCREEN_VIDEO_ID && video != null) {
            VideoWithMenuActivity.start(this, video)
            return true
        }
        if (key == TalrerelPreferences.HOME_SCREEN_CATALOG_ID) {
            ShowCase.display(this, Optional.absent(), R.layout.showcase_help, R.string.sentence_help_home, TalrerelPreferences.HOME_SCREEN_CATALOG_ID)
            return true
        }
        return openHelp(supportFragmentManager, key)
    }

    private fun openHelp(manager: FragmentManager, key: Any): Boolean = manager.fragments.any {
        it.isAdded && ((it is ConfiguratorContextualEventsListener && it.openHelp(key)) || openHelp(it.childFragmentManager, key))
    }

    /** Has the fragments shown for a controller of the given kind reload their content. */
    fun refreshControllers(type: BaseView.ControllerKey) = refreshControllers(supportFragmentManager, type)

    private fun refreshControllers(manager: FragmentManager, type: BaseView.ControllerKey) {
        for (fragment in manager.fragments) {
            if (fragment is BaseFragment && fragment.isAdded && fragment.targetedController()?.key() == type) fragment.refreshContent()
            if (fragment.isAdded) refreshControllers(fragment.childFragmentManager, type)
        }
    }

    /** A screen shown over this one sets the home button until it is hidden again. */
    override fun showActivity(homeBehavior: HomeBehavior) {
        shownBehaviors.add(this.homeBehavior)
        this.homeBehavior = homeBehavior
    }

    /** The navigation drawer entry this screen stands for, null for none; set as the screen starts. */
    var destination: Destination? = null
        private set

    fun showActivity(destination: Destination?) {
        this.destination = destination
    }

    override fun hideActivity(homeBehavior: HomeBehavior) {
        this.homeBehavior = if (shownBehaviors.isEmpty()) homeBehavior else shownBehaviors.removeAt(shownBehaviors.size - 1)
    }

    /** What runs once the user grants the storage read permission asked by ensureReadPermission. */
    private var onReadPermissionGranted: Runnable? = null

    /**
     * Whether the app may read the device's storage; if not, asks the user for it and runs
     * [onGranted] once it is granted.
     */
    fun ensureReadPermission(onGranted: Runnable): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) return true
        onReadPermissionGranted = onGranted
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), READ_PERMISSION_REQUEST)
        return false
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != READ_PERMISSION_REQUEST) return
        val onGranted = onReadPermissionGranted
        onReadPermissionGranted = null
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) onGranted?.run()
    }

    fun isOnline(): Boolean =
        (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    val isTablet: Boolean
        get() = resources.getBoolean(R.bool.is_tablet)

    val statusBarHeight: Int
        get() {
            val id = resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) resources.getDimensionPixelSize(id) else 0
        }

    companion object {
        private const val HOME_SCREEN_VIDEO_ID = "HOME_SCREEN_VIDEO_ID"
        private const val READ_PERMISSION_REQUEST = 7

        /**
         * Whether a refresh of the given refreshables concerns the content: a refresh naming none
         * concerns everything, else only the named contents (nothing, for a null content).
         */
        @JvmStatic
        fun shouldRefresh(refreshable: ControllerApp.Refreshable?, vararg refreshables: ControllerApp.Refreshable): Boolean =
            refreshables.isEmpty() || (refreshable != null && refreshable in refreshables)
    }
}
