/*
 * Maps each material shading type to the shader set that supplies its per-quality shaders, filling
 * a public EnumMap once in the constructor.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.quality;

import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import java.util.EnumMap;
import java.util.Map;

public final class ShadingModelShaders {
  public Map<MaterialType, ResolutionShaderSource> shadersByModel =
      new EnumMap<>(Material2.MaterialType.class);

  /** Default constructor. */
  public ShadingModelShaders() {
    // DEFAULT maps to QualityShaderProvider and VELVET to QualityShaders. A MaterialType with no
    // entry makes Map.get return null.
    shadersByModel.put(MaterialType.DEFAULT, new QualityShaderProvider());
    shadersByModel.put(MaterialType.LAMBERT, new LambertShaders());
    shadersByModel.put(MaterialType.PHONG, new PhongShaders());
    shadersByModel.put(MaterialType.COOKTORRANCE, new CookTorranceShaders());
    shadersByModel.put(MaterialType.VELVET, new QualityShaders());
  }
}
