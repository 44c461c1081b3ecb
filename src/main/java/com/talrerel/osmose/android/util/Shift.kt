/*
 * Shifts a Byte as a sign-extended Int, so callers mask results.
 */
package com.talrerel.osmose.android.util

infix fun Byte.shl(shift: Int): Int {
    return this.toInt() shl shift
}
