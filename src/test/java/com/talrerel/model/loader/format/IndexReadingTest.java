/*
 * Checks that JsonModelParser.readShorts, given a header whose format is 8, reads each byte as
 * unsigned, so the byte 200 comes back as 200 rather than -56.
 */
package com.talrerel.model.loader.format;

import static org.junit.Assert.assertArrayEquals;

import com.badlogic.gdx.utils.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class IndexReadingTest {

    @Test
    public void byteIndicesAreUnsigned() throws IOException {
        byte[] data = {(byte) 200, 3};
        assertArrayEquals(new short[]{200, 3},
                JsonModelParser.readShorts(new ByteArrayInputStream(data), 0, 2, new JsonReader().parse("{\"format\":8}")));
    }
}
