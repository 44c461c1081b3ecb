/*
 * Builds the home screen's view layer from a root view: bindViews looks up the photo pager, sets
 * its orientation, margin and arrows from the configuration, and attaches the button panel and
 * details popup to their containers. The arrows, buttons and details each restore from the bundle
 * passed to bindViews and write back into the bundle passed to saveState, so their keys share one
 * bundle. bindViews must run before saveState or free, because those touch lateinit fields it
 * assigns. free undoes the wiring by unhooking the pager and releasing or detaching each helper.
 */
package com.talrerel.osmose.android.activities.fragments.home

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.android.util.ResourcesUtils
import com.talrerel.osmose.android.util.glideOptions
import com.talrerel.osmose.android.util.popup.AlbumArrows
import com.talrerel.osmose.android.util.popup.ItemPopup
import com.talrerel.osmose.android.util.views.FragmentViewContent
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.android.util.views.layouts.FixedViewPager
import com.talrerel.osmose.core.enums.PhotoStyle

class HomeFragmentView(root: View) : FragmentViewContent(root) {

    //region fields ============================================================================== //

    internal lateinit var searchButton: View
    internal lateinit var pager: FixedViewPager
    private lateinit var searchButtonContainer: View
    private var externalPageChangeListener: ViewPager.OnPageChangeListener? = null
    internal lateinit var defaultBackground: TalrerelImageView
    /**
     * Bound to the next and previous icons found under root; its state survives through saveState
     * and bindViews.
     */
    private val arrows: AlbumArrows = AlbumArrows(
        "HomeFragmentSliderArrows",
        root,
        R.id.fragment_home_next_icon,
        R.id.fragment_home_previous_icon
    )
    internal val buttons = HomeFragmentViewButtons()
    internal val details = ItemPopup("HomeFragmentPopup")

    //endregion ================================================================================== //


    //region lifecycle =========================================================================== //

    override fun bindViews(savedState: Bundle?) {
        pager = root.findViewById(R.id.fragment_home_photopager)
        // Pages scroll vertically in portrait and horizontally in landscape.
        val vertical = !isLandscape
        // True when the enable_home_page_arrows resource is false, which hides the pager arrows
        // below.
        val facebook = !resources.getBoolean(R.bool.enable_home_page_arrows)
        pager.vertical = vertical
        if (vertical)
            // The page separator margin is only applied in vertical mode.
            pager.pageMargin = resources.getDimensionPixelOffset(R.dimen.home_pages_separator_size)
        if (facebook)
            pager.hideArrows()

        // Arrow state is restored before the arrows are handed to the pager, so the pager starts
        // with the restored state.
        this.arrows.restoreState(savedState)
        this.pager.setAlbumArrows(this.arrows)

        defaultBackground = root.findViewById(R.id.fragment_home_default_background)

        buttons.attach(root, savedState)

        details.attach(root.findViewById(R.id.fragment_home_details_container), savedState)

        searchButton = root.findViewById(R.id.fragment_home_search_button)
        searchButtonContainer =  root.findViewById(R.id.fragment_home_search_button_container)
    }

    internal fun saveState(outState: Bundle) {
        arrows.saveState(outState)
        buttons.saveState(outState)
        details.saveState(outState)
    }

    override fun free() {
        val listener = externalPageChangeListener
        if (listener != null) pager.removeOnPageChangeListener(listener)
        // The pager's reference is cleared before the arrows are released, so the pager does not
        // keep the released instance.
        pager.setAlbumArrows(null)
        arrows.release()
        buttons.detach()
        details.detach()
    }

    //endregion ================================================================================== //

    companion object {

        /**
         * Shared by all instances: centre-cropped images, scaled down by the low-heap multiplier.
         */
        internal val GLIDE_OPTIONS = glideOptions(PhotoStyle.CENTER_CROP).sizeMultiplier(ResourcesUtils.lowHeapMultiplier)

    }
}
