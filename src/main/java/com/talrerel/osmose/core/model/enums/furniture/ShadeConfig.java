package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How the shades of a furniture are configured through its dressing.
 */
public enum ShadeConfig {
    NO_CONFIG(false),
    ZERO_OR_ONE_THEME(true),
    ONE_THEME_WITH_PRICE(true),
    MULTIPLE_THEME(true);

    public final boolean isConfigurable;

    ShadeConfig(final boolean isConfigurable) {
        this.isConfigurable = isConfigurable;
    }
}
