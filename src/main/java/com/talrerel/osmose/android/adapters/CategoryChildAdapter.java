package com.talrerel.osmose.android.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.request.RequestOptions;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.controller.common.ErrorHandler;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Adapter of the children of a category (its furnitures and server captures), each shown as a
 * photo and a name, with a footer item; a tap on a row is told to its {@link CategoryChildListListener}.
 */
public final class CategoryChildAdapter extends ItemAdapter<CategoryChildAdapter.CategoryChildItem> {

    /** Told of the actions on the rows. */
    public interface CategoryChildListListener {
        void onCategoryUrlClicked(String urlToOpen);

        /** @return true when the click is consumed. */
        boolean onFurnitureClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureLongClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureAddToCartClicked(CategoryChildItem item, Furniture furniture);

        void onFurnitureBookmarkClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureVisualizeClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureWebClicked(CategoryChildItem item, Furniture furniture);

        void onServerCaptureVisualizeClicked(CategoryChildItem item, ServerCapture serverCapture);
    }

    private final ErrorHandler errorHandler;
    @Nullable
    private final Category category;
    private final RequestOptions photoOptions;
    private final boolean parametricOutput;
    @Nullable
    private CategoryChildListListener listener;

    /**
     * @param category         the category whose children are listed, null for a list of another origin (bookmarks).
     * @param parametricOutput the list is the outcome of a parametric choice.
     */
    public CategoryChildAdapter(final Fragment fragment, final ErrorHandler errorHandler, @Nullable final Category category,
                                final PhotoStyle photoStyle, final boolean parametricOutput) {
        super(fragment);
        this.errorHandler = errorHandler;
        this.category = category;
        this.photoOptions = AppUtilsKt.glideOptions(photoStyle)
                .placeholder(R.drawable.placeholder_no_photo)
                .error(R.drawable.placeholder_photo_error);
        this.parametricOutput = parametricOutput;
    }

    public void setListener(@Nullable final CategoryChildListListener listener) {
        this.listener = listener;
    }

    /** The list is the outcome of a parametric choice: its furnitures carry the parametric values. */
    public boolean isParametricOutput() {
        return parametricOutput;
    }

    @Nullable
    public Category getCategory() {
        return category;
    }

    public CategoryChildItem createItem(final CategoryChild child) {
        return new CategoryChildItem(child);
    }

    /** The trailing item, of the given height, keeping the last rows clear of the screen's bottom bar. */
    public CategoryChildItem createFooterItem(final int height) {
        return new CategoryChildItem(true, height);
    }

    /** A tap on a furniture row is told to the listener; a server capture opens in 3D. */
    @Override
    protected boolean canSelect(final CategoryChildItem item, final int position) {
        if (listener == null) return false;
        final CategoryChild child = item.content();
        if (child instanceof Furniture) {
            return listener.onFurnitureClicked(item, (Furniture) child, position);
        }
        if (child instanceof ServerCapture) {
            listener.onServerCaptureVisualizeClicked(item, (ServerCapture) child);
        }
        return false;
    }

    /** A long press on a furniture row. */
    @Override
    protected void onItemClick(final CategoryChildItem item, final int position) {
        if (listener != null && item.content() instanceof Furniture) {
            listener.onFurnitureLongClicked(item, (Furniture) item.content(), position);
        }
    }

    public final class CategoryChildItem extends BaseItem<CategoryChild, FlexibleViewHolder> {

        private CategoryChildItem(final CategoryChild child) {
            super(child);
        }

        private CategoryChildItem(final boolean isFooter, final int height) {
            super(isFooter, height);
        }

        @Override
        protected int getLayoutResInternal() {
            return R.layout.item_category_child;
        }

        @Override
        protected FlexibleViewHolder createViewHolderInternal(final FlexibleAdapter adapter, final View view) {
            return new CategoryChildViewHolder(view, adapter, false);
        }

        @Override
        protected FlexibleViewHolder createEmptyViewHolderInternal(final FlexibleAdapter adapter, final View view) {
            return new CategoryChildViewHolder(view, adapter, true);
        }

        @Override
        protected void bindViewHolderInternal(final FlexibleAdapter adapter, final FlexibleViewHolder holder,
                                              final int position, final List payloads) {
            final CategoryChildViewHolder viewHolder = (CategoryChildViewHolder) holder;
            final CategoryChild child = content();
            viewHolder.name.setText(child.name());
            if (child.mainPhoto().isPresent()) {
                viewHolder.photo.set(getRequestManager(viewHolder.photo.getContext()).load(child.mainPhoto().get()).apply(photoOptions));
            } else {
                viewHolder.photo.setImageResource(R.drawable.placeholder_no_photo);
            }
        }
    }

    public static final class CategoryChildViewHolder extends ExpandableViewHolder {
        private TalrerelImageView photo;
        private TextView name;

        public CategoryChildViewHolder(final View view, final FlexibleAdapter adapter, final boolean empty) {
            super(view, adapter);
            // Footer holders look up no views.
            if (empty) return;
            photo = view.findViewById(R.id.item_category_child_photo);
            name = view.findViewById(R.id.item_category_child_name);
        }
    }
}
