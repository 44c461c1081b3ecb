/*
 * Shows a list of category children as card cells and reports each user action on them to one
 * optional CategoryChildListListener. Items come from createItem; a footer comes from
 * createFooterItem and is an item without a child, which itemType reports as FOOTER_TEXT and whose
 * holder looks up no views. Binding shows the photo and name of every child, but the bookmark,
 * cart and web buttons only for furnitures. Cell taps go through canSelect and onItemClick. The
 * listener is read when an action happens, so setListener also reaches rows already bound, and
 * with no listener every action is ignored.
 */
package com.talrerel.osmose.android.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.BookmarksHelper;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.core.controller.common.ErrorHandler;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.model.enums.category_child.ChildType;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.CategoryChild;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.ServerCapture;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * The adapter of a category's children (furnitures and server captures), or of any list of them
 * (bookmarks): a cell per child with its photo and name, and its actions (bookmark, cart, 3D, web
 * page) told to the listener; a trailing footer.
 */
public final class CategoryChildrenAdapter extends ItemAdapter<CategoryChildrenAdapter.CategoryChildItem> {

    /**
     * itemType yields only CATEGORY_CHILD and FOOTER_TEXT.
     */
    public enum ItemType {
        CATEGORY_CHILD,
        FOOTER_LINK,
        FOOTER_TEXT
    }

    /** What the user does on the list's cells. */
    public interface CategoryChildListListener {
        void onCategoryUrlClicked(String urlToOpen);

        /** A tap on a furniture cell; true when it selects the cell. */
        boolean onFurnitureClicked(CategoryChildItem item, Furniture furniture, int position);

        /**
         * Called from onItemClick for furniture cells.
         */
        void onFurnitureLongClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureAddToCartClicked(CategoryChildItem item, Furniture furniture);

        void onFurnitureBookmarkClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureVisualizeClicked(CategoryChildItem item, Furniture furniture, int position);

        void onFurnitureWebClicked(CategoryChildItem item, Furniture furniture);

        /**
         * Called both for a tap on a server capture cell and for that cell's visualize button.
         */
        void onServerCaptureVisualizeClicked(CategoryChildItem item, ServerCapture serverCapture);
    }

    private final PhotoStyle photoStyle;
    private final boolean elevated;
    /**
     * Null until setListener is called; every handler checks it at the time it runs.
     */
    @Nullable private CategoryChildListListener listener;

    /**
     * @param errorHandler where the screen shows its errors (the cells raise none of their own).
     * @param category the category whose children are listed, null for a list of children from
     *                 elsewhere (bookmarks).
     * @param elevated whether the cells are cards raised above the list.
     */
    public CategoryChildrenAdapter(
            final Fragment fragment,
            final ErrorHandler errorHandler,
            @Nullable final Category category,
            final PhotoStyle photoStyle,
            final boolean elevated) {
        super(fragment);
        this.photoStyle = photoStyle;
        this.elevated = elevated;
    }

    /**
     * Passing null stops all reports, and canSelect then selects nothing.
     */
    public void setListener(@Nullable final CategoryChildListListener listener) {
        this.listener = listener;
    }

    public CategoryChildItem createItem(final CategoryChild child) {
        return new CategoryChildItem(child);
    }

    /** The footer closing the list, of the given height. */
    public CategoryChildItem createFooterItem(final int height) {
        return new CategoryChildItem(height);
    }

    /**
     * Furniture cells let the listener decide whether they are selected. Any other child is
     * visualized as a server capture and never selected, and without a listener nothing is
     * selected.
     */
    @Override
    protected boolean canSelect(final CategoryChildItem item, final int position) {
        final CategoryChild child = item.content();
        if (listener == null) return false;
        if (child.type() == ChildType.FURNITURE) {
            return listener.onFurnitureClicked(item, (Furniture) child, position);
        }
        // Every child that is not a furniture is cast to ServerCapture; a child of another class
        // would throw here.
        listener.onServerCaptureVisualizeClicked(item, (ServerCapture) child);
        return false;
    }

    /**
     * Furniture cells report onFurnitureLongClicked here; other cells report nothing.
     */
    @Override
    protected void onItemClick(final CategoryChildItem item, final int position) {
        final CategoryChild child = item.content();
        if (listener != null && child.type() == ChildType.FURNITURE) {
            listener.onFurnitureLongClicked(item, (Furniture) child, position);
        }
    }

    public final class CategoryChildItem extends BaseItem<CategoryChild, CategoryChildViewHolder> {

        private CategoryChildItem(final CategoryChild child) {
            super(child);
        }

        private CategoryChildItem(final int footerHeight) {
            super(true, footerHeight);
        }

        /**
         * A footer has no content, so a null child means FOOTER_TEXT.
         */
        public CategoryChildrenAdapter.ItemType itemType() {
            return content() == null ? CategoryChildrenAdapter.ItemType.FOOTER_TEXT : CategoryChildrenAdapter.ItemType.CATEGORY_CHILD;
        }

        @Override
        protected int getLayoutResInternal() {
            // Footers and children share one layout; footers differ only by their empty holder.
            return R.layout.item_category_child;
        }

        @Override
        protected CategoryChildViewHolder createViewHolderInternal(final FlexibleAdapter adapter, final View view) {
            return new CategoryChildViewHolder(view, adapter, false);
        }

        @Override
        protected CategoryChildViewHolder createEmptyViewHolderInternal(final FlexibleAdapter adapter, final View view) {
            return new CategoryChildViewHolder(view, adapter, true);
        }

        @Override
        protected void bindViewHolderInternal(
                final FlexibleAdapter adapter, final CategoryChildViewHolder holder, final int position, final List payloads) {
            // The item view must be a CardView. Elevated cells use the items-margin dimension as
            // their elevation; others get 0.
            final CategoryChild child = content();
            ((CardView) holder.itemView).setCardElevation(
                    elevated ? holder.itemView.getResources().getDimension(R.dimen.categorychild_recyclers_itemsmargin) : 0f);
            holder.nameView.setText(child.name());
            // Loads the main photo with the adapter's photo style and shows the no-photo
            // placeholder while it loads; without a photo, the placeholder is set directly.
            if (child.mainPhoto().isPresent()) {
                getRequestManager(holder.photoView.getContext())
                        .load(child.mainPhoto().get())
                        .apply(AppUtilsKt.glideOptions(photoStyle).placeholder(R.drawable.placeholder_no_photo))
                        .into(holder.photoView);
            } else {
                holder.photoView.setImageResource(R.drawable.placeholder_no_photo);
            }

            final boolean isFurniture = child.type() == ChildType.FURNITURE;
            // This is null for server captures; the bookmark, cart and web buttons that pass it
            // are hidden on those cells.
            final Furniture furniture = isFurniture ? (Furniture) child : null;
            holder.bookmarkView.setVisibility(isFurniture ? View.VISIBLE : View.GONE);
            holder.cartView.setVisibility(isFurniture ? View.VISIBLE : View.GONE);
            // The && stops before hasUrl() when furniture is null. Example: a furniture without a
            // URL shows the bookmark and cart buttons but no web button.
            holder.webView.setVisibility(isFurniture && furniture.hasUrl() ? View.VISIBLE : View.GONE);
            // The selected state mirrors BookmarksHelper when the cell is bound and changes only
            // when the cell is bound again.
            holder.bookmarkView.setSelected(isFurniture && BookmarksHelper.isFurnitureBookmarked(furniture));

            // Bookmark and visualize pass the holder's adapter position read at click time; cart
            // and web pass no position.
            holder.bookmarkView.setOnClickListener(v -> {
                if (listener != null) listener.onFurnitureBookmarkClicked(this, furniture, holder.getFlexibleAdapterPosition());
            });
            holder.cartView.setOnClickListener(v -> {
                if (listener != null) listener.onFurnitureAddToCartClicked(this, furniture);
            });
            holder.webView.setOnClickListener(v -> {
                if (listener != null) listener.onFurnitureWebClicked(this, furniture);
            });
            // The visualize button is wired on every cell: furnitures report
            // onFurnitureVisualizeClicked, other children are visualized as server captures.
            holder.visualizeView.setOnClickListener(v -> {
                if (listener == null) return;
                if (isFurniture) {
                    listener.onFurnitureVisualizeClicked(this, furniture, holder.getFlexibleAdapterPosition());
                } else {
                    listener.onServerCaptureVisualizeClicked(this, (ServerCapture) child);
                }
            });
        }
    }

    public static final class CategoryChildViewHolder extends ExpandableViewHolder {
        /**
         * These views stay null in a footer's holder, which skips the lookups.
         */
        private ImageView photoView;
        private TextView nameView;
        private View bookmarkView;
        private View cartView;
        private View visualizeView;
        private View webView;

        CategoryChildViewHolder(final View view, final FlexibleAdapter adapter, final boolean empty) {
            super(view, adapter);
            // The footer's holder looks up no views.
            if (empty) return;
            photoView = view.findViewById(R.id.item_category_child_photo);
            nameView = view.findViewById(R.id.item_category_child_name);
            bookmarkView = view.findViewById(R.id.item_category_child_bookmark);
            cartView = view.findViewById(R.id.item_category_child_cart);
            visualizeView = view.findViewById(R.id.item_category_child_visualize);
            webView = view.findViewById(R.id.item_category_child_web);
        }
    }
}
