package com.talrerel.osmose.android.activities.fragments.datasheet;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.InnersenseViewPager;

import com.talrerel.osmose.android.activities.screenshotator.BaseFragment;
import com.talrerel.osmose.android.adapters.PhotoPagerAdapter;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.interfaces.controllers.catalog.NavigationView;
import com.talrerel.osmose.android.presentation.loading.AlbumPresenter;
import com.talrerel.osmose.android.presentation.loading.LoadingCallback;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.core.enums.PhotoStyle;

/**
 * Full-screen photo pager over the furniture album; takes its photos from the presenter of the
 * targeted controller and refills them on retry.
 */
public final class FullscreenAlbumFragment extends BaseFragment implements LoadingCallback {
    private static final String INITIAL_POSITION_KEY = "INITIAL_POSITION_KEY";

    /**
     * The adapter in use.
     */
    private PhotoPagerAdapter pageAdapter;
    /**
     * The presenter attached to this view.
     */
    private AlbumPresenter presenter;


    /**
     * Creates an instance of this fragment.
     *
     * @param controllerKey  The controller key.
     * @param position       Initial selected page.
     * @return The built instance.
     */
    public static FullscreenAlbumFragment newInstance(final BaseView.ViewKey controllerKey, final int position) {
        final FullscreenAlbumFragment fragment = new FullscreenAlbumFragment();
        final Bundle args = new Bundle();
        // The opening mode follows the key: a controller living in the drawer opens this fragment
        // in drawer mode, otherwise normally.
        BaseFragment.initializeArgs(
                args,
                controllerKey.isInDrawer() ? FragmentOpeningMode.DRAWER : FragmentOpeningMode.NORMAL,
                controllerKey);
        args.putInt(INITIAL_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
        // The controller found for targetedController must be a NavigationView, otherwise the cast
        // fails when the fragment attaches.
        final NavigationView controller = (NavigationView) getBaseController().controllerFor(targetedController);
        presenter = controller.getLoadingController();
        presenter.attachListener(this);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_fullscreen_album, container, false);
        rootView.setOnClickListener(this::onPageClicked);

        // Build adapter.
        final InnersenseViewPager pager = rootView.findViewById(R.id.fragment_fullscreen_album_pager);
        pageAdapter = new PhotoPagerAdapter();
        pageAdapter.setScaleType(PhotoStyle.FIT_CENTER);
        pageAdapter.setBitmapConfig(Bitmap.Config.ARGB_8888);
        pageAdapter.hideSelection();
        // Photos are added only if the catalog is already loaded; otherwise the pager starts empty
        // and onRetry fills it once loading completes.
        if (presenter.getData().isLoaded()) {
            pageAdapter.addPhotos(presenter.getData().configuration.furniture().albumPhotos());
        }
        pageAdapter.addListener(this::onPhotoAction);
        pager.setAdapter(pageAdapter);

        // Read the initial position.
        final int position = getArguments().getInt(INITIAL_POSITION_KEY, 0);
        // Position 0 is the pager's default page, so it is only moved for other positions.
        if (position != 0) {
            pager.setCurrentItem(position);
        }


        return rootView;
    }

    /**
     * Called whenever a view is tapped, only one is tappable in that case.
     */
    private void onPageClicked(final View v) {
        presenter.dispatchCloseAlbum();
    }

    /**
     * Tap on a menu item to do something with the current album.
     *
     * @param id       The id of the action to perform.
     * @param position The position on screen to display.
     */
    private void onPhotoAction(final String id, int position) {
        // Every photo action, whatever its id, is handled as a page tap.
        presenter.dispatchCloseAlbum();
    }

    @Override
    public final void onDetach() {
        // Unregisters before dropping the presenter so no loading callback reaches a detached
        // fragment.
        presenter.detachListener(this);
        presenter = null;
        super.onDetach();
    }

    @Override
    public final void onRetry() {
        // pageAdapter is null until onCreateView has run, so a retry arriving earlier is ignored;
        // clear first so photos are not added twice.
        if (presenter.getData().isLoaded() && pageAdapter != null) {
            pageAdapter.clear();
            pageAdapter.addPhotos(presenter.getData().configuration.furniture().albumPhotos());
        }
    }
}
