/*
 * Chooses a shader for each renderable. Shadow materials share one ShadowAmbientShader. Every
 * other material is mapped by its ShadeTypeAttribute to a registered factory, which builds a new
 * BaseShader from the shading-model config for the current render quality. Factory is the
 * single-method hook each shader class implements.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.material;

import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.talrerel.engine.core.assets.loader.spec.Material2.MaterialType;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ShaderProvider;
import com.talrerel.osmose.visualization.gdxengine.render.shader.ShadowAmbientShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.quality.ShadingModelShaders;

import java.util.EnumMap;
import java.util.Map;

public final class MaterialShaderProvider implements ShaderProvider {

  private ShadingModelShaders shadingModelShaders;
  private ShadowAmbientShader shadowShader;

  /**
   * EnumMap keyed by material type; a type with no entry is rendered through the DEFAULT factory.
   */
  private Map<MaterialType, Factory> factories;

  public MaterialShaderProvider() {
    this.shadingModelShaders = new ShadingModelShaders();
    this.shadowShader = new ShadowAmbientShader();

    this.factories = new EnumMap<>(MaterialType.class);
    this.factories.put(MaterialType.DEFAULT, new DefaultShader.Factory());
    this.factories.put(MaterialType.LAMBERT, new LambertShader.Factory());
    this.factories.put(MaterialType.PHONG, new PhongShader.Factory());
    this.factories.put(MaterialType.COOKTORRANCE, new CookTorranceShader.Factory());
    this.factories.put(MaterialType.VELVET, new VelvetShader.Factory());
  }

  @Override
  public final Shader getShader(Renderable renderable) {
    // Read once per call, so the chosen config matches the quality the new shader stores and
    // canRender later checks.
    RenderQuality quality = RenderSettings.getInstance().quality;

    if (renderable.material.id.equals("Material__Shadow")) {
      return this.shadowShader;
    } else {
      MaterialType materialType;
      ShadeTypeAttribute attr = (ShadeTypeAttribute) renderable.material.get(ShadeTypeAttribute.TYPE);
      // A missing attribute or an unregistered type falls back to DEFAULT, so factories.get below
      // finds an entry.
      if (attr != null && factories.containsKey(attr.shadeType)) {
        materialType = attr.shadeType;
      } else {
        materialType = MaterialType.DEFAULT;
      }
      ResolutionShader shader = this.shadingModelShaders.shadersByModel.get(materialType).forResolution(quality);
      Factory factory = factories.get(materialType);
      // Each call builds a fresh shader; nothing here caches it.
      return factory.create(renderable, shader);
    }
  }

  @FunctionalInterface
  public static interface Factory {
    public BaseShader create(final Renderable renderable, final ResolutionShader quality);
  }
}
