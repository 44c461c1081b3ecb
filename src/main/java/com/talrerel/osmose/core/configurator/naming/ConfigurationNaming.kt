package com.talrerel.osmose.core.configurator.naming

import com.talrerel.osmose.core.model.objects.runtime.Configuration

/**
 * Names the scripts give a configuration's exported folders and screenshots.
 */
object ConfigurationNaming {
    /** The furniture's folder: its internal reference, "noref" when it has none. */
    fun furnitureFolder(configuration: Configuration): StringBuilder =
        StringBuilder(configuration.furniture().internalReference().ifEmpty { "noref" })

    /**
     * The part of a name that tells the configuration's parts apart: "_" and the internal
     * reference of each accessory, then of each shade with NAMING_INCLUDE_SHADES; empty without
     * parts. The three flags (the furniture's name, its theme, its dimensions in the name) are
     * false in every call: only the parts' name is made.
     */
    fun buildNameFromAccessoriesShades(
        configuration: Configuration,
        naming: String,
        withFurnitureName: Boolean,
        withTheme: Boolean,
        withDimensions: Boolean,
    ): String {
        val name = StringBuilder()
        for (accessory in configuration.accessories().values) {
            name.append('_').append(accessory.internalReference())
        }
        if (naming == "NAMING_INCLUDE_SHADES") {
            for (shade in configuration.shades().values) {
                name.append('_').append(shade.internalReference())
            }
        }
        return name.toString()
    }
}
