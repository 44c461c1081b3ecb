package com.talrerel.osmose.android.util.recycler.items

/** The recycler item base under the name its Kotlin callers use. */
typealias ItemBasic<RAW, VH> = BaseItem<RAW, VH>
