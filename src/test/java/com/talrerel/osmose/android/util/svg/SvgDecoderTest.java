/*
 * Decodes an SVG document with the Glide decoder SvgDecoder and turns it into a PictureDrawable
 * with SvgDrawableTranscoder. The drawable's intrinsic size must equal the document's width and
 * height. Input that is not SVG must fail as an IOException with a fixed message.
 */
package com.talrerel.osmose.android.util.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvgDecoderTest {
    /**
     * UTF-8 bytes of the given text, as the decoder's input stream.
     */
    private static ByteArrayInputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void anSvgIsDecodedThenDrawnAtItsOwnSize() throws IOException {
        // A 40x20 document decoded with 0 and 0 passed as width and height. The drawable still
        // measures 40x20, so its size comes from the document.
        Resource<SVG> svg = new SvgDecoder().decode(stream(
                "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
                        + "<rect width=\"40\" height=\"20\" fill=\"#ff0000\"/></svg>"), 0, 0, new Options());

        // get() takes the drawable out of Glide's Resource.
        PictureDrawable drawable = new SvgDrawableTranscoder().transcode(svg, new Options()).get();

        assertEquals(40, drawable.getIntrinsicWidth());
        assertEquals(20, drawable.getIntrinsicHeight());
    }

    @Test
    public void aStreamThatIsNoSvgFailsAsAnIoError() {
        // fail() runs only if decode returns normally. The message check pins the error text.
        try {
            new SvgDecoder().decode(stream("not an svg <"), 0, 0, new Options());
            fail();
        } catch (IOException expected) {
            assertEquals("Cannot load SVG from stream", expected.getMessage());
        }
    }
}
