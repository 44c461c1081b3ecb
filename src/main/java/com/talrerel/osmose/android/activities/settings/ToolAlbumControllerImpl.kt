/*
 * Controls a photo album. photosToDisplay supplies the furniture photos of the project's last
 * configuration, and onPhotoClicked shows a full-screen FurnitureAlbumFragment at the tapped
 * position. closeFullscreenView removes that fragment again by its tag. Both fragment operations
 * return early unless the controller is attached, since they work through baseActivity's fragment
 * manager. On stop, any open full-screen view is closed and the subscriptions are cancelled before
 * the base class stops.
 */
package com.talrerel.osmose.android.activities.settings

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment
import com.talrerel.osmose.android.activities.fragments.visualization.FurnitureAlbumFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumListener
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Photo
import java.util.HashSet

class ToolAlbumControllerImpl(instanceKey: ViewKey) : BaseControllerImpl(instanceKey), ToolAlbumController {
    private val subscriptions =
        SubscriptionHelper()

    /**
     * Held in a set, so registering the same listener twice keeps one entry, and detachListener
     * removes it by equality.
     */
    private val mListeners = HashSet<ToolAlbumListener>()

    override fun init() { initAndAttach(null) }

    override fun initAndAttach(listener: ToolAlbumListener?) {
        // Setup runs only while not attached; an already attached controller just gains the
        // listener.
        if (!isAttached()) {
            fragmentOpeningMode = BaseFragment.FragmentOpeningMode.NORMAL
            ready = true
        }
        if (listener != null) {
            mListeners.add(listener)
        }
    }

    override fun onStop() {
        closeFullscreenView()
        subscriptions.unsubscribe()
        super.onStop()
    }

    override fun detachListener(listener: ToolAlbumListener) {
        mListeners.remove(listener)
    }

    override fun onPhotoClicked(photo: String?, position: Int) {
        if (!isAttached()) {
            return
        }
        baseActivity
            .supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
            .replace(R.id.fragment_visualization_top_container, FurnitureAlbumFragment.newInstance(instanceKey, position), "FurnitureAlbumFragmentTag")
            .commit()
    }

    override fun closeFullscreenView(): Boolean {
        if (!isAttached()) {
            return false
        }
        val fragmentManager = baseActivity.supportFragmentManager
        val photoFragment = fragmentManager.findFragmentByTag("FurnitureAlbumFragmentTag")
        if (photoFragment != null) {
            fragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .remove(photoFragment)
                .commitAllowingStateLoss()
            return true
        }
        return false
    }

    override fun photosToDisplay(): List<Photo> {
        // Only the last configuration is used; with no configurations, an empty list is returned.
        val target: Configuration? = ServiceLocator.configurator().data().project.allConfigurations().lastOrNull()
        return if (target != null) target.furniture().photos() else emptyList()
    }
}
