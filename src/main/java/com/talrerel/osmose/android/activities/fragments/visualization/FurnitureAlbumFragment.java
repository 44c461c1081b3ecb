/*
 * Shows a full-screen pager of the photos from the ToolAlbumController of the view key in the
 * arguments, starting at the position given to newInstance. Both a tap on the root view and a tap
 * on a photo call the controller's closeFullscreenView, which leaves the closing to the
 * controller.
 */
package com.talrerel.osmose.android.activities.fragments.visualization;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.InnersenseViewPager;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.ToolAlbumController;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.enums.PhotoStyle;

/**
 * Full-screen photo pager over the album tool's photos, opened at the photo clicked; a tap on it
 * closes it through the album's controller.
 */
public final class FurnitureAlbumFragment extends BaseFragment {
    private static final String INITIAL_POSITION_KEY = "INITIAL_POSITION_KEY";

    /**
     * Keys that are shown in the drawer open the fragment in DRAWER mode, all others in NORMAL
     * mode.
     */
    public static FurnitureAlbumFragment newInstance(final BaseView.ViewKey controllerKey, final int position) {
        final FurnitureAlbumFragment fragment = new FurnitureAlbumFragment();
        final Bundle args = new Bundle();
        BaseFragment.initializeArgs(
                args,
                controllerKey.isInDrawer() ? FragmentOpeningMode.DRAWER : FragmentOpeningMode.NORMAL,
                controllerKey);
        args.putInt(INITIAL_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // targetedController was read from the arguments in BaseFragment.onAttach, and the
        // controller is captured once for both click handlers.
        final ToolAlbumController controller = (ToolAlbumController) getBaseController().controllerFor(targetedController);
        final View rootView = inflater.inflate(R.layout.fragment_fullscreen_album, container, false);
        rootView.setOnClickListener(v -> controller.closeFullscreenView());

        final InnersenseViewPager pager = rootView.findViewById(R.id.fragment_fullscreen_album_pager);
        final PhotoPagerAdapter pageAdapter = new PhotoPagerAdapter();
        pageAdapter.setScaleType(PhotoStyle.FIT_CENTER);
        pageAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888);
        pageAdapter.hideSelection();
        pageAdapter.addPhotos(controller.photosToDisplay());
        pageAdapter.addListener((photo, position) -> controller.closeFullscreenView());
        pager.setAdapter(pageAdapter);
        // Falls back to the first photo when the arguments hold no position; getArguments is
        // non-null only for fragments built by newInstance.
        pager.setCurrentItem(getArguments().getInt(INITIAL_POSITION_KEY, 0));
        return rootView;
    }
}
