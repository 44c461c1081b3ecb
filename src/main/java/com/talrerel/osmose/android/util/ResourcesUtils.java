package com.talrerel.osmose.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.FractionRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.talrerel.osmose.core.model.objects.server.Catalog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

/**
 * Reads the application's resources and assets: colours, sizes, fractions, fonts and raw texts.
 */
public final class ResourcesUtils {
    /**
     * Size multiplier of the photos loaded through Glide: half size when the heap the system gives
     * the application is small (under 128 MB), full size otherwise.
     */
    public static final float lowHeapMultiplier =
            Runtime.getRuntime().maxMemory() < 128L * 1024 * 1024 ? 0.5f : 1f;
    private ResourcesUtils() {
    }

    public static int getColorCompat(final Context context, @ColorRes final int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    public static ColorStateList getColorStateList(final Context context, @ColorRes final int colorId) {
        return AppCompatResources.getColorStateList(context, colorId);
    }

    public static ColorStateList getColorStateList2(final Context context, @ColorRes final int colorId) {
        return getColorStateList(context, colorId);
    }

    /** The text colours of the context's theme (android:textColorPrimary). */
    public static ColorStateList getPrimaryTextColorStateList(final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true);
        return AppCompatResources.getColorStateList(context, value.resourceId);
    }

    /** Converts density-independent pixels to whole screen pixels. */
    public static int dpToPx(final Context context, final int dp) {
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /** The value of a fraction resource, taken as a plain number (50% reads 0.5). */
    public static float getFloatResource(final Context context, @FractionRes final int fractionId) {
        return context.getResources().getFraction(fractionId, 1, 1);
    }

    /** The id an id resource refers to (an id item set to one of several choices' ids). */
    public static int getResourceId2(final Context context, @IdRes final int refId) {
        final TypedValue value = new TypedValue();
        context.getResources().getValue(refId, value, true);
        return value.resourceId;
    }

    /** The font at the given path of the assets, or null when there is none. */
    @Nullable
    public static Typeface getTypeface(final Context context, final String path) {
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The font at the given path of the assets for a view built from these attributes. */
    @Nullable
    public static Typeface getTypeface(
            final Context context, @Nullable final AttributeSet attrs, final String path) {
        return getTypeface(context, path);
    }

    /** The font in the given file, or null when it can't be read. */
    @Nullable
    public static Typeface getTypefaceFromFile(final File path) {
        try {
            return Typeface.createFromFile(path);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Shows the UTF-8 text of a raw resource in the text view. */
    public static void setTextFromRawResource(final TextView textView, @RawRes final int rawId)
            throws IOException {
        try (InputStream input = textView.getResources().openRawResource(rawId)) {
            textView.setText(IOUtils.toString(input, StandardCharsets.UTF_8));
        }
    }

    /** Copies an asset into the application's files folder and returns the copy. */
    public static File copyAssetToFile(final Context context, final String assetName) throws IOException {
        final File file = new File(context.getFilesDir(), assetName);
        try (InputStream input = context.getAssets().open(assetName)) {
            FileUtils.copyInputStreamToFile(input, file);
        }
        return file;
    }

    /** The coefficient the catalog's prices are multiplied by on this device (1 until one is set). */
    public static BigDecimal getPriceCoefficient(final Context context, final Catalog catalog) {
        final String key = TalrerelPreferences.INSTANCE.keyForCatalogPriceCoefficient(catalog);
        return new BigDecimal(Float.toString(TalrerelPreferences.INSTANCE.getFloatAppParameter(context, key)));
    }

    /** Keeps the catalog's price coefficient; null sets it back to 1. */
    public static void setPriceCoefficient(final Context context, final Catalog catalog, @Nullable final BigDecimal coefficient) {
        final String key = TalrerelPreferences.INSTANCE.keyForCatalogPriceCoefficient(catalog);
        TalrerelPreferences.INSTANCE.setFloatAppParameter(context, key, coefficient == null ? 1f : coefficient.floatValue());
    }
}
