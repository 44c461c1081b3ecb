package com.talrerel.osmose.android.util.recycler.viewholders

/** The recycler view holder base under the name its Kotlin callers use. */
typealias AbstractViewHolder = eu.davidea.viewholders.FlexibleViewHolder
