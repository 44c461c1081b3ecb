/*
 * Allocates a GL30 framebuffer with two-sample RGBA8 colour and 16-bit depth renderbuffers of the
 * given size. It then checks the framebuffer is complete and rebinds the default framebuffer. The
 * public fields expose the raw GL object ids of the framebuffer and both renderbuffers so callers
 * can use them.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;

public final class MultisampleFramebuffer {
  public final int width;
  public final int height;
  public final int framebufferId;
  public final int colorRenderbuffer;
  public final int depthRenderbuffer;

  public MultisampleFramebuffer(final int width, final int height) {
    this.height = height;
    this.width = width;
    // Needs a GL 3.0 context, since Gdx.gl30 supplies the multisample calls.
    final GL30 gl = Gdx.gl30;

    this.framebufferId = gl.glGenFramebuffer();
    // Bound first so the attachments below go to this framebuffer.
    gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, this.framebufferId);

    // two-sample color and depth renderbuffers
    this.colorRenderbuffer = gl.glGenRenderbuffer();
    // Storage is allocated on whichever renderbuffer is bound, so each bind precedes its storage
    // call.
    gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, this.colorRenderbuffer);
    gl.glRenderbufferStorageMultisample(
        GL30.GL_RENDERBUFFER, 2, GL30.GL_RGBA8, this.width, this.height);
    gl.glFramebufferRenderbuffer(
        GL30.GL_FRAMEBUFFER,
        GL30.GL_COLOR_ATTACHMENT0,
        GL30.GL_RENDERBUFFER,
        this.colorRenderbuffer);

    this.depthRenderbuffer = gl.glGenRenderbuffer();
    gl.glBindRenderbuffer(GL30.GL_RENDERBUFFER, this.depthRenderbuffer);
    gl.glRenderbufferStorageMultisample(
        GL30.GL_RENDERBUFFER, 2, GL30.GL_DEPTH_COMPONENT16, this.width, this.height);
    gl.glFramebufferRenderbuffer(
        GL30.GL_FRAMEBUFFER,
        GL30.GL_DEPTH_ATTACHMENT,
        GL30.GL_RENDERBUFFER,
        this.depthRenderbuffer);

    // Completeness is checked on the bound framebuffer; each known failure status gets its own
    // IllegalStateException message, and any other status reports the raw code.
    final int result = Gdx.gl.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
    if (result != GL30.GL_FRAMEBUFFER_COMPLETE) {
      if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT)
        throw new IllegalStateException("frame buffer couldn't be constructed: incomplete attachment");
      if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS)
        throw new IllegalStateException("frame buffer couldn't be constructed: incomplete dimensions");
      if (result == GL30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT)
        throw new IllegalStateException("frame buffer couldn't be constructed: missing attachment");
      if (result == GL30.GL_FRAMEBUFFER_UNSUPPORTED)
        throw new IllegalStateException("frame buffer couldn't be constructed: unsupported combination of formats");
      throw new IllegalStateException("frame buffer couldn't be constructed: unknown error "
          + result);
    }
    // Restores the default framebuffer.
    gl.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
  }
}
