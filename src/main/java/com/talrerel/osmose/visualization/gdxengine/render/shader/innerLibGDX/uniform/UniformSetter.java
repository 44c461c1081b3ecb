/*
 * Lets setters work on InnerBaseShader directly; BaseUniformSetter routes libGDX's BaseShader call
 * into the overload below.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform;

import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.InnerBaseShader;

/** Sets one registered uniform of an InnerBaseShader. */
public interface UniformSetter extends BaseShader.Setter {
  /**
   * Called with the registered input ID; implement this instead of the BaseShader overload.
   */
  void set(InnerBaseShader shader, int inputId, Renderable renderable, Attributes combinedAttributes);
}
