package com.talrerel.engine.core.texture.loader.shading;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Shader attributes shared by the loaded scenes, keyed by name; the scene loader clears them when
 * it goes away.
 */
public final class ShaderAttribute {
  public static final ObjectMap<String, Attribute> cache = new ObjectMap<>();

  private ShaderAttribute() {}
}
