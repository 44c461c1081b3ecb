package com.talrerel.osmose.core.utils

import com.talrerel.osmose.core.toolskt.capitalizeWithColon
import java.text.Normalizer
import java.util.Locale

/**
 * Java-callable face of the comparison and label helpers of core.toolskt.
 */
object ComparisonUtils {
    /** Null sorts before any non-null value. */
    @JvmStatic
    fun <T> compare(first: Comparable<T>?, second: T?): Int =
        com.talrerel.osmose.core.toolskt.compare(first, second)

    @JvmStatic
    fun capitalize(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }

    /** Capitalized and followed by the localized colon, e.g. a field label. */
    @JvmStatic
    fun toLabel(text: String): String = text.capitalizeWithColon()

    /** Lower case without accents, to compare names as a person reads them. */
    @JvmStatic
    fun normalize(text: String): String =
        Normalizer.normalize(text, Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "").lowercase(Locale.ENGLISH)
}
