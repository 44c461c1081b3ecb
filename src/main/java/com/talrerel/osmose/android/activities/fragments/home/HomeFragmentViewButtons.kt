/*
 * Controls two slide-up panels on the home screen, primary and secondary, so that at most one is
 * open at a time, with a dim overlay behind it and an arrow icon on each button showing whether
 * its panel is open. init binds the views from the parent and restores which panel was open, and
 * free drops every view reference. Both toggles go through toggle, which first closes whatever
 * panel is open and then opens the requested one unless it was the one just closed. Each method
 * returns early, or returns 0 or false, while the object is not attached.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.View
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ViewUtils.AnimationBuilder
import com.talrerel.osmose.android.util.ViewUtils.AnimationType
import com.talrerel.osmose.android.util.ViewUtils.AnimationMode
import com.talrerel.osmose.android.util.views.FragmentView2
import com.talrerel.osmose.android.util.views.TalrerelButton

class HomeFragmentViewButtons : FragmentView2() {

    //region fields ============================================================================== //

    private enum class HomeFragmentState {
        DEFAULT_STATE,
        DISPLAY_PRIMARY,
        DISPLAY_SECONDARY
    }

    /**
     * Not looked up by id: it is set to the primary button's direct parent.
     */
    internal var container: View? = null
    internal var dim: View? = null
    internal var primaryView: View? = null
    internal var primaryButton: TalrerelButton? = null
    internal var secondaryView: View? = null
    internal var secondaryButton: TalrerelButton? = null

    /**
     * The only navigation state. It is written by saveState and read back in init.
     */
    private var currentNavigationState = HomeFragmentState.DEFAULT_STATE

    //endregion ================================================================================== //


    //region lifecycle =========================================================================== //

    /**
     * @param savedState a sate to restore
     */
    public override fun init(parent: View, savedState: Bundle?) {
        // A non-null savedState must hold the value that saveState wrote, because a missing entry
        // fails the cast to the non-null enum. Only the field is restored here, and no panel is
        // animated open.
        currentNavigationState = if (savedState != null) savedState.getSerializable(NAVIGATION_STATE_TAG) as HomeFragmentState else HomeFragmentState.DEFAULT_STATE
        dim = parent.findViewById(R.id.fragment_home_dim)
        primaryButton = parent.findViewById(R.id.fragment_home_primary_button)
        primaryView = parent.findViewById(R.id.fragment_home_primary_container)
        secondaryButton = parent.findViewById(R.id.fragment_home_secondary_button)
        secondaryView = parent.findViewById(R.id.fragment_home_secondary_container)

        // The primary button must be in the layout, or the !! throws.
        container = primaryButton!!.parent as View
    }

    override fun free() {
        dim = null
        primaryButton = null
        primaryView = null
        secondaryButton = null
        secondaryView = null
        container = null
    }

    //endregion ================================================================================== //


    //region internal logic ====================================================================== //

    /**
     * Compute the view's height.
     *
     * @return the max height between contained buttons.
     */
    internal fun height(): Int {
        if (!isAttached) {
            return 0
        }

        val primaryHeight = primaryButton!!.height
        val secondaryHeight = secondaryButton!!.height

        // For example, buttons 120 px and 96 px tall give 120.
        return Math.max(primaryHeight, secondaryHeight)
    }

    /**
     * Returns true only if a panel was open and has now been closed. The dim always fades with
     * ANIMATE, whatever animType is, and the state goes back to DEFAULT_STATE.
     */
    internal fun hidePrimaryAndSecondaryViews(animType: AnimationMode): Boolean {
        if (!isAttached) return false
        return when (currentNavigationState) {
            HomeFragmentState.DISPLAY_PRIMARY -> {
                hidePrimaryView(animType)
                setDimVisibility(false, AnimationMode.ANIMATE)
                currentNavigationState = HomeFragmentState.DEFAULT_STATE
                true
            }
            HomeFragmentState.DISPLAY_SECONDARY -> {
                hideSecondaryView(animType)
                setDimVisibility(false, AnimationMode.ANIMATE)
                currentNavigationState = HomeFragmentState.DEFAULT_STATE
                true
            }
            else -> false
        }
    }

    /** Opens the primary panel (closing the other), or closes it when it is open. */
    internal fun togglePrimaryView(animType: AnimationMode) =
        toggle(HomeFragmentState.DISPLAY_PRIMARY, animType) { showPrimaryView(it) }

    /** Opens the secondary panel (closing the other), or closes it when it is open. */
    internal fun toggleSecondaryView(animType: AnimationMode) =
        toggle(HomeFragmentState.DISPLAY_SECONDARY, animType) { showSecondaryView(it) }

    /**
     * wasOpen is read before hidePrimaryAndSecondaryViews, because that call resets the state.
     * Example: while DISPLAY_PRIMARY, togglePrimaryView closes the primary panel and stops there.
     * While DISPLAY_SECONDARY, it closes the secondary panel, shows the primary one, fades the dim
     * back in and sets DISPLAY_PRIMARY.
     */
    private fun toggle(state: HomeFragmentState, animType: AnimationMode, show: (AnimationMode) -> Unit) {
        if (!isAttached) return
        val wasOpen = currentNavigationState == state
        hidePrimaryAndSecondaryViews(animType)
        if (!wasOpen) {
            show(animType)
            setDimVisibility(true, AnimationMode.ANIMATE)
            currentNavigationState = state
        }
    }

    internal fun saveState(outState: Bundle) {
        // The enum is stored as a Serializable under NAVIGATION_STATE_TAG, where init expects it.
        outState.putSerializable(NAVIGATION_STATE_TAG, currentNavigationState)
    }

    private fun setDimVisibility(visible: Boolean, animType: AnimationMode) {
        if (!isAttached) {
            return
        }
        if (visible)
            // Fades the shared dim overlay in or out with the given animation mode.
            AnimationBuilder.forView(dim, AnimationType.ALPHA_IN).setMode(animType).start()
        else
            AnimationBuilder.forView(dim, AnimationType.ALPHA_OUT).setMode(animType).start()
    }

    private fun showPrimaryView(animType: AnimationMode) {
        if (!isAttached) {
            return
        }
        AnimationBuilder.forView(primaryView, AnimationType.FROM_SIDE_VERTICAL).setMode(animType).start()
        // An open panel shows a bottom arrow, and a closed one a top arrow. The primary button
        // takes the icon in the third slot.
        primaryButton!!.setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_bottom)
    }

    private fun hidePrimaryView(animType: AnimationMode) {
        if (!isAttached) {
            return
        }
        AnimationBuilder.forView(primaryView, AnimationType.TO_THE_BOTTOM).setMode(animType).start()
        primaryButton!!.setCompoundDrawableResources(0, 0, R.drawable.ic_action_arrow_top)
    }

    private fun showSecondaryView(animType: AnimationMode) {
        if (!isAttached) {
            return
        }
        AnimationBuilder.forView(secondaryView, AnimationType.FROM_SIDE_VERTICAL).setMode(animType).start()
        // The secondary button takes its arrow in the first slot, unlike the primary button's
        // third.
        secondaryButton!!.setCompoundDrawableResources(R.drawable.ic_action_arrow_bottom, 0, 0)
    }

    private fun hideSecondaryView(animType: AnimationMode) {
        if (!isAttached) {
            return
        }
        AnimationBuilder.forView(secondaryView, AnimationType.TO_THE_BOTTOM).setMode(animType).start()
        secondaryButton!!.setCompoundDrawableResources(R.drawable.ic_action_arrow_top, 0, 0)
    }

    companion object {
        /**
         * The bundle key that saveState writes and init reads.
         */
        const val NAVIGATION_STATE_TAG = "HOME_FRAGMENT_NAVIGATION_STATE_TAG"
    }

    //endregion ================================================================================== //
}
