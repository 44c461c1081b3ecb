package com.talrerel.osmose.android.adapters.chooser

import androidx.fragment.app.Fragment
import com.talrerel.osmose.android.util.recycler.ItemAdapter
import com.talrerel.osmose.android.util.recycler.items.RecyclerItem

/**
 * The adapter of a chooser's tree level (its categories), as the tree screens hold one.
 */
abstract class ChooserAdapter<I : RecyclerItem<*, *>>(fragment: Fragment) : ItemAdapter<I>(fragment)
