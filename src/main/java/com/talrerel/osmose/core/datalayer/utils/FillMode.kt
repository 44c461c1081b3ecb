package com.talrerel.osmose.core.datalayer.utils

/**
 * Which extra data a fill loads: the other extras, the construction data, the options.
 */
enum class FillMode(val fillOther: Boolean, val fillConstructionData: Boolean, val fillOptions: Boolean) {
    ALL(true, true, true),
}
