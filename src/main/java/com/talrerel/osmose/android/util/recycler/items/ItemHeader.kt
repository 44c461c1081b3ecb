package com.talrerel.osmose.android.util.recycler.items

/** The recycler header item under the name its Kotlin callers use. */
typealias ItemHeader<RAW, VH> = SimpleItem<RAW, VH>
