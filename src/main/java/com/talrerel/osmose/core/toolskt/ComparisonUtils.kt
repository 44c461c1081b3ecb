/*
 * Small helpers: a null-safe compare and a string extension that capitalizes and appends a colon.
 */
package com.talrerel.osmose.core.toolskt

import com.talrerel.osmose.core.text.Punctuation

// Null-safe comparison: null sorts before any non-null value.
fun <T> compare(first: Comparable<T>?, second: T?): Int {
    return when {
        first != null -> when {
            second != null -> first.compareTo(second)
            else -> 1
        }
        second != null -> -1
        else -> 0
    }
}

/**
 * Blank strings such as "  " come back unchanged, so no lone colon is produced.
 */
private fun String.withColon() = if (this.isNotBlank()) {
    this + Punctuation.colon
} else {
    this
}
fun String.capitalizeWithColon() = this.capitalize().withColon()
