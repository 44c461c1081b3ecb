/*
 * Enumerates material channels in declaration order: five colour entries, then eight texture
 * entries, then opacity and shininess.
 */
package com.talrerel.osmose.visualization.gdxengine.render;

public enum MaterialAttribute {
  DIFFUSE_COLOR,
  EMISSIVE_COLOR,
  REFLECTION_COLOR,
  AMBIENT_COLOR,
  SPECULAR_COLOR,

  DIFFUSE_TEXTURE,
  NORMAL_TEXTURE,
  EMISSIVE_TEXTURE,
  SPECULAR_TEXTURE,
  REFLECTION_TEXTURE,
  BUMP_TEXTURE,
  TRANSPARENCY_TEXTURE,
  AMBIENT_TEXTURE,

  OPACITY,
  SHININESS
}
