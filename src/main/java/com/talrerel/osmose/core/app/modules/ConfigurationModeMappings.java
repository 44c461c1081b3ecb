package com.talrerel.osmose.core.app.modules;

// Ordinal lookup table used when switching over QuoteController.ConfigurationKind values.
public final class ConfigurationModeMappings {
    /**
     * Reading this field triggers loading of QuoteController.ConfigurationKind, so that enum
     * is initialised before the first switch uses it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode = new int[com.talrerel.osmose.core.controller.controllers.quote.QuoteController.ConfigurationKind.values().length];

    static {
        // FULL maps to 1 and REFERENCE to 2; a new ConfigurationKind reads 0 and falls to the
        // default branch until added here.
        $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode[com.talrerel.osmose.core.controller.controllers.quote.QuoteController.ConfigurationKind.CONFIGURATION_FULL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode[com.talrerel.osmose.core.controller.controllers.quote.QuoteController.ConfigurationKind.CONFIGURATION_REFERENCE.ordinal()] = 2;
    }
}
