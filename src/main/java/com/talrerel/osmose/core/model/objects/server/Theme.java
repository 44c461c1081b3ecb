package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.util.Pair2;

import java.math.BigDecimal;
import java.util.Map;

/**
 * A dressing theme: shades applied together on the zones.
 */
public class Theme extends BaseTheme<ThemeLink> implements PhotoableSingle, EcolixOptionnable {
    private Optional<Photo> photo = Optional.absent();
    private final Map<Long, EcolixOption> ecolixOptions = Maps.newHashMap();

    public Theme(final ThemeTempData data) {
        super(data);
    }

    @Override
    public Theme copy() {
        final ThemeTempData data = new ThemeTempData();
        fillTempData(data);
        final Theme copy = new Theme(data);
        copyExtraInfoIn(copy);
        copy.photo = photo;
        copy.ecolixOptions.putAll(ecolixOptions);
        return copy;
    }

    @Override
    public ModelType associatedPartType() {
        return ModelType.shade;
    }

    @Override
    public boolean useThemePrice() {
        return rawPrice().isPresent();
    }

    /**
     * The theme's own price, else the price computed from its shades, if any.
     */
    @Override
    public Optional<BigDecimal> displayPrice() {
        if (displayPrice == null) {
            return rawPrice();
        }
        return Optional.of(displayPrice);
    }

    /** The theme's price as the choosers list it, from its configuration's prices; zero while unlinked. */
    public final BigDecimal priceForList() {
        final Configuration configuration = linkedConfiguration();
        if (configuration == null) return BigDecimal.ZERO;
        return configuration.prices().themes().priceForList(this);
    }

    /** The theme's price as the choosers prepare it (themes without one are hidden on request), from its configuration's prices; zero while unlinked. */
    public final BigDecimal priceForPreparation() {
        final Configuration configuration = linkedConfiguration();
        if (configuration == null) return BigDecimal.ZERO;
        return configuration.prices().themes().priceForPreparation(this);
    }

    /**
     * As a shade part's: the reference when shade references are shown in the choosers and it is
     * not empty; a theme has no family to show otherwise.
     */
    public Optional<String> subtitle() {
        if (ModelConfiguration.displayShadeReferenceInChoosers && !reference().isEmpty()) {
            return Optional.of(reference());
        }
        return Optional.absent();
    }

    @Override
    protected SortingOrder sortingOrder(final ItemSorting sorting) {
        return sorting.dressingThemes;
    }

    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("dressing::theme", id());
    }

    @Override
    public Optional<Photo> photo() {
        return photo;
    }

    @Override
    public void setPhoto(final Optional<Photo> photo) {
        this.photo = photo;
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public Map<Long, EcolixOption> ecolixOptions() {
        return ecolixOptions;
    }

    public static class ThemeTempData extends BaseThemeTempData {
    }
}
