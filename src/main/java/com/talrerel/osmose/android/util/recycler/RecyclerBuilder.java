package com.talrerel.osmose.android.util.recycler;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Px;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Sets;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AnimatorManager;
import com.talrerel.osmose.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings({"JavadocReference", "SameParameterValue"})
public final class RecyclerBuilder {

    private ItemAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    @Nullable public View emptyView;
    private Set<Integer> fullSpanLayouts;
    private List<AdapterItemDecoration> decorations;
    @Nullable private ItemAdapter.DataChangeListener toggleListener;
    @Nullable private ItemAdapter.ContentListener selectionListener;
    private boolean animate;

    public RecyclerBuilder() {
        // Header and footer layouts always fill the whole row in a grid and are never given
        // decoration spacing.
        fullSpanLayouts = Sets.newHashSet(R.layout.utils_list_header,
                R.layout.utils_list_footer,
                R.layout.utils_list_footer_text,
                R.layout.utils_list_footer_button);
        decorations = new ArrayList<>();
        animate = true;
    }

    //region setup

    /**
     * Create a "grid" view (made of multiple columns)
     *
     * @param recyclerView to which the grid will be attached
     * @param adapter      bound to this new grid
     * @param spanCount    amount of columns
     * @return a constructor ready to be {@link #apply apply}
     */
    @CheckResult
    public static RecyclerBuilder createGrid(RecyclerView recyclerView, ItemAdapter adapter, int spanCount) {
        // The grid factory does not attach its layout manager; the RecyclerView receives it only
        // in apply.
        final GridLayoutManager layoutManager = new GridLayoutManager(recyclerView.getContext(), spanCount);
        final RecyclerBuilder builder = new RecyclerBuilder();
        builder.recyclerView = recyclerView;
        builder.adapter = adapter;
        builder.layoutManager = layoutManager;
        return builder;
    }

    @CheckResult
    public static RecyclerBuilder createLinear(RecyclerView recyclerView, ItemAdapter adapter, @RecyclerView.Orientation int orientation) {
        final Context context = recyclerView.getContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, orientation);
        return attach(layoutManager, recyclerView, adapter);
    }

    @CheckResult
    public static RecyclerBuilder createReversedLinear(RecyclerView recyclerView, ItemAdapter adapter) {
        final Context context = recyclerView.getContext();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL);
        layoutManager.setStackFromEnd(true);
        return attach(layoutManager, recyclerView, adapter);
    }

    @CheckResult
    public static RecyclerBuilder createCaching(RecyclerView recyclerView, ItemAdapter adapter) {
        final Context context = recyclerView.getContext();
        return attach(new LayoutManagerCachingLinear(context), recyclerView, adapter);
    }

    //endregion

    //region options
    private static RecyclerBuilder attach(LinearLayoutManager layoutManager, RecyclerView recyclerView, ItemAdapter adapter) {
        final RecyclerBuilder builder = new RecyclerBuilder();
        builder.recyclerView = recyclerView;
        builder.adapter = adapter;
        builder.layoutManager = layoutManager;
        builder.recyclerView.setLayoutManager(builder.layoutManager);
        return builder;
    }

    @CheckResult
    @SuppressWarnings("CatchMayIgnoreException")
    public RecyclerBuilder setSpanCount(int spanCount) {
        // On a non-grid layout manager the cast fails, the error is logged and the builder is
        // returned unchanged.
        try {
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        } catch (ClassCastException e) {
            Log.e("RecyclerUtils", "Cannot set span count on this layout manager");
        }
        return this;
    }

    /**
     * Set a given view ID to use the full span (all space in a horizontal grid for example)
     *
     * @param layoutIds an array of layout IDs
     * @return a constructor ready to receive more options
     */
    @CheckResult
    public RecyclerBuilder addFullSpanLayouts(@LayoutRes final int... layoutIds) {
        for (final int layoutId : layoutIds) {
            // The set ignores duplicates, so adding an existing layout ID has no effect.
            fullSpanLayouts.add(layoutId);
        }
        return this;
    }

    @CheckResult
    public RecyclerBuilder addDecoration(@Px int endAndBottomSpacing) {
        decorations.add(new BorderItemDecoration(endAndBottomSpacing));
        return this;
    }

    @CheckResult
    public RecyclerBuilder setEmptyView(@NonNull View emptyView) {
        this.emptyView = emptyView;
        return this;
    }

    @CheckResult
    public RecyclerBuilder setSelectionListener(@NonNull ItemAdapter.ContentListener listener) {
        selectionListener = listener;
        return this;
    }

    /**
     * Keep the RecyclerView's own item animator instead of installing one
     * that never animates changes
     * @return a constructor ready to receive more options
     */
    @CheckResult
    public RecyclerBuilder disableItemAnimations() {
        // Skipping the custom animator leaves whatever animator the RecyclerView already has.
        animate = false;
        return this;
    }

    /**
     * Apply all the settings and attach the layout manager to the RecyclerView
     */
    public void apply() {
        // Setup grid
        if (layoutManager instanceof GridLayoutManager && ((GridLayoutManager) layoutManager).getSpanCount() > 1) {
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Items whose view type is in the full-span set take every column, for example
                    // 3 spans with a span count of 3; all other items take 1.
                    return (adapter == null || layoutManager == null ||
                            !fullSpanLayouts.contains(adapter.getItemViewType(position)))
                            ? 1 : ((GridLayoutManager) layoutManager).getSpanCount();
                }
            });
        }

        // Attaching again is harmless for the linear factories, which already attached the same
        // manager.
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setFocusableInTouchMode(true);

        if (animate) {
            // Change animations are turned off so that rebinding an item does not cross-fade its
            // view.
            recyclerView.setItemAnimator(new NoChangeItemAnimator());
        }

        // Add all the item decorations.
        for (final AdapterItemDecoration decoration : decorations) {
            // Decorations added earlier also skip the full-span layouts, including those added
            // after the decoration.
            decoration.excludedLayouts.addAll(fullSpanLayouts);
            recyclerView.addItemDecoration(decoration);
        }

        // If the RecyclerView has an empty view, hide or show it depending on the number of items.
        //  To do that, we add a listener on the adapter data and swap both views using
        //  fade in/out animations.
        if (emptyView != null) {
            final View emptyViewInstance = this.emptyView;
            final View finalRecyclerView = this.recyclerView;

            final ViewUtils.AnimationBuilder hideAnimation =
                    ViewUtils.AnimationBuilder.forView(emptyViewInstance, ViewUtils.AnimationType.ALPHA_OUT);
            // The empty view starts hidden without animation, so it does not flash before the
            // first data callback.
            hideAnimation.mode = ViewUtils.AnimationMode.INSTANT;
            hideAnimation.start();

            // The listener is kept so release can unregister it from the adapter.
            toggleListener = visible -> animateSwap(emptyViewInstance, finalRecyclerView, visible);
            adapter.addDataListener(toggleListener);

        }

        if (selectionListener != null) {
            adapter.contentListeners.add(selectionListener);
            // When the adapter already holds items the listener is notified straight away rather
            // than waiting for the adapter.
            if (!adapter.isEmpty()) {
                selectionListener.onContentAvailable();
            }
        }

        // We're done!
        recyclerView.swapAdapter(adapter, false);
    }

    // The empty view fades in when the list is empty; otherwise its running animations are
    // cancelled and it hides instantly, so a late fade-in cannot leave it over content.
    private static void animateSwap(final View s, final View r, final boolean empty) {
        final ViewUtils.AnimationBuilder emptyAnimation = ViewUtils.AnimationBuilder.forView(s,
                empty ? ViewUtils.AnimationType.ALPHA_IN : ViewUtils.AnimationType.ALPHA_OUT);
        if (!empty) {
            AnimatorManager.cancelAnimations(s);
            emptyAnimation.mode = ViewUtils.AnimationMode.INSTANT;
        }
        emptyAnimation.start();
        final ViewUtils.AnimationBuilder listAnimation = ViewUtils.AnimationBuilder.forView(r,
                empty ? ViewUtils.AnimationType.ALPHA_OUT : ViewUtils.AnimationType.ALPHA_IN);
        // The list stays visible while it fades out, so it keeps its layout space.
        listAnimation.keepVisible = true;
        listAnimation.start();
    }

    // Unregisters both listeners, detaches the adapter, removes the RecyclerView from its parent
    // and drops every reference; the builder cannot be applied again afterwards.
    public void release() {
        adapter.dataListeners.remove(toggleListener);
        toggleListener = null;
        adapter.contentListeners.remove(selectionListener);
        selectionListener = null;

        if(recyclerView != null) {
            // A NullPointerException from detaching or from removing the view is ignored, so
            // release still clears the fields.
            try {
                adapter.onDetachedFromRecyclerView(recyclerView);
                ViewGroup vg = (ViewGroup) recyclerView.getParent();
                if (vg != null) {
                    vg.removeView(recyclerView);
                }
            } catch (NullPointerException ignored) {
            }
        }
        fullSpanLayouts = null;
        recyclerView = null;
        adapter = null;
        layoutManager = null;
        // Calling release twice throws, because decorations is null after the first call.
        decorations.clear();
        decorations = null;
        emptyView = null;
    }
    //endregion

    /**
     * Default item animator that never animates changes.
     */
    static final class NoChangeItemAnimator extends DefaultItemAnimator {
        private NoChangeItemAnimator() {
            setSupportsChangeAnimations(false);
        }
    }

}
