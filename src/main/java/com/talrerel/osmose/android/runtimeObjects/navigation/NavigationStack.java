/*
 * Keeps a back stack of navigation items, each shown as a fragment in one container view, and
 * reports the current item to a Chooser after each change. Pushing an item that is already lower
 * in the stack cuts the stack back to it and plays a reverse slide. Pushing a new item appends it
 * and slides forward. Fragments are cached under the tag getTag gives each item, reused when that
 * item becomes current again, and rebuilt from the fragment manager by refresh. While disabled,
 * push, pop and refresh do nothing; subclasses supply the tags and create the fragments.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.interfaces.controllers.BaseView.ViewKey;
import com.talrerel.osmose.android.interfaces.controllers.Chooser;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ViewUtils.AnimationMode;
import com.talrerel.osmose.android.util.ViewUtils.Direction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class NavigationStack<ITEM extends NavigationStack.StackItem> {
    /**
     * Index 0 is the root and the last element is the current item; getPreviousItem and pop read
     * the element just below it.
     */
    public final ArrayList<ITEM> items = new ArrayList<>(5);
    /**
     * Fragments by tag. This map is not persisted;
     * it is rebuilt from the fragment manager in refresh().
     */
    private final Map<String, Fragment> fragments = new HashMap<>(5);
    private final int containerId;
    protected final ViewKey callbacks;
    private final FragmentManagerProvider fragmentManagerProvider;
    private final Chooser<ITEM> itemNavigator;
    /**
     * When false, refresh, pop and every push variant return early without touching the stack;
     * clear and resetIfEmpty still run.
     */
    private boolean enabled;

    protected NavigationStack(
            int containerId,
            Chooser<ITEM> itemNavigator,
            FragmentManagerProvider fragmentManagerProvider,
            ViewKey callbacks) {
        this.containerId = containerId;
        this.enabled = true;
        this.callbacks = callbacks;
        this.fragmentManagerProvider = fragmentManagerProvider;
        this.itemNavigator = itemNavigator;
    }

    public final void enable() {
        enabled = true;
    }

    public final void disable() {
        enabled = false;
    }

    /**
     * Rebuilds the cache so it holds only fragments the manager still has under each item's tag;
     * items whose fragment is gone stay in the stack.
     */
    public final void refresh() {
        if (!enabled) return;

        @Nullable final FragmentManager fragmentManager = fragmentManagerProvider.getFragmentManager();
        if (null == fragmentManager) {
            throw new IllegalStateException("No fragment manager provider is present !");
        }
        this.fragments.clear();
        for (final ITEM item : items) {
            final String tag = getTag(item);
            @Nullable final Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (null != fragment) {
                fragments.put(tag, fragment);
            }
        }
        // If the navigator has a choice but the top item has no fragment in the manager, the top
        // is taken off and pushed again without animation, which creates a new fragment and
        // commits it to the container.
        if (itemNavigator.hasChoice()) {
            final ITEM current = this.getCurrentItem();
            if (null != current && !fragments.containsKey(getTag(current))) {
                items.remove(current);
                this.push(current, AnimationMode.INSTANT);
            }
        }
    }

    public final void push(final ITEM element) {
        this.push(element, AnimationMode.ANIMATE);
    }

    public final void push(final ITEM element, final AnimationMode animationMode) {
        this.pushItem(element, false, false, animationMode);
    }

    /**
     * Only the last item is shown. Earlier ones go through with pushOnly, which updates the stack
     * and caches a fragment but commits no transaction and skips the navigator. For [A, B, C],
     * only C is committed and chosen.
     */
    public final void pushAll(
            final List<ITEM> displayHierarchyItems,
            AnimationMode animationMode) {
        for (int index = 0; index < displayHierarchyItems.size(); index++) {
            final ITEM item = displayHierarchyItems.get(index);
            this.pushItem(item, false, index < displayHierarchyItems.size() - 1, animationMode);
        }
    }

    public final void replaceTop(final ITEM element) {
        this.pushItem(element, true, false, AnimationMode.ANIMATE);
    }

    private void pushItem(
            final ITEM element,
            final boolean replace,
            final boolean pushOnly,
            AnimationMode animationMode) {
        pushItems(Lists.newArrayList(element), replace, pushOnly, animationMode);
    }

    /**
     * The items parameter shadows the field: here it is the list being pushed, always one element
     * when called from pushItem, while this.items is the stack.
     */
    private void pushItems(
            final List<ITEM> items,
            final boolean replace,
            final boolean pushOnly,
            AnimationMode animationMode) {
        if (!enabled || items.isEmpty()) return;
        // topItem is the item that becomes current. If the pushed list already ends the stack, and
        // this is not a replace on a deeper stack, the navigator is told (unless pushOnly) and
        // nothing else changes; for example, pushing B onto [A, B].
        final ITEM topItem = items.get(items.size() - 1);
        /* we do not want to push if the element is already on top of the stack. */
        if (matchesStackEnd(items, true)
                && (!replace || this.items.size() <= 1)) {
            if (!pushOnly) {
                this.itemNavigator.choose(topItem, Direction.NORMAL);
            }
            return;
        }

        @Nullable final FragmentManager fragmentManager = fragmentManagerProvider.getFragmentManager();
        if (null == fragmentManager) {
            throw new IllegalStateException("No fragment manager provider is present !");
        }

        boolean reverse = false;

        @Nullable Integer previousIndex = null;

        if (replace) {
            previousIndex = -1;
            reverse = this.removeFrom(previousIndex, getTag(topItem));
        } else if (this.isStackTop(items)) {
            // Pushing an item that sits lower in the stack pops back to it. With [A, B, C] and B
            // pushed, previousIndex is 1 and removeFrom drops B and C; the count is 2, so reverse
            // is true. B is then re-added to give [A, B], reusing B's cached fragment.
            previousIndex = this.items.indexOf(items.get(0));
        }

        if (previousIndex != null) {
            reverse = this.removeFrom(previousIndex, getTag(topItem));
        }
        // With no removal, the item is simply appended: pushing D onto [A, B] gives [A, B, D] with
        // reverse false.
        this.items.addAll(items);

        final Fragment fragment = this.getFragment(topItem);
        final String tag = getTag(topItem);
        // Stored before the pushOnly return, so a later push back to this item reuses this
        // instance instead of calling createFragment again, unless refresh has rebuilt the cache.
        this.fragments.put(tag, fragment);

        if (pushOnly) return;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Custom animations apply only to ANIMATE: backward moves slide right, forward moves slide
        // left, and the first item on an empty stack gets none.
        if (animationMode.equals(AnimationMode.ANIMATE)) {
            if (reverse) {
                fragmentTransaction = fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
            } else if (this.items.size() > 1) {
                fragmentTransaction = fragmentTransaction
                        .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
        // replace swaps out whatever fragment the container shows. Plain commit() throws if the
        // host state is already saved, unlike the commitAllowingStateLoss used in clear.
        fragmentTransaction
                .replace(containerId, fragment, tag)
                .commit();
        // Stays null for a forward push that leaves a single item, so the first item is chosen
        // without a direction.
        Direction direction = null;
        if (reverse) {
            direction = Direction.REVERSE;
        } else if (this.items.size() > 1) {
            direction = Direction.NORMAL;
        }
        this.itemNavigator.choose(topItem, direction);
        // After moving forward past a catalog-level item, the navigator's choice is cleared right
        // after it was set.
        @Nullable final ITEM previousItem = this.getPreviousItem();
        if (!reverse && null != previousItem
                && previousItem.isCatalogLevel()) {
            this.itemNavigator.clearChoice();
        }
    }

    private boolean isStackTop(final List<ITEM> items) {
        return matchesStackEnd(items, false);
    }

    /**
     * @param topMatch The list could match the latest items,
     *                 or any upper part of the stack if this parameter is false.
     */
    private boolean matchesStackEnd(final List<ITEM> items, boolean topMatch) {
        // Compares backward from the list's last element. With topMatch it starts at the stack
        // top; otherwise it starts at the first position of that element in the stack. So [B]
        // matches [A, B, C] only when topMatch is false.
        if (this.items.size() < items.size() || items.isEmpty()) {
            return false;
        }
        int stackPointer;
        if (topMatch) {
            stackPointer = this.items.size() - 1;
        }
        else {
            stackPointer = this.items.indexOf(items.get(items.size() - 1));
        }
        if (stackPointer < 0) return false;

        int listPointer = items.size() - 1;
        while (listPointer >= 0) {
            if (!items.get(listPointer).equals(this.items.get(stackPointer))) {
                return false;
            }
            listPointer--;
            stackPointer--;
        }
        return true;
    }

    /**
     * Goes back one level by pushing the item below the top, which the already-in-stack path turns
     * into a truncation with reverse animation.
     */
    public final boolean pop() {
        if (!enabled) return false;
        if (isAtRoot()) return false;
        this.push(this.items.get(items.size() - 2));
        return true;
    }

    @Nullable
    public final ITEM getCurrentItem() {
        if (this.items.isEmpty()) {
            return null;
        }
        return this.items.get(this.items.size() - 1);
    }

    @Nullable
    public final ITEM getPreviousItem() {
        if (this.items.size() < 2) {
            return null;
        }
        return this.items.get(this.items.size() - 2);
    }

    public final boolean isAtRoot() {
        return this.items.size() < 2;
    }

    /**
     * The stack and cache are emptied even without a fragment manager. commitAllowingStateLoss
     * lets the removal run after the host state was saved.
     */
    public final void clear() {
        this.items.clear();
        this.fragments.clear();
        @Nullable final FragmentManager fragmentManager = fragmentManagerProvider.getFragmentManager();
        if (null != fragmentManager) {
            @Nullable final Fragment existingFragment = fragmentManager.findFragmentById(containerId);
            if (null != existingFragment) {
                fragmentManager
                        .beginTransaction()
                        .remove(existingFragment)
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Removes the items from the given index to the end of the stack.
     *
     * @return True if more than one item has been removed.
     */
    private boolean removeFrom(final int index, final String tag) {
        // Clamps the index into [0, size - 1]. On an empty stack it becomes 0, nothing is removed
        // and false is returned.
        final int safeIndex = Math.max(0, Math.min(this.items.size() - 1, index));
        final Iterator<ITEM> iterator = this.items.listIterator(safeIndex);
        int removedCount = 0;
        while (iterator.hasNext()) {
            removedCount++;
            final ITEM item = iterator.next();
            String itemTag = getTag(item);
            // The fragment whose tag matches the item being pushed stays cached so it can be
            // reused; the other removed items lose theirs.
            if (!itemTag.equals(tag)) {
                this.fragments.remove(itemTag);
            }
            iterator.remove();
        }
        return removedCount > 1;
    }

    /**
     * Returns the cached fragment for the item's tag, or asks the subclass for a new one; the
     * caller stores the result in the cache.
     */
    private Fragment getFragment(final ITEM item) {
        final String tag = getTag(item);
        Fragment fragment = fragments.get(tag);
        if (null != fragment) {
            return fragment;
        } else {
            return createFragment(item);
        }
    }

    /**
     * @param force
     *      Decide from the stack's emptiness even if the navigator has never made a choice;
     *      otherwise such a stack is always cleared.
     *
     * @return
     *      True if the stack has been cleared.
     */
    public final boolean resetIfEmpty(boolean force) {
        // Trace: with a manager present, force true and [A] on the stack, reset is false and the
        // stack is kept.
        final boolean reset = null == fragmentManagerProvider.getFragmentManager() ?
                // Without a manager, it's just like the stack is empty.
                true :
                // With a choice made or a forced check, reset only an empty stack
                (force || this.itemNavigator.hasChoice()) ?
                        this.items.isEmpty() :
                        true;
        if (reset) {
            this.clear();
        }
        return reset;
    }

    /**
     * Each distinct item needs its own stable tag. It keys the cache, names the fragment in the
     * manager, and is what refresh searches by.
     */
    protected abstract String getTag(final ITEM item);

    protected abstract Fragment createFragment(final ITEM item);

    /**
     * A null manager makes push and refresh throw IllegalStateException, makes clear skip its
     * transaction, and makes resetIfEmpty clear the stack.
     */
    public interface FragmentManagerProvider {
        @Nullable
        FragmentManager getFragmentManager();
    }

    /**
     * isCatalogLevel decides whether a forward push clears the navigator's choice.
     */
    public interface StackItem extends Serializable {
        boolean isCatalogLevel();
    }
}
