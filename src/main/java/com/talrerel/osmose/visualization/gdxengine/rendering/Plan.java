package com.talrerel.osmose.visualization.gdxengine.rendering;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder.VertexInfo;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;

/**
 * Geometric plane.
 */
public final class Plan {

  /**
   * Built by whichever constructor ran; dispose() releases it, and with it the texture registered
   * through manageDisposable.
   */
  public final Model model;

  /**
   * Create a new Plan backed by an empty texture.
   *
   * @param format of the generated texture.
   * @param w is the initial width of the generated texture.
   * @param h is the initial height of the generated texture.
   * @param U is the initial average horizontal size of the texture already filled.
   * @param V is the initial average vertical size of the texture already filled.
   * @param cullFace is the culled face.
   */
  public Plan(final Format format, final float w, final float h, final float U, final float V,
    final int cullFace) {

    final ModelBuilder modelBuilder = new ModelBuilder();
    // Width and height are truncated to whole pixels, so 100.7 by 50.2 gives a 100 by 50 texture
    // while the quad keeps the fractional size.
    final Texture tex = new Texture((int) w, (int) h, format);
    // Clamping keeps the filled region from repeating when U or V pushes coordinates past the
    // texture edge.
    tex.setWrap(TextureWrap.ClampToEdge, TextureWrap.ClampToEdge);

    // Corners counter-clockwise from bottom-left: b0, b1, b2, b3.
    final Vector3 b0 = new Vector3(-w / 2, -h / 2, 0);
    final Vector3 b1 = new Vector3(w / 2, -h / 2, 0);
    final Vector3 b2 = new Vector3(w / 2, h / 2, 0);
    final Vector3 b3 = new Vector3(-w / 2, h / 2, 0);

    modelBuilder.begin();
    final MeshPartBuilder part = modelBuilder.part("plan", GL20.GL_TRIANGLES,
      Usage.Position | Usage.Normal | Usage.TextureCoordinates,
      new Material(new ShininessTextureAttribute(TextureAttribute.Diffuse, tex),
        new IntAttribute(IntAttribute.CullFace, cullFace), new DepthTestAttribute(GL20.GL_NONE)));
    // Maps the quad onto only the part of the texture from 0 to U and 0 to V, so a half-filled
    // texture is shown with U = V = 0.5.
    part.setUVRange(0, 0, U, V);
    part.rect(b0, b1, b2, b3, new Vector3(0, 0, 1));
    model = modelBuilder.end();
    // The model takes ownership of the texture, so disposing the model frees it as well.
    model.manageDisposable(tex);
  }

  /**
   * Create a quad from -1 to 1 with texture coordinates.
   */
  public Plan() {
    // Each vertex is x, y, z followed by u, v, matching Position then TextureCoordinates; v runs
    // top to bottom, so y = +1 samples v = 0.
    final float vertices[] = {
        -1.0f, +1.0f, 0.0f, 0.0f, 0.0f,
        -1.0f, -1.0f, 0.0f, 0.0f, 1.0f,
        +1.0f, -1.0f, 0.0f, 1.0f, 1.0f,
        +1.0f, +1.0f, 0.0f, 1.0f, 0.0f
    };

    final ModelBuilder modelBuilder = new ModelBuilder();
    modelBuilder.begin();
    // The indices give two triangles, 0-1-2 and 0-2-3, sharing the diagonal from vertex 0 to
    // vertex 2.
    modelBuilder.part(
      "plan",
      GL20.GL_TRIANGLES,
      Usage.Position | Usage.TextureCoordinates,
      new Material()
      ).addMesh(
    vertices,
      new short[] { 0, 1, 2,
        0, 2, 3 }
    );

    model = modelBuilder.end();
  }

  /** Create a plan whose vertical color changes. */
  public Plan(final float w, final float h, final Color up, final Color down) {
    final ModelBuilder modelBuilder = new ModelBuilder();
    final VertexInfo
        b1 = new VertexInfo(),
        b2 = new VertexInfo(),
        b3 = new VertexInfo(),
        b4 = new VertexInfo();

    b1.hasColor = true;
    b1.hasPosition = true;
    b1.position.set(w / 2, h / 2, 0);
    b1.color.set(up);

    b2.hasColor = true;
    b2.hasPosition = true;
    b2.position.set(-w / 2, h / 2, 0);
    b2.color.set(up);

    b3.hasColor = true;
    b3.hasPosition = true;
    b3.position.set(-w / 2, -h / 2, 0);
    b3.color.set(down);

    b4.hasColor = true;
    b4.hasPosition = true;
    b4.position.set(w / 2, -h / 2, 0);
    b4.color.set(down);

    modelBuilder.begin();
    // Blending opacity is the lower alpha of the two colors, so a gradient with one translucent
    // end is blended as translucent throughout.
    final MeshPartBuilder part = modelBuilder.part("plan", GL20.GL_TRIANGLES,
        Usage.Position | Usage.ColorUnpacked,
        new Material(new DepthTestAttribute(GL20.GL_NONE), new BlendingAttribute(Math.min(up.a,
            down.a))));
    // The top corners take the up color and the bottom corners the down color, so the color is
    // interpolated vertically only.
    part.rect(b1, b2, b3, b4);
    model = modelBuilder.end();

  }

  /** Create a plan textured with a given pixmap. */
  public Plan(final float w, final float h, final Pixmap pixMap) {
    final ModelBuilder mb = new ModelBuilder();
    // The normal points along -z, opposite to the first constructor's +z quad.
    final Model m =
        mb.createRect(-w / 2, -h / 2, 0, w / 2, -h / 2, 0, w / 2, h / 2, 0, -w / 2, h / 2, 0, 0, 0,
            -1, new Material(new DepthTestAttribute(GL20.GL_NONE), new ShininessTextureAttribute(
                TextureAttribute.Diffuse, new Texture(pixMap))),
            Usage.Position | Usage.ColorUnpacked | Usage.TextureCoordinates);
    model = m;

  }

  /**
   * Free texture and model
   */
  public final void dispose() {
    // Failures are only logged, so dispose can be called during shutdown without throwing.
    try {
      if (model != null) {
        model.dispose();
      }
    } catch (final Exception e) {
      Gdx.app.log("Plan", "Bug dispose." + e.getMessage());
    }
  }

}
