/*
 * Wraps a three-band 8-bit planar image and fills its bands from an interleaved byte buffer, so
 * camera frames reach the detector as separate channels.
 */
package com.talrerel.image;

import boofcv.struct.image.Planar;
import boofcv.struct.image.GrayU8;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class InterleavedImage implements SizedImage<Planar<GrayU8>> {
    /**
     * Public so the detector can take the planar bands directly. Its size is fixed when create()
     * runs.
     */
    public Planar<GrayU8> matrix;

    private InterleavedImage(final int width, final int height) {
        this.matrix = new Planar<>(GrayU8.class, width, height, 3);
    }

    public static InterleavedImage create(final int width, final int height) {
        return new InterleavedImage(width, height);
    }

    // Copies the first three bytes of every interleaved pixel into three separate bands.
    public final void splitInterleaved(final ByteBuffer byteBuffer, final boolean hasAlpha) {
        ((Buffer) byteBuffer).rewind();
        final int stride = hasAlpha ? 4 : 3;
        // Pixels are counted from all bytes up to the buffer's limit, and trailing bytes short of
        // a full stride are ignored. For example, 16 bytes with alpha give 4 pixels, and every
        // fourth byte is skipped.
        final int pixelCount = byteBuffer.remaining() / stride;
        // The rewinds before and after make the copy read from position zero, whatever position
        // the caller left, and leave the position at zero.
        final byte[] data = new byte[byteBuffer.remaining()];
        byteBuffer.get(data);
        ((Buffer) byteBuffer).rewind();
        final byte[] band0 = new byte[pixelCount];
        final byte[] band1 = new byte[pixelCount];
        final byte[] band2 = new byte[pixelCount];
        int offset = 0;
        for (int pixel = 0; pixel < pixelCount; pixel++) {
            band0[pixel] = data[offset];
            band1[pixel] = data[offset + 1];
            band2[pixel] = data[offset + 2];
            offset += stride;
        }
        this.matrix.bands[2].setData(band2);
        this.matrix.bands[1].setData(band1);
        this.matrix.bands[0].setData(band0);
    }

    @Override
    public final int getWidth() {
        return this.matrix.width;
    }

    @Override
    public final int getHeight() {
        return this.matrix.height;
    }
}
