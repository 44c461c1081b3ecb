/*
 * Lists Catalog objects: each one is wrapped in a ListItem, which creates a CatalogViewHolder from
 * the item_catalog layout and fills in its name and thumbnail. The thumbnail is loaded through the
 * adapter's Glide request manager with the options prebuilt for the catalog's PhotoStyle, or set
 * to a fixed placeholder when the catalog has no photo. Selecting an item first passes its Catalog
 * to every registered CatalogListener and then lets ItemAdapter decide whether the selection goes
 * ahead.
 */
package com.talrerel.osmose.android.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.listeners.CatalogListener;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.files.FileManager;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Photo;
import com.talrerel.osmose.core.enums.PhotoStyle;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class CatalogAdapter extends ItemAdapter {

    /**
     * Built once, when the class loads, with one entry per PhotoStyle. Every lookup in
     * bindViewHolderInternal therefore finds options, as long as the map is not changed afterwards.
     */
    private static final Map<PhotoStyle, RequestOptions> photoStyleOptions = Maps.newHashMap();

    static {
        // Every style gets the same extra settings on top of its own base options: the low-heap
        // size multiplier, a preference for RGB_565 decoding (2 bytes per pixel against 4 for
        // ARGB_8888), a placeholder shown while loading and an error drawable shown if the load
        // fails.
        for (PhotoStyle photoStyle : PhotoStyle.values()) {
            photoStyleOptions.put(photoStyle, AppUtilsKt.glideOptions(photoStyle)
                    .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .placeholder(com.talrerel.osmose.android.mensodemo.R.drawable.placeholder_no_photo)
                    .error(com.talrerel.osmose.android.mensodemo.R.drawable.placeholder_photo_error)
            );
        }
    }

    /**
     * Public and mutable, so callers add and remove listeners directly. As a HashSet it ignores a
     * listener added twice and notifies in no fixed order. Changing the set from inside
     * onCatalogSelected, while canSelect iterates it, throws ConcurrentModificationException.
     */
    public final Set<CatalogListener> listeners = new HashSet<>();

    /**
     * An inner class rather than a static one, so each item can reach its own adapter through
     * CatalogAdapter.this for the request manager.
     */
    public final class ListItem extends BaseItem<Catalog, FlexibleViewHolder> {

        public ListItem(Catalog catalog) {
            super(catalog);
        }

        public ListItem(boolean enabled, int type) {
            super(enabled, type);
        }

        @Override
        public final FlexibleViewHolder createEmptyViewHolderInternal(FlexibleAdapter adapter, View view) {
            // Empty holders skip the view lookups, so their thumbnail and name stay null, and
            // bindViewHolderInternal would fail with NullPointerException if it ran on one.
            return new CatalogViewHolder(view, adapter, true);
        }

        @Override
        public final FlexibleViewHolder createViewHolderInternal(FlexibleAdapter adapter, View view) {
            return new CatalogViewHolder(view, adapter, false);
        }

        @Override
        public final void bindViewHolderInternal(FlexibleAdapter adapter, FlexibleViewHolder holder,
                                          int position, List payloads) {
            CatalogViewHolder viewHolder = (CatalogViewHolder) holder;
            viewHolder.name.setText(content().getName());
            // The style read here picks both the prebuilt options and the styling passed to
            // applyStyle, so both follow the same PhotoStyle.
            if (content().photo().isPresent()) {
                RequestBuilder<Drawable> request = CatalogAdapter.this.getRequestManager(viewHolder.thumbnail.getContext())
                        .load(FileManager.filePathOrUrl(content().photo().get().asDocument()))
                        .apply(photoStyleOptions.get(content().catalogThumbnailPhotoStyle()));
                viewHolder.thumbnail.set(
                        AppUtilsKt.applyStyle(
                                request,
                                viewHolder.thumbnail,
                                content().catalogThumbnailPhotoStyle())
                );
            } else {
                // Set directly rather than through Glide; it is the same drawable that the options
                // use as their placeholder.
                viewHolder.thumbnail.setImageResource(com.talrerel.osmose.android.mensodemo.R.drawable.placeholder_no_photo);
            }
        }

        @Override
        public final int getLayoutResInternal() {
            // This layout must contain the item_catalog_background and item_catalog_name ids that
            // CatalogViewHolder looks up.
            return com.talrerel.osmose.android.mensodemo.R.layout.item_catalog;
        }

    }

    /**
     * Each selection calls onCatalogSelected on every observer before the superclass check runs.
     * Selecting the same item again notifies them again.
     */
    @Override
    protected final boolean canSelect(RecyclerItem recyclerItem, int position) {
        // The cast assumes this adapter holds only ListItem entries. Any other RecyclerItem
        // throws ClassCastException.
        ListItem catalogItem = (ListItem) recyclerItem;
        for (CatalogListener listener : listeners) {
            listener.onCatalogSelected(catalogItem.content());
        }
        // Listeners have already been notified even when this returns false, so they may hear of a
        // selection that does not take place.
        return super.canSelect(catalogItem, position);
    }

    public CatalogAdapter(Fragment fragment) {
        super(fragment);
    }

    public static final class CatalogViewHolder extends ExpandableViewHolder {

        private TalrerelImageView thumbnail;
        private TextView name;

        public CatalogViewHolder(View view, FlexibleAdapter adapter, boolean skipViews) {
            super(view, adapter);
            // Holders made for empty items don't look up their child views.
            if (skipViews) return;
            thumbnail = (TalrerelImageView) view.findViewById(com.talrerel.osmose.android.mensodemo.R.id.item_catalog_background);
            name = (TextView) view.findViewById(com.talrerel.osmose.android.mensodemo.R.id.item_catalog_name);
        }
    }

}
