package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;

/**
 * The assembly theme of a configuration and the accessory it holds on each location.
 */
public class AssemblyThemeInstance extends BaseThemeInstance<AssemblyTheme> {
    public AssemblyThemeInstance(final Configuration linkedConfiguration) {
        super(linkedConfiguration);
    }

    /** A theme with its own price replaces the prices of its accessories. */
    @Override
    public boolean hasThemeWithPrice() {
        return theme().isPresent() && theme().get().useThemePrice();
    }

    @Override
    protected Optional<AssemblyTheme> copyOf(final Optional<AssemblyTheme> original) {
        return original.isPresent() ? Optional.of(original.get().copy()) : Optional.<AssemblyTheme>absent();
    }
}
