package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;

import java.nio.ByteBuffer;

public final class ScreenCapture {

  /**
   * Allocates a pixmap with the given bounds and reads the pixels of the currently bound
   * framebuffer into it, with a pack alignment of 1.
   *
   * @param width within the capture region
   * @param height within the capture region
   * @return the captured region as an RGBA/Unsigned byte image
   */
  public static Pixmap captureRegion(int width, int height) {
    // An alignment of 1 makes rows packed with no padding, matching the pixmap buffer for any
    // width.
    Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
    Pixmap frame = new Pixmap(width, height, Pixmap.Format.RGBA8888);
    // Fill the pixmap pixels buffer with the rendered scene (possibly through a framebuffer):
    final ByteBuffer pixels = frame.getPixels();
    // Reads from the bottom-left of whatever framebuffer is bound at the moment of the call.
    Gdx.gl.glReadPixels(0, 0, width, height, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
    return frame;
  }
}
