package com.talrerel.osmose.android.activities.screenshotator;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.interfaces.controllers.BaseView;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.recycler.RecyclerBuilder;
import com.talrerel.osmose.core.app.modules.ControllerApp;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens' fragments: hosted by a BaseActivity, opened in a mode (in a screen or in
 * the drawer) and for a targeted controller given in its arguments, refreshed by the activity.
 */
public abstract class BaseFragment extends Fragment {

    /** Where the fragment is shown. */
    public enum FragmentOpeningMode {
        NORMAL,
        DRAWER,
    }

    private static final String OPENING_MODE_KEY = "BaseFragment.openingMode";
    private static final String TARGETED_CONTROLLER_KEY = "BaseFragment.targetedController";

    /** Cancelled when the fragment stops. */
    protected final SubscriptionHelper subscriptions = new SubscriptionHelper();
    protected FragmentOpeningMode openingMode = FragmentOpeningMode.NORMAL;
    @Nullable
    protected BaseView.ViewKey targetedController;
    private BaseActivity baseController;
    /** Runs the fragment's posted work on the main thread. */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /** When the fragment was last attached (System.currentTimeMillis). */
    protected long attachTimestamp;
    /** The recyclers' settings applied by the fragment, released with its view. */
    private final List<RecyclerBuilder> recyclerBuilders = new ArrayList<>();

    /** Puts the opening mode and the targeted controller into the fragment's arguments. */
    public static void initializeArgs(final Bundle args, final FragmentOpeningMode openingMode, @Nullable final BaseView.ViewKey targetedController) {
        args.putSerializable(OPENING_MODE_KEY, openingMode);
        args.putSerializable(TARGETED_CONTROLLER_KEY, targetedController);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        attachTimestamp = System.currentTimeMillis();
        baseController = (BaseActivity) context;
        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(OPENING_MODE_KEY)) openingMode = (FragmentOpeningMode) args.getSerializable(OPENING_MODE_KEY);
            targetedController = (BaseView.ViewKey) args.getSerializable(TARGETED_CONTROLLER_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshContent();
    }

    @Override
    public void onStop() {
        subscriptions.unsubscribe();
        super.onStop();
    }

    /** Sets the builder's recycler up now; it is released with the fragment's view. */
    protected final void addRecyclerBuilder(final RecyclerBuilder builder) {
        builder.apply();
        recyclerBuilders.add(builder);
    }

    @Override
    public void onDestroyView() {
        for (final RecyclerBuilder builder : recyclerBuilders) builder.release();
        recyclerBuilders.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        baseController = null;
        super.onDetach();
    }

    /** The hosting activity, between attach and detach. */
    public final BaseActivity getBaseController() {
        return baseController;
    }

    /** The controller the fragment shows, from its arguments. */
    @Nullable
    /** Shows the title in the screen's toolbar. */
    public final void setTitle(final CharSequence title) {
        getBaseController().setTitle(title);
    }

    /** Sets what the screen's home button does. */
    public final void setHomeBehavior(final BaseActivity.HomeBehavior homeBehavior) {
        getBaseController().setHomeBehavior(homeBehavior);
    }

    public final BaseView.ViewKey targetedController() {
        return targetedController;
    }

    public final boolean isTablet() {
        return getResources().getBoolean(R.bool.is_tablet);
    }

    public final boolean isAttached() {
        return baseController != null;
    }

    public final boolean isLandscape() {
        return getResources().getBoolean(R.bool.is_landscape);
    }

    /** The configurator's panels sit at the bottom of the screen everywhere but on landscape tablets. */
    public final boolean useConfiguratorBottomUI() {
        return !(isTablet() && isLandscape());
    }

    /** False once the fragment's state is saved or it is detached: a transaction then would throw. */
    public final boolean getAreFragmentTransactionSafe() {
        return isAdded() && !isStateSaved();
    }

    /** Back press while shown in a screen; true when handled. */
    public boolean onBackPressed() {
        return false;
    }

    /** Back press while shown in the drawer; true when handled. */
    public boolean onBackPressedInDrawer() {
        return onBackPressed();
    }

    /**
     * Reloads what the given refreshables concern (see BaseActivity.shouldRefresh); called with
     * none on each resume.
     */
    public void refreshContent(final ControllerApp.Refreshable... refreshables) {
    }
}
