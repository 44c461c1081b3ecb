package com.talrerel.osmose.android.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.android.listeners.HomeSlideListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.HomeSlide;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Contains logic to display {@link HomeSlide} in a list or a recycler. */
public final class HomeSlideAdapter2 extends ItemAdapter {
    /**
     * Built once and shared by all slides. RGB_565 halves the bytes per pixel compared with
     * ARGB_8888, which lowers memory use for large slide images.
     */
    private static final RequestOptions photoOptions =
            new RequestOptions()
                    .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .centerCrop()
                    .error(R.drawable.placeholder_photo_error);
    private final Set<HomeSlideListener> slideListeners = new HashSet<>();

    /**
     * @param fragment hosting the adapter.
     */
    public HomeSlideAdapter2(final Fragment fragment) {
        super(fragment);
    }

    /**
     * Notifies the {@link HomeSlideListener}s that the {@link HomeSlide} of the item was selected.
     */
    @Override
    public boolean canSelect(final RecyclerItem item, final int position) {
        for (final HomeSlideListener listener : slideListeners) {
            listener.onHomeSlideSelected(((HomeSlideItem) item).content());
        }
        return super.canSelect(item, position);
    }

    /** @return a displayable HomeSlideItem from the {@link HomeSlide} object. */
    public HomeSlideItem createItem(final HomeSlide slide) {
        return new HomeSlideItem(slide);
    }

    /** @return an empty placeholder item. */
    public HomeSlideItem createPlaceholderItem(final int count) {
        // The count is passed to the base item as its height for the empty placeholder.
        return new HomeSlideItem(true, count);
    }

    /** @param listener to be notified when a {@link HomeSlide} is selected or clicked. */
    public void addSlideListener(final HomeSlideListener listener) {
        slideListeners.add(listener);
    }

    /** Contains the view to display a {@link HomeSlide} object. */
    public static final class HomeSlideViewHolder extends ExpandableViewHolder {
        private TalrerelImageView imageView;

        /**
         * @param view    inflated item layout.
         * @param adapter containing the view.
         * @param empty   true if we want to use an empty view holder.
         */
        public HomeSlideViewHolder(final View view, final FlexibleAdapter adapter, final boolean empty) {
            super(view, adapter);
            // Empty holders keep their layout height and leave imageView null.
            if (empty) return;
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            // The fixed height is written into the existing layout params, so the view must
            // already have params when this runs.
            params.height =
                    view.getResources().getDimensionPixelOffset(R.dimen.homeslides_recyclers_item_height);
            imageView = (TalrerelImageView) view.findViewById(R.id.item_slide_photo);
        }
    }

    /** An item to display a {@link HomeSlide} in the recycler. */
    public final class HomeSlideItem extends BaseItem<HomeSlide, eu.davidea.viewholders.FlexibleViewHolder> {
        private HomeSlideItem(final boolean empty, final int height) {
            super(empty, height);
        }

        private HomeSlideItem(final HomeSlide content) {
            super(content);
        }

        /**
         * @return the view holder holding views for
         * representing the {@link HomeSlide}.
         */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createViewHolderInternal(final FlexibleAdapter adapter, final View parent) {
            return new HomeSlideViewHolder(parent, adapter, false);
        }

        /**
         * @return the view holder used when the {@link HomeSlide} is absent.
         */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createEmptyViewHolderInternal(final FlexibleAdapter adapter, final View parent) {
            return new HomeSlideViewHolder(parent, adapter, true);
        }

        /**
         * @return the id of the layout defining the
         * view holder for a {@link HomeSlide}.
         */
        @Override
        public int getLayoutResInternal() {
            return R.layout.item_slide;
        }

        /**
         * Binds a previously created view holder for an {@link HomeSlide}.
         */
        @Override
        public void bindViewHolderInternal(
                final FlexibleAdapter adapter,
                final eu.davidea.viewholders.FlexibleViewHolder holder,
                final int position,
                final List payloads) {
            final HomeSlideViewHolder slideHolder = (HomeSlideViewHolder) holder;
            // The placeholder branch handles both an absent photo and a photo with no URL, so no
            // request is started for a slide that has nothing to load. The bitmap is cleared so a
            // recycled view does not show an earlier slide.
            if (!content().photo().isPresent() || content().photo().get().url() == null) {
                slideHolder.imageView.setBackgroundColor(
                        ResourcesUtils.getColorCompat(slideHolder.imageView.getContext(), R.color.background));
                slideHolder.imageView.setImageBitmap(null);
            } else {
                // The photo is loaded from a local file path when one is available, and from its
                // URL otherwise.
                slideHolder.imageView.set(
                        getRequestManager(slideHolder.imageView.getContext())
                                .load(FileManager.filePathOrUrl(content().photo().get().asDocument()))
                                .apply(photoOptions));
            }
        }
    }
}
