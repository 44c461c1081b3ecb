package com.talrerel.osmose.android.util.recycler

/** The recycler adapter base under the name its Kotlin callers use. */
typealias AbstractAdapter<I> = ItemAdapter<I>
