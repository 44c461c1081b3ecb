package com.talrerel.osmose.core.display

/** Localized texts shown around values, set on each language change. */
object DisplayStrings {
    @JvmField
    var colon: String = ":"
}
