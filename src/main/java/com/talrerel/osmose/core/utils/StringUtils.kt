package com.talrerel.osmose.core.utils

import com.talrerel.osmose.core.text.Punctuation

/** Texts the screens compose. */
object StringUtils {
    /** A form section's title: its text followed by the localized colon. */
    @JvmStatic
    fun formatTitle(title: String): String = title + Punctuation.colon
}
