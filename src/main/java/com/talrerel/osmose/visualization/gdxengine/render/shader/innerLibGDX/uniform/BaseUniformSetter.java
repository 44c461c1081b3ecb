/*
 * Turns libGDX's setter call into the InnerBaseShader overload that subclasses implement.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** A setter run for each renderable (its value comes from the renderable's attributes). */
public abstract class BaseUniformSetter implements UniformSetter {
  @Override
  public boolean isGlobal(final BaseShader shader, final int inputID) {
    // False makes BaseShader call the setter for each renderable in render, not once in begin.
    return false;
  }

  /**
   * The cast selects the InnerBaseShader overload; a shader of any other class throws
   * ClassCastException here.
   */
  @Override
  public void set(
      final BaseShader shader,
      final int inputID,
      final Renderable renderable,
      final Attributes combinedAttributes) {
    set((InnerBaseShader) shader, inputID, renderable, combinedAttributes);
  }
}
