package com.talrerel.osmose.core.datalayer.utils

/**
 * Which extra data a fill loads: the other extras, the construction data, or both.
 */
enum class FillMode(val fillOther: Boolean, val fillConstructionData: Boolean) {
    ALL(true, true),
}
