/*
 * Checks two BitmapUtils helpers under Robolectric's native graphics. storePixmap must write a
 * libGDX pixmap to disk with its rows flipped and its alpha kept, which the test reads back
 * through Android's decoder. calculateInSampleSize must pick a power-of-two downscale that still
 * covers the requested size.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storePixmapWritesFlippedRowsWithAlpha() {
        // The natives load before any Pixmap is built, because a Pixmap's pixels live in native
        // memory.
        GdxNativesLoader.load();
        Pixmap pixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
        // With blending off, drawPixel stores the given RGBA value as is, instead of mixing the
        // half-transparent red over the transparent background.
        pixmap.setBlending(Pixmap.Blending.None);
        // Pixmap colors are RGBA (0xRRGGBBAA), while Bitmap.getPixel returns ARGB, so this pixel
        // reads back as 0x80FF0000.
        pixmap.drawPixel(0, 0, 0xFF000080); // red, half transparent
        pixmap.drawPixel(1, 1, 0x0000FFFF); // blue
        File file = BitmapUtils.storePixmap(pixmap, folder.getRoot(), "shot.png", true, true);
        assertNotNull(file);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // The first pixmap row is stored last.
        assertEquals(0x80FF0000, bitmap.getPixel(0, 1));
        // The blue drawn at row 1 lands on row 0 after the flip, and its RGBA 0x0000FFFF reads as
        // ARGB 0xFF0000FF.
        assertEquals(0xFF0000FF, bitmap.getPixel(1, 0));
        // This pixel comes from pixmap pixel (1, 0), which was never drawn; reading 0 rather than
        // opaque black shows that transparency survives the write.
        assertEquals(0, bitmap.getPixel(1, 1));
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingTheRequestedSize() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 to 500x500: a sample of 4 gives 1000x750, which still covers both sides, while
        // 8 would give 500x375, whose height is below 500.
        assertEquals(4, BitmapUtils.calculateInSampleSize(options, 500, 500));
        // When the requested size is the full size, any downscale would fall short, so 1 is
        // returned.
        assertEquals(1, BitmapUtils.calculateInSampleSize(options, 4000, 3000));
    }
}
