package com.talrerel.osmose.android.activities.visualization

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.talrerel.osmose.android.mensodemo.R
import com.transitionseverywhere.AutoTransition
import com.transitionseverywhere.Transition

/**
 * The 3D screen's top banner: its collapsed and expanded descriptions, the arrow that tells which
 * of them is shown, and the transition that animates their text changes.
 */
internal class BannerController(root: View) {
    val collapsedText: TextView = root.findViewById(R.id.visualization_banner_collapsed_text)
    val expandedText: TextView = root.findViewById(R.id.visualization_banner_expanded_text)
    val arrowImageView: ImageView = root.findViewById(R.id.visualization_banner_arrow)
    val transition: Transition = AutoTransition()
}
