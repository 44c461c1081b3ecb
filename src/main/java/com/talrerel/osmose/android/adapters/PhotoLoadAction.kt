/*
 * Loads the photo into a TalrerelImageView through the cart adapter's Glide request, applying the
 * options and view styling for the photo style, then clears the view's background. The photo must
 * be present and options must exist for the style, or the call throws.
 */
package com.talrerel.osmose.android.adapters

import com.google.common.base.Optional
import com.talrerel.osmose.android.util.ViewUtils
import com.talrerel.osmose.android.util.applyStyle
import com.talrerel.osmose.android.util.views.TalrerelImageView
import com.talrerel.osmose.core.enums.PhotoStyle

internal class PhotoLoadAction(
    private val cartAdapter: CartAdapter,
    private val photo: Optional<String>,
    private val photoStyle: PhotoStyle
) {
    fun loadInto(view: TalrerelImageView) {
        view.set(
            cartAdapter
                .glide(view.context)
                .load(photo.get())
                .apply(CartAdapter.getGlideOptions()[photoStyle]!!)
                .applyStyle(view, photoStyle)
        )

        ViewUtils.clearBackground(view)
    }
}
