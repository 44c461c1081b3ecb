package com.talrerel.osmose.core.app.modules

/**
 * The part chooser, as DisplayMappings names it: the kinds of parts it lists.
 */
object PartChooser {
    enum class PartType {
        ACCESSORY,
        SHADE,
    }
}
