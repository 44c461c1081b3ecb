/*
 * Textured rectangle entry of width by height: build lays out four corners around the origin, sets
 * texture coordinates and a repeating texture tiled by size, and asks the mesh factory for the
 * model. Upright quads also get halo settings and the gradient shader type; flat ones are made
 * translucent and use the scene shader. Position, normal, size, texture and flags must be set
 * before build, and texture must not be null.
 */
package com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives;

import com.talrerel.assets.texture.data.TextureParameters.TextureWrap;
import com.talrerel.scene.model.Shape.TexturedShape;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.TextureRegion2;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.pipeline.RenderPipeline.PassOptions;
import com.talrerel.engine.plugin.pipeline.RenderPipeline.ShaderType;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.SceneRenderer.SceneEntry;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.CachedRenderable3D;
import com.talrerel.osmose.visualization.gdxengine.render.shader.HaloShader.HaloSettings;

public final class Quad3D extends CachedRenderable3D {
  public static final long typeId = registerFlag("Quad3D", Quad3D::create);

  private static SceneEntry create() {
    return new Quad3D();
  }

  public final TexturedShape quad = new TexturedShape();
  public final Vector32 position = new Vector32();
  public float width;
  public float height;
  public boolean lit;
  public float shininess;
  public Surface texture;
  public boolean upright;
  /**
   * Null until an upright build creates it; getShaderAttributes returns it as is.
   */
  public HaloSettings shaderSettings;

  public final void setPosition(float x, float y, float z) {
    this.position.setXYZ(x, y, z);
  }

  public final void setNormal(Vector32 vector32) {
    this.quad.normal.setFrom(vector32);
  }

  public final void build() {
    Vector32 zero = new Vector32();
    // Only an exact match with UNIT_Y selects the horizontal layout; any other normal, including
    // negative Y, gives a quad in the X-Y plane.
    if (this.upright) {
      if (this.quad.normal.equals(Vector32.UNIT_Y)) {
        // Upright quads are offset only along one axis, by position.y here or position.z below;
        // the other position components don't move the corners.
        this.quad.corners[0] = zero.copy().addXYZ(-this.width / 2f, this.position.y, -this.height / 2f);
        this.quad.corners[3] = zero.copy().addXYZ(this.width / 2f, this.position.y, -this.height / 2f);
        this.quad.corners[1] = zero.copy().addXYZ(-this.width / 2f, this.position.y, this.height / 2f);
        this.quad.corners[2] = zero.copy().addXYZ(this.width / 2f, this.position.y, this.height / 2f);
      } else {
        this.quad.corners[0] = zero.copy().addXYZ(-this.width / 2f, this.height / 2f, this.position.z);
        this.quad.corners[3] = zero.copy().addXYZ(this.width / 2f, this.height / 2f, this.position.z);
        this.quad.corners[1] =
            zero.copy().addXYZ(-this.width / 2f, -this.height / 2f, this.position.z);
        this.quad.corners[2] =
            zero.copy().addXYZ(this.width / 2f, -this.height / 2f, this.position.z);
      }
    } else if (this.quad.normal.equals(Vector32.UNIT_Y)) {
      // Flat quads stay centred on the origin, ignoring position.
      this.quad.corners[0] = zero.copy().addXYZ(-this.width / 2f, 0, -this.height / 2f);
      this.quad.corners[3] = zero.copy().addXYZ(this.width / 2f, 0, -this.height / 2f);
      this.quad.corners[1] = zero.copy().addXYZ(-this.width / 2f, 0, this.height / 2f);
      this.quad.corners[2] = zero.copy().addXYZ(this.width / 2f, 0, this.height / 2f);
    } else {
      this.quad.corners[0] = zero.copy().addXYZ(-this.width / 2f, this.height / 2f, 0);
      this.quad.corners[3] = zero.copy().addXYZ(this.width / 2f, this.height / 2f, 0);
      this.quad.corners[1] = zero.copy().addXYZ(-this.width / 2f, -this.height / 2f, 0);
      this.quad.corners[2] = zero.copy().addXYZ(this.width / 2f, -this.height / 2f, 0);
    }
    // Corner 0 maps to (0,0), 3 to (1,0), 1 to (0,1) and 2 to (1,1), matching the corner layout
    // above.
    this.quad.texCoords[0] = new Vector22(0f, 0f);
    this.quad.texCoords[3] = new Vector22(1f, 0f);
    this.quad.texCoords[1] = new Vector22(0f, 1f);
    this.quad.texCoords[2] = new Vector22(1f, 1f);
    this.texture.setWrap(TextureWrap.REPEAT, TextureWrap.REPEAT);
    // One repeat per 500 units: width 1000 and height 250 give rx 2 and ry 0.5.
    float rx = this.width / 500f;
    float ry = this.height / 500f;
    this.quad.region = new TextureRegion2(this.texture, (byte) 0);
    this.quad.region.setRegion(rx, ry, 0, 0);
    if (!this.upright) {
      // Only flat quads are made translucent.
      this.quad.alpha = 0.4f;
    }
    this.model = EnginePlugInManager.getDefault().getMeshFactory().createFromLine("internal_Quad3D", this.quad).settings();
    if (this.upright) {
      this.shaderSettings = new HaloSettings();
      // The centre shares the position object, so later setPosition calls change this centre as
      // well.
      this.shaderSettings.center = this.position;
      this.shaderSettings.haloSize = this.shininess;
      // below takes the lit flag and haloSize the shininess; tile reuses the texture repeat
      // counts.
      this.shaderSettings.below = this.lit;
      this.shaderSettings.tile = new Vector22(rx, ry);
      this.shaderSettings.texture = this.texture;
    }
  }

  @Override
  public final void update() {
    // Adds nothing to the inherited reset.
    super.update();
  }

  @Override
  public final ShaderType getShaderType() {
    // Upright quads pair the gradient shader with the halo settings from getShaderAttributes.
    if (this.upright) {
      return ShaderType.GRADIANT_SHADER;
    } else {
      return ShaderType.SCENE_SHADER;
    }
  }

  @Override
  public final PassOptions getShaderAttributes() {
    return this.shaderSettings;
  }
}
