package com.talrerel.osmose.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.listeners.ConfigurationChangeListener;
import com.talrerel.osmose.android.listeners.ConfigurationListener;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.util.AppUtilsKt;
import com.talrerel.osmose.android.util.ResourcesUtils;
import com.talrerel.osmose.android.util.ViewUtils;
import com.talrerel.osmose.android.util.recycler.ItemAdapter;
import com.talrerel.osmose.android.util.recycler.holders.ExpandableViewHolder;
import com.talrerel.osmose.android.util.recycler.items.BaseItem;
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem;
import com.talrerel.osmose.android.util.views.TalrerelImageView;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.enums.PhotoStyle;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter that encapsulates all the logic to display {@link Configuration}s in a RecyclerView.
 */
public final class ConfigurationAdapter extends ItemAdapter {
    /**
     * One request-options object per photo style, built once at class load and shared by every
     * adapter instance so binding never rebuilds them.
     */
    private static final Map<PhotoStyle, RequestOptions> optionsByType = Maps.newHashMap();

    static {
        // Every style gets an entry, so the lookup during binding never returns null for a valid
        // style.
        for (final PhotoStyle type : PhotoStyle.values()) {
            optionsByType.put(
                    type,
                    AppUtilsKt.glideOptions(type)
                            .sizeMultiplier(ResourcesUtils.lowHeapMultiplier)
                            .placeholder(R.drawable.placeholder_no_photo)
                            .error(R.drawable.placeholder_photo_error));
        }
    }

    /* Variables */
    private final PhotoStyle photoType;
    private final boolean selectable;
    /**
     * Sets, so adding the same listener twice still notifies it only once.
     */
    private final Set<ConfigurationListener> configurationListeners = new HashSet<>();
    private final Set<ConfigurationChangeListener> checkedListeners = new HashSet<>();

    /**
     * @param fragment   host.
     * @param selectable true if we want to display checkbox to select configurations.
     */
    public ConfigurationAdapter(final Fragment fragment, final PhotoStyle photoType, final boolean selectable) {
        // The fragment is passed up to the base adapter; image requests made while binding go
        // through it.
        super(fragment);
        this.selectable = selectable;
        this.photoType = photoType;
    }

    /**
     * Notifies the listeners that the configuration of the item was selected.
     */
    @Override
    protected boolean canSelect(final RecyclerItem item, final int position) {
        // Listeners are told on every selection, so the same configuration can be reported many
        // times.
        for (final ConfigurationListener listener : configurationListeners) {
            listener.onConfigurationSelected(((ConfigurationItem) item).content());
        }
        return super.canSelect(item, position);
    }

    /**
     * @param displayedChecked true if we want to display the item as already checked.
     * @return an ConfigurationItem from an {@link Configuration}.
     */
    public ConfigurationItem createItem(final Configuration configuration, final boolean displayedChecked) {
        return new ConfigurationItem(configuration, displayedChecked);
    }

    /**
     * @param listener to be notified when a configuration is selected.
     */
    public void addConfigurationListener(final ConfigurationListener listener) {
        configurationListeners.add(listener);
    }

    /**
     * @param listener to be notified when a configuration is checked or unchecked.
     */
    public void addCheckedListener(final ConfigurationChangeListener listener) {
        checkedListeners.add(listener);
    }

    /** One {@link Configuration} in the RecyclerView. */
    public final class ConfigurationItem extends BaseItem<Configuration, eu.davidea.viewholders.FlexibleViewHolder> {
        /* Variables */
        private boolean checked;

        /**
         * The checked state lives on the item, not the holder, so it survives view recycling.
         */
        private ConfigurationItem(final Configuration content, final boolean displayedChecked) {
            super(content);
            this.checked = displayedChecked;
        }

        /** @return the view holder holding views for representing the {@link Configuration}. */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createViewHolderInternal(final FlexibleAdapter adapter, final View parent) {
            // Holders built here always look up their views; the empty variant below skips that
            // lookup.
            return new ConfigurationViewHolder(parent, adapter, false, selectable);
        }

        /** @return the view holder used when the {@link Configuration} is absent. */
        @Override
        public eu.davidea.viewholders.FlexibleViewHolder createEmptyViewHolderInternal(final FlexibleAdapter adapter, final View parent) {
            // An empty holder leaves its view fields null, so it must never reach the content
            // binding below.
            return new ConfigurationViewHolder(parent, adapter, true, selectable);
        }

        /** @return the id of the layout defining the view holder for a {@link Configuration}. */
        @Override
        public int getLayoutResInternal() {
            return R.layout.item_configuration;
        }

        /** Binds a previously created view holder for an {@link Configuration}. */
        @Override
        public void bindViewHolderInternal(
                final FlexibleAdapter adapter,
                final eu.davidea.viewholders.FlexibleViewHolder holder,
                final int position,
                final List payloads) {
            final ConfigurationViewHolder configurationHolder = (ConfigurationViewHolder) holder;
            final Context context = configurationHolder.itemView.getContext();
            // Without furniture the name is cleared, so a recycled row does not keep the previous
            // row's text.
            configurationHolder.nameView.setText(
                    content().hasFurniture() ? content().furniture().name() : "");

            if (content().displayPrice()) {
                configurationHolder.priceView.setVisibility(View.VISIBLE);
                configurationHolder.priceView.setText(content().prices().totalAsString());
            } else {
                // INVISIBLE rather than GONE keeps the price space reserved, so row layout does
                // not shift between priced and unpriced items.
                configurationHolder.priceView.setVisibility(View.INVISIBLE);
            }
            // The old listener is removed before setChecked; otherwise restoring a recycled row's
            // state would fire the previous item's listener and report a change the user never
            // made.
            configurationHolder.checkBox.setOnCheckedChangeListener(null);
            configurationHolder.checkBox.setChecked(checked);
            configurationHolder
                    .checkBox
                    .setOnCheckedChangeListener((view, isChecked) -> onCheckedChanged(view, isChecked));
            final Optional<String> mainPhoto;

            // Furniture is checked first because the photo is read through it; without furniture
            // the row falls back to the placeholder branch.
            if (content().hasFurniture()) {
                mainPhoto = content().furniture().mainPhoto();
            } else {
                mainPhoto = Optional.absent();
            }

            if (mainPhoto.isPresent()) {
                // The placeholder background set in the no-photo branch is cleared, since recycled
                // views may still carry it. Padding is kept so the image does not shift.
                ViewUtils.setBackgroundKeepPadding(configurationHolder.imageView, (Drawable) null);
                final RequestBuilder<Drawable> request =
                        getRequestManager(context).load(mainPhoto.get()).apply(optionsByType.get(photoType));
                configurationHolder.imageView.set(
                        AppUtilsKt.applyStyle(request, configurationHolder.imageView, photoType));
            } else {
                // The background colour and placeholder image are set explicitly so a recycled
                // view never keeps an earlier photo.
                configurationHolder.imageView.setBackgroundColor(
                        ResourcesUtils.getColorCompat(context, R.color.background));
                configurationHolder.imageView.setImageResource(R.drawable.placeholder_no_photo);
            }
        }

        private void onCheckedChanged(final CompoundButton view, final boolean isChecked) {
            // The item's state is updated before listeners run, so a later rebind shows what the
            // user chose.
            checked = isChecked;

            for (final ConfigurationChangeListener listener : checkedListeners) {
                listener.onConfigurationChanged(content(), isChecked);
            }
        }
    }

    /** Holder for one {@link Configuration}. */
    public static final class ConfigurationViewHolder extends ExpandableViewHolder {
        private TextView nameView;

        private TextView priceView;

        private TalrerelImageView imageView;

        private CheckBox checkBox;

        /**
         * @param view       inflated item layout.
         * @param adapter    containing the view.
         * @param empty      true if we want to use an empty view holder.
         * @param selectable true if the checkbox is displayed.
         */
        private ConfigurationViewHolder(
                final View view, final FlexibleAdapter adapter, final boolean empty, final boolean selectable) {
            super(view, adapter);
            // Empty holders return here, so every view field stays null.
            if (empty) return;
            nameView = (TextView) view.findViewById(R.id.item_configuration_name);
            priceView = (TextView) view.findViewById(R.id.item_configuration_price);
            imageView = (TalrerelImageView) view.findViewById(R.id.item_configuration_image);
            checkBox = (CheckBox) view.findViewById(R.id.item_configuration_checkbox);
            // GONE rather than INVISIBLE, so the checkbox takes no space when selection is off.
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        }
    }
}
