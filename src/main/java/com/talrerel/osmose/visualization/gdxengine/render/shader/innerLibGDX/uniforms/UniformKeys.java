/*
 * Re-exposes nine of DefaultShader's inputs and setters as numbered pairs. The first six are
 * camera values that libGDX sets once per begin, and the last three come from each renderable's
 * world transform.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms;

import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;

/**
 * The camera and transform uniforms every mesh shader registers, in order: projection, view,
 * projection-view, camera position, direction and up, world, view-world and normal matrix
 * (libGDX's DefaultShader inputs and setters).
 */
public final class UniformKeys {
  /**
   * Register each uniform with the setter of the same number, since libGDX's pairs are built to
   * match.
   */
  public static final BaseShader.Uniform firstUniform = DefaultShader.Inputs.projTrans;
  public static final BaseShader.Setter firstSetter = DefaultShader.Setters.projTrans;
  public static final BaseShader.Uniform secondUniform = DefaultShader.Inputs.viewTrans;
  public static final BaseShader.Setter secondSetter = DefaultShader.Setters.viewTrans;
  public static final BaseShader.Uniform thirdUniform = DefaultShader.Inputs.projViewTrans;
  public static final BaseShader.Setter thirdSetter = DefaultShader.Setters.projViewTrans;
  /**
   * The camera uniforms read shader.camera, so they hold the camera passed to begin.
   */
  public static final BaseShader.Uniform fourthUniform = DefaultShader.Inputs.cameraPosition;
  public static final BaseShader.Setter fourthSetter = DefaultShader.Setters.cameraPosition;
  public static final BaseShader.Uniform fifthUniform = DefaultShader.Inputs.cameraDirection;
  public static final BaseShader.Setter fifthSetter = DefaultShader.Setters.cameraDirection;
  public static final BaseShader.Uniform sixthUniform = DefaultShader.Inputs.cameraUp;
  public static final BaseShader.Setter sixthSetter = DefaultShader.Setters.cameraUp;
  /**
   * From here on the setters are per-renderable, and each renderable's world transform feeds these
   * three.
   */
  public static final BaseShader.Uniform seventhUniform = DefaultShader.Inputs.worldTrans;
  public static final BaseShader.Setter seventhSetter = DefaultShader.Setters.worldTrans;
  /**
   * View matrix times world transform, computed for each renderable.
   */
  public static final BaseShader.Uniform eighthUniform = DefaultShader.Inputs.viewWorldTrans;
  public static final BaseShader.Setter eighthSetter = DefaultShader.Setters.viewWorldTrans;
  /**
   * The 3×3 inverse-transpose of the world transform, which keeps normals perpendicular under
   * non-uniform scale.
   */
  public static final BaseShader.Uniform ninthUniform = DefaultShader.Inputs.normalMatrix;
  public static final BaseShader.Setter ninthSetter = DefaultShader.Setters.normalMatrix;

  private UniformKeys() {}
}
