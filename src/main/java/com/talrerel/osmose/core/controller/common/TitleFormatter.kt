/*
 * Appends title text to a caller's list: either a three-line banner framed by dashes, or a
 * one-line small title.
 */
package com.talrerel.osmose.core.controller.common

internal fun bigTitle(output: MutableList<String>, content: String) {
    val paddedTitle = " $content "
    val dividerBuilder = StringBuilder()
    dividerBuilder.append("-----------")
    // The divider matches the middle line's length: for "ab", 11 + 4 + 11 = 26 dashes.
    for (i in 0 until paddedTitle.count()) {
        dividerBuilder.append('-')
    }
    dividerBuilder.append("-----------")
    val divider = dividerBuilder.toString()

    output.add(divider)
    output.add("-----------$paddedTitle-----------")
    output.add(divider)
}

internal fun smallTitle(output: MutableList<String>, content: String) {
    output.add("-- $content --")
}
