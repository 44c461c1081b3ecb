package com.talrerel.osmose.android.util.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

import com.talrerel.osmose.android.mensodemo.R;

/**
 * The views of a fragment, looked up from its root view once it is created and let go when it is
 * destroyed.
 */
public abstract class FragmentViewContent {
    /** The fragment's root view. */
    public final View view;

    protected FragmentViewContent(final View root) {
        this.view = root;
    }

    public final View getRoot() {
        return view;
    }

    public final Context getContext() {
        return view.getContext();
    }

    public final Resources getResources() {
        return view.getResources();
    }

    /** Whether the screen shows in landscape (the is_landscape resource of its configuration). */
    public final boolean isLandscape() {
        return view.getResources().getBoolean(R.bool.is_landscape);
    }

    /** Whether the screen is a tablet's (the is_tablet resource of its configuration). */
    public final boolean isTablet() {
        return view.getResources().getBoolean(R.bool.is_tablet);
    }

    public final void onCreateView(final Bundle savedState) {
        bindViews(savedState);
    }

    public final void onDestroyView() {
        free();
    }

    /** Looks up the views this content holds. */
    public abstract void bindViews(Bundle savedState);

    /** Lets go of the views looked up in bindViews. */
    public void free() {
    }
}
