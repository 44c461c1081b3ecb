package com.talrerel.osmose.core.app.modules;

// Ordinal lookup table used when switching over ConfigurationExport.ConfigurationMode values.
public final class ConfigurationModeMappings {
    /**
     * Reading this field triggers loading of ConfigurationExport.ConfigurationMode, so that enum
     * is initialised before the first switch uses it.
     */
    public static final int[] $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode = new int[com.talrerel.osmose.core.app.configuration.export.ConfigurationExport.ConfigurationMode.values().length];

    static {
        // FULL maps to 1 and REFERENCE to 2; a new ConfigurationMode reads 0 and falls to the
        // default branch until added here.
        $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode[com.talrerel.osmose.core.app.configuration.export.ConfigurationExport.ConfigurationMode.CONFIGURATION_FULL.ordinal()] = 1;
        $SwitchMap$com$talrerel$osmose$core$app$configuration$export$ConfigurationExport$ConfigurationMode[com.talrerel.osmose.core.app.configuration.export.ConfigurationExport.ConfigurationMode.CONFIGURATION_REFERENCE.ordinal()] = 2;
    }
}
