/*
 * Writes a small file into the app's screenshot folder, turns its path into a content URI with
 * TalrerelFileProvider.getUriForFile, and reads the same bytes back through the content resolver.
 * forgetRoots is public and static so that other tests handing out files can clear FileProvider's
 * cached roots first.
 */
package com.talrerel.osmose.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TalrerelFileProviderTest {
    /**
     * androidx's FileProvider keeps each authority's roots for the whole process, while each
     * Robolectric test has folders of its own: a test handing out files forgets the roots first.
     */
    public static void forgetRoots() throws ReflectiveOperationException {
        // Reads the private static field by reflection; getDeclaredField throws
        // NoSuchFieldException if FileProvider has no field of that name.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void aCaptureTheAppWroteIsReadBackThroughItsContentUri() throws Exception {
        // Cleared before the first lookup, so the roots are built from this test's folders.
        forgetRoots();
        Context context = RuntimeEnvironment.getApplication();
        // The file has to sit under the screenshot folder, which is one of the provider's roots.
        File capture = new File(AppUtilsKt.screenshotFolder(context), "shot.png");
        capture.getParentFile().mkdirs();
        Files.write(capture.toPath(), new byte[] {1, 2, 3});

        // getUriForFile takes a path string, not a File.
        Uri uri = TalrerelFileProvider.getUriForFile(context, capture.getPath());

        assertEquals("content", uri.getScheme());
        // The authority is the app's package name followed by ".fileprovider".
        assertEquals("com.talrerel.osmose.android.mensodemo.fileprovider", uri.getAuthority());
        // Reading {1, 2, 3} back shows the URI resolves to the file just written.
        // try-with-resources closes the stream.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
        }
    }
}
