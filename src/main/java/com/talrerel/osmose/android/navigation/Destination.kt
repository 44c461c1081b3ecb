package com.talrerel.osmose.android.navigation

/**
 * The navigation drawer entry a screen stands for, marked as the current one while it shows.
 */
class Destination private constructor(val item: NavigationDrawerItem) {
    companion object {
        @JvmStatic
        fun of(item: NavigationDrawerItem): Destination = Destination(item)
    }
}
