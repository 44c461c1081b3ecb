package com.talrerel.osmose.android.util.recycler;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.AdapterDataObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A versatile {@link com.talrerel.osmose.android.util.recycler.items.RecyclerItem}
 * adapter with various utilities enabling it to be used in almost any situation.
 */
public abstract class ItemAdapter<I extends RecyclerItem> extends eu.davidea.flexibleadapter.FlexibleAdapter<I> implements eu.davidea.flexibleadapter.FlexibleAdapter.OnItemClickListener,
        eu.davidea.flexibleadapter.FlexibleAdapter.OnItemLongClickListener,
        eu.davidea.flexibleadapter.FlexibleAdapter.OnUpdateListener {
    /**
     * Bound to the main looper, so posted item updates always run on the UI thread regardless of
     * the caller's thread.
     */
    private final Handler   handler = new Handler(Looper.getMainLooper());
    /**
     * Registered with the superclass as its only observer and fans each event out to the observers
     * collected locally, which are cleared on detach.
     */
    private final AdapterDataObserver observer        = new AdapterDataObserver() {
        @CallSuper
        @Override
        public final void onChanged() {
            super.onChanged();
            for (AdapterDataObserver observer : observers) {
                observer.onChanged();
            }
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount) {
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeChanged(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // Also forwards the payload-free variant first, so local observers receive both
            // callbacks for a payload change.
            onItemRangeChanged(positionStart, itemCount);
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        @CallSuper
        @Override
        public final void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeInserted(positionStart, itemCount);
            }
        }

        @CallSuper
        @Override
        public final void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        @Override
        public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (AdapterDataObserver observer : observers) {
                observer.onItemRangeMoved(fromPosition, toPosition, itemCount);
            }
        }
    };
    /**
     * Listeners are held strongly until removed; duplicates are ignored by the set.
     */
    final          Set<DataChangeListener> dataListeners    = new HashSet<>();
    final          Set<ContentListener>    contentListeners = new HashSet<>();
    private        DataState               state            = DataState.EMPTY;
    private        List<I>                 items            = Lists.newArrayList();
    private Set<AdapterDataObserver> observers;
    /**
     * Positions notified as changed; entries stay until removePendingPosition consumes them.
     */
    private final Set<Integer>        pendingPositions = Sets.newHashSet();
    private Optional<Comparator<RecyclerItem>> comparator = Optional.absent();
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;

    /**
     * Implicitly initializes internal items.
     */
    private ItemAdapter() {
        super(Lists.newArrayList());
        // Registers this adapter itself as the listener for the superclass callbacks it
        // implements.
        addListener(this);
        // Stable ids let the RecyclerView match views across updates instead of rebinding
        // everything.
        setHasStableIds(true);
    }

    /**
     * Constructor
     *
     * @param activity to which this adapter is attached.
     */
    public ItemAdapter(Activity activity) {
        this();
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Constructor.
     *
     * @param fragment to which this adapter is attached.
     */
    public ItemAdapter(Fragment fragment) {
        this();
        fragmentRef = new WeakReference<>(fragment);
    }

    /**
     * @return The {@link Context} linked to this adapter.
     */
    public final Context getAdapterContext() {
        // A live fragment takes precedence over the activity; its context can still be null if the
        // fragment is detached.
        if (fragmentRef != null && fragmentRef.get() != null) {
            return fragmentRef.get().getContext();
        }
        if (activityRef == null || activityRef.get() == null) {
            // Thrown when both weak references are unset or cleared, e.g. after the owner was
            // garbage collected.
            throw new IllegalStateException("Adapter not attached to context");
        }
        return activityRef.get();
    }

    /**
     * @param def The default {@link Context} to use if no activity or fragment present.
     * @return The {@link RequestManager manager} linked to this adapter.
     * See: {@link Glide#with(Activity)}
     * See: {@link Glide#with(Fragment)}
     */
    public final RequestManager getRequestManager(Context def) {
        // Glide is only bound to a resumed fragment or an unfinished activity; otherwise the
        // fallback context is used so requests are not tied to a dying lifecycle.
        if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().isResumed()) {
            return Glide.with(fragmentRef.get());
        }
        if (activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing()) {
            return Glide.with(activityRef.get());
        }
        return Glide.with(def);
    }

    @Override
    @CallSuper
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering an already registered observer throws IllegalStateException, which makes
        // repeat attaches harmless.
        try {
            super.registerAdapterDataObserver(observer);
        } catch (IllegalStateException caught) {
            // Ignore
        }
    }

    @Override
    @CallSuper
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // Drops pending applyItems posts so no update reaches a detached view.
        handler.removeCallbacksAndMessages(null);
        mHandler.removeCallbacksAndMessages(null);
        recyclerView.stopScroll();
        // Unregistering an observer that was never registered throws IllegalStateException;
        // ignored so detach is idempotent.
        try {
            super.unregisterAdapterDataObserver(observer);
        } catch (IllegalStateException caught) {
            // Ignore
        }
        if (observers != null) {
            observers.clear();
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(@NonNull AdapterDataObserver observer) {
        // Created lazily because the superclass constructor may call this before field
        // initialisers run.
        if (observers == null) {
            observers = Sets.newHashSet();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(@NonNull AdapterDataObserver observer) {
        if (observers == null) {
            return;
        }
        observers.remove(observer);
    }

    /**
     * See: {@link #notifyPositionsChanged(List)}
     *
     * @param position of changes.
     */
    public final void notifyPositionChanged(int position) {
        // Routes a single position through the batch path so it is also recorded as pending.
        notifyPositionsChanged(Lists.newArrayList(new Integer[]{position}));
    }

    /**
     * See: {@link #notifyItemChanged(int)}.
     * Adds passed positions to pending list then notifies the adapter, as a single range if there
     * are more than 5 positions.
     *
     * @param positions of changes.
     */
    private void notifyPositionsChanged(List<Integer> positions) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        pendingPositions.addAll(positions);
        // Above five positions a single range from the lowest to the highest is sent, e.g.
        // positions 2,9,4,7,3,8 notify range start 2 with count 8, including unchanged positions
        // in between.
        if (positions.size() > 5) {
            // Sorts the caller's list in place, so it must be mutable.
            Collections.sort(positions);
            notifyItemRangeChanged(positions.get(0),
                    Math.max(1, positions.get(positions.size() - 1) - positions.get(0) + 1));
        } else {
            for (int position : positions) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Used to notify the adapter changes have occurred.
     */
    public final void notifyAllItemsChanged() {
        int         itemCount   = getItemCount();
        List<Integer> allPositions = Lists.newArrayListWithCapacity(itemCount);
        for (int i = 0; i < itemCount; i++) {
            allPositions.add(i);
        }
        notifyPositionsChanged(allPositions);
    }

    public final boolean removePendingPosition(int position) {
        return pendingPositions.remove(position);
    }

    /**
     * @param listener that is called right away and whenever the adapter switches between empty
     *                 and populated.
     */
    public final void addDataListener(DataChangeListener listener) {
        dataListeners.add(listener);
        listener.adapterDataChanged(isEmpty());
    }

    public final void removeDataListener(DataChangeListener listener) {
        dataListeners.remove(listener);
    }

    /**
     * Convenience method for passing an empty list to {@link #updateItems(List)}.
     */
    public final void clearItems() {
        updateItems(Collections.emptyList());
    }

    /**
     * Posts {@link #applyItems(List)} to the main thread handler.
     *
     * @param items to be applied to the adapter.
     */
    public void updateItems(final List<I> items) {
        // Applying is always deferred to the main thread, even when called from it, so
        // getItemCount is unchanged until the post runs.
        handler.post(() -> applyItems(items));
    }

    /**
     * Sorts the items and passes them to the adapter. When headers are shown, the headers of the
     * current items are replaced by the matching headers of the new items.
     *
     * @param items to be applied to the adapter.
     */
    @SuppressWarnings("unchecked")
    private void applyItems(final List items) {
        if (comparator.isPresent()) {
            // Sorting is in place on the passed list, which then becomes the adapter's own list.
            Collections.sort(items, comparator.get());
        } else {
            try {
                Collections.sort(items);
            } catch (IllegalArgumentException e) {
                if (!items.isEmpty() && items.get(0) instanceof BaseItem) {
                    throw new IllegalArgumentException("Item type : " + ((RecyclerItem) items.get(
                            0)).content().getClass().getName(), e);
                }
                throw e;
            }
        }
        if (areHeadersShown()) {
            final List<eu.davidea.flexibleadapter.items.IHeader> parents = Lists.newArrayList();
            for (RecyclerItem item : (List<RecyclerItem>) items) {
                if (item instanceof eu.davidea.flexibleadapter.items.ISectionable) {
                    eu.davidea.flexibleadapter.items.IHeader parent = ((eu.davidea.flexibleadapter.items.ISectionable) item).getHeader();
                    if (parent != null) {
                        parents.add(parent);
                    }
                }
            }
            // Current items whose header equals one of the new headers are pointed at the new
            // header instance, so both lists share header objects.
            for (int i = 0; i < getItemCount(); i++) {
                RecyclerItem item = getItem(i);
                if (item instanceof eu.davidea.flexibleadapter.items.ISectionable) {
                    eu.davidea.flexibleadapter.items.ISectionable        subItem = (eu.davidea.flexibleadapter.items.ISectionable) item;
                    eu.davidea.flexibleadapter.items.IHeader parent  = subItem.getHeader();
                    if (parent != null) {
                        final int indexOf = parents.indexOf(parent);
                        if (indexOf >= 0) {
                            subItem.setHeader(parents.get(indexOf));
                        }
                    }
                }
            }
        }
        updateDataSet(items);
        // Kept after the superclass update so the raw counts reflect the latest applied list.
        this.items = items;
    }

    public final List<I> copyItems(boolean includeParents) {
        List<I> copy = Lists.newArrayList(items);
        if (!includeParents) {
            for (Iterator<I> iterator = copy.iterator(); iterator.hasNext(); ) {
                RecyclerItem item = iterator.next();
                // Without parents only OTHER items survive; headers and footers are dropped.
                if (item.type() != RecyclerItem.ItemType.OTHER) {
                    iterator.remove();
                }
            }
        }
        return copy;
    }

    /**
     * Represents the exact size of the underlying list.
     *
     * @return The underlying list size.
     */
    public final int getRawItemCount() {
        return items.size();
    }

    /**
     * Represents the size of the underlying list not including a leading header or a trailing
     * footer item. See: {@link #getRawItemCount()} See: {@link #getItemCount()}
     *
     * @return The underlying list size minus a leading header and a trailing footer.
     */
    public final int getRealItemCount() {
        if (items.isEmpty()) {
            return 0;
        }
        // Only a header at index 0 and a footer at the last index are discounted, e.g. [HEADER, a,
        // b, FOOTER] gives 2.
        int headers = items.get(0).type() == RecyclerItem.ItemType.HEADER ? 1 : 0;
        int footers = items.get(items.size() - 1).type() == RecyclerItem.ItemType.FOOTER ? 1 : 0;
        return items.size() - headers - footers;
    }

    @Override
    public final void onUpdateEmptyView(int count) {
        // Up to two items that are all headers or footers count as empty
        boolean empty = (count <= 0 || (count <= 2
                && getItem(0).type() != RecyclerItem.ItemType.OTHER && (count == 1
                || getItem(1).type() != RecyclerItem.ItemType.OTHER)));
        switch (state) {
            case EMPTY:
                if (!empty) {
                    state = DataState.DATA;
                    for (DataChangeListener listener : dataListeners) {
                        listener.adapterDataChanged(empty);
                    }
                }
                break;
            case DATA:
                if (empty) {
                    state = DataState.EMPTY;
                    for (DataChangeListener listener : dataListeners) {
                        listener.adapterDataChanged(empty);
                    }
                }
        }
        if (!empty) {
            for (ContentListener listener : contentListeners) {
                listener.onContentAvailable();
            }
        }
    }

    @Override
    public final boolean onItemClick(View view, int position) {
        RecyclerItem item = getItem(position);
        // Headers and footers are never selectable, whatever canSelect returns.
        return item.type() == RecyclerItem.ItemType.OTHER && canSelect((I) item, position);
    }

    @Override
    public final void onItemLongClick(int position) {
        RecyclerItem item = getItem(position);
        // Clicks on headers and footers are ignored.
        if (item.type() == RecyclerItem.ItemType.OTHER) {
            onItemClick((I) item, position);
        }
    }

    /**
     * Scrolls to the position of this item unless {@link #isScrollableHeaderOrFooter(int)} returns true for it.
     *
     * @param item to be displayed.
     */
    public final void ensureVisible(I item) {
        int position = getGlobalPositionOf((eu.davidea.flexibleadapter.items.IFlexible) item);
        boolean passed = !isScrollableHeaderOrFooter(position);
        if (passed) {
            smoothScrollToPosition(position);
        }
    }

    protected boolean canSelect(I item, int position) {
        return false;
    }

    protected void onItemClick(I item, int position) {
        return;
    }

    /**
     * Listener that informs subscribers when underlying adapter data has become populated or empty.
     */
    public interface DataChangeListener {
        /**
         * @param empty whether or not this adapter's underlying data is empty.
         */
        void adapterDataChanged(boolean empty);
    }

    /**
     * Listener that informs layouts the content of the view is now available to work with.
     */
    public interface ContentListener {
        /**
         * Called once the content is available.
         */
        void onContentAvailable();
    }

    /**
     * The content listener of the Kotlin screens, told as onDataReady.
     */
    public interface AdapterDataListener extends ContentListener {
        void onDataReady();

        @Override
        default void onContentAvailable() {
            onDataReady();
        }
    }

    /**
     * Internal tracker of current underlying adapter data.
     */
    enum DataState {
        /**
         * Underlying data is empty.
         */
        EMPTY,
        /**
         * Underlying data is present.
         */
        DATA
    }
}
