package com.talrerel.osmose.core.text

/** Localized punctuation, set once the translations are loaded. */
object Punctuation {
    @JvmField
    var colon: String = ":"
}
