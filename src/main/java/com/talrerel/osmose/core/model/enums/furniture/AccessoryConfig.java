package com.talrerel.osmose.core.model.enums.furniture;

/**
 * How the accessories of a furniture are configured: not at all, through the furniture's own
 * accessory list, or through its assembly (the new system).
 */
public enum AccessoryConfig {
    NO_CONFIG(false, false),
    MULTIPLE_ACCESSORIES(true, false),
    ASSEMBLY(true, true);

    public final boolean isConfigurable;
    public final boolean useNewSystem;

    AccessoryConfig(final boolean isConfigurable, final boolean useNewSystem) {
        this.isConfigurable = isConfigurable;
        this.useNewSystem = useNewSystem;
    }
}
