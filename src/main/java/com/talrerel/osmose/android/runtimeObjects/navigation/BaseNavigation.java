package com.talrerel.osmose.android.runtimeObjects.navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.interfaces.controllers.NavigationListener;
import com.talrerel.osmose.android.interfaces.controllers.Chooser;
import com.talrerel.osmose.android.util.ViewUtils.Direction;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;

/**
 * The navigation stack of a screen told of its items through a {@link NavigationListener} (the
 * chooser and project screens): a {@link NavigationStack} whose chooser is that listener, building
 * each item's fragment with generateFragment.
 */
public abstract class BaseNavigation<ITEM extends BaseNavigation.NavigationItem> extends NavigationStack<ITEM> {
    protected final ViewKey targetedController;

    protected BaseNavigation(
            final int containerId,
            final NavigationListener<ITEM> listener,
            final FragmentManagerProvider fragmentManagerProvider,
            final ViewKey targetedController) {
        super(containerId, new ListenerChooser<>(listener), fragmentManagerProvider, targetedController);
        this.targetedController = targetedController;
    }

    @Override
    protected final Fragment createFragment(final ITEM item) {
        return generateFragment(item);
    }

    protected abstract Fragment generateFragment(final ITEM item);

    public interface FragmentManagerProvider extends NavigationStack.FragmentManagerProvider {
    }

    public interface NavigationItem extends NavigationStack.StackItem {
        /** Whether leaving this item reloads the search it came from. */
        boolean reloadSearchOnExit();

        @Override
        default boolean isCatalogLevel() {
            return false;
        }
    }

    /** Tells the listener each item shown; it holds a choice once one was shown. */
    private static final class ListenerChooser<ITEM> implements Chooser<ITEM> {
        private final NavigationListener<ITEM> listener;
        private boolean chosen;

        ListenerChooser(final NavigationListener<ITEM> listener) {
            this.listener = listener;
        }

        @Override
        public void choose(final ITEM item, @Nullable final Direction direction) {
            chosen = true;
            listener.onNavigationChanged(item, direction);
        }

        @Override
        public void clearChoice() {
            chosen = false;
        }

        @Override
        public boolean hasChoice() {
            return chosen;
        }
    }
}
