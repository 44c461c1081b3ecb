package com.talrerel.osmose.android.util

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.IdRes

/** The id an id resource refers to; see [ResourcesUtils.getResourceId2]. */
fun Context.resourceId2(@IdRes refId: Int): Int = ResourcesUtils.getResourceId2(this, refId)

fun Context.dpToPx(dp: Int): Int = ResourcesUtils.dpToPx(this, dp)

fun Context.getColorCompat(@ColorRes colorId: Int): Int = ResourcesUtils.getColorCompat(this, colorId)
