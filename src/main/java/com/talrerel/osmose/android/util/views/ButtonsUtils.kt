/*
 * Inflates a button from one of two layouts, wraps it in a holder that finds its image, bookmark
 * and text children, and then sets the text, the drawable and the click listener. The bookmark
 * flag chooses both the layout and which child gets the drawable.
 */
package com.talrerel.osmose.android.util.views

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import com.talrerel.osmose.android.mensodemo.R
import java.io.Serializable

object ButtonsUtils {
    
    @JvmStatic
    fun generateButton(layoutInflater: LayoutInflater, viewGroup: ViewGroup, text: String, @DrawableRes topDrawable: Int, clickListener: (View) -> Unit, forBookmarks: Boolean = false): ButtonHolder {
        // Passing false uses the parent for layout params only, so the caller must add the
        // returned view itself.
        val button = layoutInflater.inflate(if (forBookmarks) R.layout.item_button_bookmark else R.layout.item_button, viewGroup, false)
        val buttonHolder = ButtonHolder(button)
        buttonHolder.text.text = text
        if (forBookmarks) {
            // The !! throws if the bookmark layout has no such child.
            buttonHolder.bookmark!!.setImageResource(topDrawable)
        } else {
            buttonHolder.imageView!!.setImageResource(topDrawable)
        }
        buttonHolder.view.setOnClickListener(clickListener)
        return buttonHolder
    }

    class ButtonHolder(val view: View) : Serializable {
        /**
         * Each lookup is null when the inflated layout lacks that id.
         */
        val imageView: TalrerelImageView? = view.findViewById(R.id.item_button_image)
        val bookmark = view.findViewById<BookmarkButton>(R.id.item_button_bookmark)
        val text: TalrerelTextView = view.findViewById(R.id.item_button_text)
    }
}
