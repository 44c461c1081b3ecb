package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.Theme;

/**
 * The dressing theme of a configuration and the shade it holds on each zone.
 */
public class ThemeInstance extends BaseThemeInstance<Theme> {
    public ThemeInstance(final Configuration linkedConfiguration) {
        super(linkedConfiguration);
    }

    /** A theme with its own price replaces the prices of its shades. */
    @Override
    public boolean hasThemeWithPrice() {
        return theme().isPresent() && theme().get().useThemePrice();
    }

    @Override
    protected Optional<Theme> copyOf(final Optional<Theme> original) {
        return original.isPresent() ? Optional.of(original.get().copy()) : Optional.<Theme>absent();
    }
}
