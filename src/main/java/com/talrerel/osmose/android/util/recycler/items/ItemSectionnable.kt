package com.talrerel.osmose.android.util.recycler.items

/** The recycler sectionable item under the name its Kotlin callers use. */
typealias ItemSectionnable<RAW, VH, HEADER> = SectionableItem<RAW, VH, HEADER>
