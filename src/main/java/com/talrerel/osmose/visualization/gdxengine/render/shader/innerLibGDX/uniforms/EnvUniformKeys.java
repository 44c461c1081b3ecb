/*
 * Supplies four uniform and setter pairs: two built here as global setters, set once per begin,
 * and the near/far and projection-view-world pairs reused from DefaultShader.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.math.Vector3;

/**
 * The view uniforms the sphere-map reflections read: the camera's right vector, the screen size
 * in pixels, the camera's near/far planes and the projection-view-world matrix.
 */
public final class EnvUniformKeys {
  /**
   * One scratch vector shared by every shader and every call, overwritten each time, so calls must
   * stay on one thread.
   */
  private static final Vector3 right = new Vector3();

  public static final BaseShader.Uniform firstUniform = new BaseShader.Uniform("u_cameraRight");
  public static final BaseShader.Setter firstSetter =
      new DefaultShader.GlobalSetter() {
        @Override
        public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          // Right is direction × up, normalised; for example, direction (0,0,-1) and up (0,1,0)
          // give (1,0,0). The camera is the one the shader began with.
          shader.set(inputID, right.set(shader.camera.direction).crs(shader.camera.up).nor());
        }
      };
  public static final BaseShader.Uniform secondUniform = new BaseShader.Uniform("u_screenSize");
  public static final BaseShader.Setter secondSetter =
      new DefaultShader.GlobalSetter() {
        @Override
        public void set(BaseShader shader, int inputID, Renderable renderable, Attributes combinedAttributes) {
          // Window size in pixels as floats, read at each begin, so a resize shows on the next
          // frame; for example, 1280×720 gives (1280, 720).
          shader.set(inputID, (float) Gdx.graphics.getWidth(), (float) Gdx.graphics.getHeight());
        }
      };
  public static final BaseShader.Uniform thirdUniform = DefaultShader.Inputs.cameraNearFar;
  public static final BaseShader.Setter thirdSetter = DefaultShader.Setters.cameraNearFar;
  /**
   * Unlike the two above, libGDX's setter here is per-renderable, since it folds in each
   * renderable's world transform.
   */
  public static final BaseShader.Uniform fourthUniform = DefaultShader.Inputs.projViewWorldTrans;
  public static final BaseShader.Setter fourthSetter = DefaultShader.Setters.projViewWorldTrans;

  private EnvUniformKeys() {}
}
