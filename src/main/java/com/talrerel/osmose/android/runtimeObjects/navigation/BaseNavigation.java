package com.talrerel.osmose.android.runtimeObjects.navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.talrerel.osmose.android.interfaces.controllers.NavigationListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils.AnimationMode;
import com.talrerel.osmose.android.util.ViewUtils.Direction;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A fragment back stack driven by a list of items, for the screens of one controller: the last
 * item is the one shown in the container, each move is one replace transaction, and the listener
 * is told of the item shown.
 */
public abstract class BaseNavigation<ITEM extends BaseNavigation.NavigationItem> {
    public final ArrayList<ITEM> items = new ArrayList<>(5);
    /** Fragments by tag, rebuilt from the fragment manager in refresh(). */
    private final Map<String, Fragment> fragments = new HashMap<>(5);
    private final int containerId;
    private final NavigationListener<ITEM> listener;
    private final FragmentManagerProvider fragmentManagerProvider;
    protected final ViewKey targetedController;

    protected BaseNavigation(
            final int containerId,
            final NavigationListener<ITEM> listener,
            final FragmentManagerProvider fragmentManagerProvider,
            final ViewKey targetedController) {
        this.containerId = containerId;
        this.listener = listener;
        this.fragmentManagerProvider = fragmentManagerProvider;
        this.targetedController = targetedController;
    }

    /** Resyncs the tag-to-fragment map with the fragment manager after the fragments were recreated. */
    public final void refresh() {
        final FragmentManager fragmentManager = requireFragmentManager();
        fragments.clear();
        for (final ITEM item : items) {
            final Fragment fragment = fragmentManager.findFragmentByTag(getTag(item));
            if (null != fragment) {
                fragments.put(getTag(item), fragment);
            }
        }
    }

    public final void push(final ITEM element) {
        push(element, AnimationMode.ANIMATE);
    }

    /**
     * Shows the element. An element already in the stack brings the stack back to it (in reverse);
     * one already on top is only reported again.
     */
    public final void push(final ITEM element, final AnimationMode animationMode) {
        if (element.equals(getCurrentItem())) {
            listener.onNavigationChanged(element, Direction.NORMAL);
            return;
        }
        final int index = items.indexOf(element);
        final boolean reverse = index >= 0;
        if (reverse) {
            removeFrom(index);
        }
        show(element, reverse, animationMode);
    }

    /** Shows the element in place of the top item. */
    public final void replaceTop(final ITEM element) {
        if (!items.isEmpty()) {
            removeFrom(items.size() - 1);
        }
        show(element, false, AnimationMode.ANIMATE);
    }

    private void show(final ITEM element, final boolean reverse, final AnimationMode animationMode) {
        final FragmentManager fragmentManager = requireFragmentManager();
        items.add(element);
        final String tag = getTag(element);
        Fragment fragment = fragments.get(tag);
        if (null == fragment) {
            fragment = generateFragment(element);
            fragments.put(tag, fragment);
        }
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (animationMode == AnimationMode.ANIMATE) {
            if (reverse) {
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (items.size() > 1) {
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
        transaction.replace(containerId, fragment, tag).commit();
        listener.onNavigationChanged(element,
                reverse ? Direction.REVERSE : items.size() > 1 ? Direction.NORMAL : null);
    }

    /** Goes back to the previous item; false at the root. */
    public final boolean pop() {
        if (isAtRoot()) return false;
        push(items.get(items.size() - 2));
        return true;
    }

    @Nullable
    public final ITEM getCurrentItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public final boolean isAtRoot() {
        return items.size() < 2;
    }

    /** Empties the stack and takes the shown fragment out of the container. */
    public final void clear() {
        items.clear();
        fragments.clear();
        @Nullable final FragmentManager fragmentManager = fragmentManagerProvider.getFragmentManager();
        if (null != fragmentManager) {
            @Nullable final Fragment existingFragment = fragmentManager.findFragmentById(containerId);
            if (null != existingFragment) {
                fragmentManager.beginTransaction().remove(existingFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * @param force Keep a stack that still holds items (a restored screen); otherwise the stack is
     *              always cleared.
     * @return True if the stack has been cleared.
     */
    public final boolean resetIfEmpty(final boolean force) {
        final boolean reset = null == fragmentManagerProvider.getFragmentManager()
                || !force
                || items.isEmpty();
        if (reset) {
            clear();
        }
        return reset;
    }

    private void removeFrom(final int index) {
        while (items.size() > index) {
            fragments.remove(getTag(items.remove(items.size() - 1)));
        }
    }

    private FragmentManager requireFragmentManager() {
        @Nullable final FragmentManager fragmentManager = fragmentManagerProvider.getFragmentManager();
        if (null == fragmentManager) {
            throw new IllegalStateException("No fragment manager provider is present !");
        }
        return fragmentManager;
    }

    /** Equal items must give the same tag, which names their fragment in the fragment manager. */
    protected abstract String getTag(final ITEM item);

    protected abstract Fragment generateFragment(final ITEM item);

    public interface FragmentManagerProvider {
        @Nullable
        FragmentManager getFragmentManager();
    }

    public interface NavigationItem {
        /** Whether leaving this item reloads the search it came from. */
        boolean reloadSearchOnExit();
    }
}
