package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.objects.server.EcolixOption;
import com.talrerel.osmose.core.model.objects.server.Theme;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Set;

/**
 * Applies the Ecolix options of a configuration's items for its current dressing theme: an item
 * with an option for that theme takes the option's reference, price and ecotax.
 */
public class EcolixOptionnableManager implements Serializable {
    private final Set<EcolixOptionnable> items = Sets.newLinkedHashSet();
    private Optional<Theme> currentTheme = Optional.absent();

    public final void notifyItemAdded(final EcolixOptionnable item) {
        items.add(item);
    }

    public final void notifyItemRemoved(final EcolixOptionnable item) {
        items.remove(item);
    }

    public final void setCurrentTheme(final Optional<Theme> theme) {
        currentTheme = theme;
    }

    public final void clear() {
        items.clear();
        currentTheme = Optional.absent();
    }

    private Optional<EcolixOption> optionOf(final EcolixOptionnable item) {
        if (!currentTheme.isPresent()) {
            return Optional.absent();
        }
        return Optional.fromNullable(item.ecolixOptions().get(currentTheme.get().id()));
    }

    public final String referenceOf(final EcolixOptionnable item, final String reference) {
        final Optional<EcolixOption> option = optionOf(item);
        return option.isPresent() ? option.get().reference().or(reference) : reference;
    }

    public final Optional<BigDecimal> priceOf(final EcolixOptionnable item, final Optional<BigDecimal> price) {
        final Optional<EcolixOption> option = optionOf(item);
        return option.isPresent() && option.get().price().isPresent() ? option.get().price() : price;
    }

    public final Optional<BigDecimal> ecotaxOf(final EcolixOptionnable item, final Optional<BigDecimal> ecotax) {
        final Optional<EcolixOption> option = optionOf(item);
        return option.isPresent() && option.get().ecotax().isPresent() ? option.get().ecotax() : ecotax;
    }

    /**
     * The price an item of the configuration takes with this theme, if one has an Ecolix price
     * for it; the shades' own prices then do not count.
     */
    public final Optional<BigDecimal> linkedPrice(final Theme theme) {
        for (final EcolixOptionnable item : items) {
            final EcolixOption option = item.ecolixOptions().get(theme.id());
            if (option != null && option.price().isPresent()) {
                return option.price();
            }
        }
        return Optional.absent();
    }
}
