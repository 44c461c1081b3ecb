package com.talrerel.osmose.android.util

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Environment
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.common.base.Optional
import com.talrerel.osmose.core.enums.PhotoStyle
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Category
import java.io.File

/**
 * Glide options that scale a photo into its frame the way the style says; PARENT_POLICY has
 * been resolved before a photo is loaded, and keeps Glide's own scaling.
 */
fun glideOptions(style: PhotoStyle): RequestOptions =
    when (style) {
        PhotoStyle.FIT_CENTER -> RequestOptions().fitCenter()
        PhotoStyle.CENTER_CROP -> RequestOptions().centerCrop()
        PhotoStyle.PARENT_POLICY -> RequestOptions()
    }

/** [glideOptions] of this style. */
@JvmName("glideOptionsOf")
fun PhotoStyle.glideOptions(): RequestOptions = glideOptions(this)

/**
 * This request with the style's scaling; the view is set to scale its picture the same way
 * (PARENT_POLICY leaves the view's own scale type).
 */
fun RequestBuilder<Drawable>.applyStyle(view: ImageView, style: PhotoStyle): RequestBuilder<Drawable> {
    when (style) {
        PhotoStyle.FIT_CENTER -> view.scaleType = ImageView.ScaleType.FIT_CENTER
        PhotoStyle.CENTER_CROP -> view.scaleType = ImageView.ScaleType.CENTER_CROP
        PhotoStyle.PARENT_POLICY -> Unit
    }
    return apply(glideOptions(style))
}

/**
 * [applyStyle], the view's background (padding kept) cleared when [clearBackground], else filled
 * with the colour resource [backgroundColor] behind the picture.
 */
fun RequestBuilder<Drawable>.applyStyle(
    view: ImageView,
    style: PhotoStyle,
    clearBackground: Boolean,
    @ColorRes backgroundColor: Int
): RequestBuilder<Drawable> {
    ViewUtils.setBackgroundKeepPadding(
        view,
        if (clearBackground) null else ColorDrawable(ContextCompat.getColor(view.context, backgroundColor))
    )
    return applyStyle(view, style)
}

/**
 * The photo style of this catalog's items shown under the category: the category's own style (or
 * the catalog's category style it defers to), else the catalog's category style.
 */
fun Catalog.resolvePhotoStyle(category: Optional<Category>): PhotoStyle =
    if (category.isPresent) category.get().photoStyle() else categoryPhotoStyle()

/**
 * The folder downloads go to: the application's own downloads folder, or the shared one of the
 * device when [applicationOnly] is false.
 */
@Suppress("DEPRECATION")
fun downloadFolder(context: Context, applicationOnly: Boolean): File =
    if (applicationOnly) {
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "downloads")
    } else {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    }

/** The folder the screen captures are saved in. */
fun screenshotFolder(context: Context): File =
    File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir, "screenshots")
