/*
 * Copies a material spec onto a LibGDX Material as render attributes. The shade version is always
 * set; colors, shininess, blending, alpha test, culling, shade type and coefficients are set only
 * when the spec value differs from its default. Then each texture entry becomes one texture
 * attribute. Textures are resolved through the given SurfaceProvider, whose surfaces must be
 * GdxTexture instances, and each path is looked up at most once per call. The class holds no
 * state, and ModelLoader calls it once per material spec while building a model.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.utils.ObjectMap;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.scene.attribute.AlphaMaskAttribute;
import com.talrerel.scene.attribute.ShadeVersionAttribute;
import com.talrerel.cache.surface.Surface;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.engine.shading.ShadeTypeAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.CoefficientAttribute;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;

import java.util.Iterator;

/** Util class that applies a {@link Material2} to a {@link Material LibGDX Material}. */
public final class MaterialApplier {

  /**
   * Applies materialSpec attributes into the provided material.
   *
   * @param materialSpec material specs
   * @param surfaces surface provider used to look up textures
   * @param material Output Material (LibGDX)
   */
  public static void applyMaterial(
      final Material2 materialSpec,
      final SurfaceProvider surfaces,
      final Material material,
      final int formatVersion) {

    // Material version, so it can be shaded correctly.
    material.set(ShadeVersionAttribute.createShadeVersion(formatVersion));

    // Read material data
    if (materialSpec.ambientColor != null) {
      // Each of the five color blocks below follows the same rule: the attribute is set only when
      // the spec gives that color, copying all four channels as they are. A null color adds
      // nothing and leaves any attribute of that type already on the material in place.
      material.set(
          new ColorAttribute(
              ColorAttribute.Ambient,
              materialSpec.ambientColor.red,
              materialSpec.ambientColor.green,
              materialSpec.ambientColor.blue,
              materialSpec.ambientColor.alpha));
    }
    if (materialSpec.diffuseColor != null) {
      material.set(
          new ColorAttribute(
              ColorAttribute.Diffuse,
              materialSpec.diffuseColor.red,
              materialSpec.diffuseColor.green,
              materialSpec.diffuseColor.blue,
              materialSpec.diffuseColor.alpha));
    }
    if (materialSpec.specularColor != null) {
      material.set(
          new ColorAttribute(
              ColorAttribute.Specular,
              materialSpec.specularColor.red,
              materialSpec.specularColor.green,
              materialSpec.specularColor.blue,
              materialSpec.specularColor.alpha));
    }
    if (materialSpec.emissiveColor != null) {
      material.set(
          new ColorAttribute(
              ColorAttribute.Emissive,
              materialSpec.emissiveColor.red,
              materialSpec.emissiveColor.green,
              materialSpec.emissiveColor.blue,
              materialSpec.emissiveColor.alpha));
    }
    if (materialSpec.reflectionColor != null) {
      material.set(
          new ColorAttribute(
              ColorAttribute.Reflection,
              materialSpec.reflectionColor.red,
              materialSpec.reflectionColor.green,
              materialSpec.reflectionColor.blue,
              materialSpec.reflectionColor.alpha));
    }
    // Shininess is set only when strictly positive; a value of 0 or below leaves the material
    // without a shininess attribute.
    if (materialSpec.shininess > 0.f) {
      material.set(FloatAttribute.createShininess(materialSpec.shininess));
    }

    // Blending, used for opacity and alpha test
    final BlendingAttribute blendingAttribute =
        new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, materialSpec.opacity);
    // The blending attribute is built once, from the spec opacity with source-alpha blending, and
    // shared by this opacity case and the alpha test case below. For example, opacity 0.5 adds
    // blending at half opacity, while exactly 1 adds no blending here.
    if (materialSpec.opacity != 1) {
      material.set(blendingAttribute);
    }

    // Attributes set before a ClassCastException stay on the material, and the texture section
    // below still runs, because the catch only ends this block.
    try {

      // Alpha test
      if (materialSpec.alphaTest) {
        // Alpha-tested materials use a fixed threshold of 0.4 and also receive the blending
        // attribute, even when the opacity is 1 and the check above skipped it.
        material.set(FloatAttribute.createAlphaTest(0.4f));
        material.set(blendingAttribute);
      }

      // Cull face
      if (materialSpec.doubleSided) {
        // A cull face of GL_NONE turns off face culling, so both sides of each polygon are drawn;
        // single-sided specs leave the culling attribute unset.
        material.set(IntAttribute.createCullFace(GL20.GL_NONE));
      }

      // Shade type
      if (materialSpec.type != null) {
        material.set(ShadeTypeAttribute.create(materialSpec.type));
      }

      // Custom diffuse coefficient
      if (materialSpec.diffuseCoefficient < 1f) {
        // Coefficients are set only below 1, so a spec value of 1 or higher adds no attribute; for
        // example, 0.6 sets a diffuse coefficient of 0.6 while 1.0 is skipped. The specular check
        // below follows the same rule.
        material.set(CoefficientAttribute.diffuse(materialSpec.diffuseCoefficient));
      }

      // Custom specular coefficient
      if (materialSpec.specularCoefficient < 1f) {
        material.set(CoefficientAttribute.specular(materialSpec.specularCoefficient));
      }

    } catch (ClassCastException ignored) {
      // On a type mismatch the remaining optional attributes are skipped
    }

    // Read material textures
    final ObjectMap<String, Surface> surfaceCache = new ObjectMap<>();
    if (materialSpec.textures != null) {

      for (Iterator<Attribute2> it = materialSpec.textures.newIterator(); it.hasNext(); ) {

        Attribute2 textureDescriptor = it.next();
        Surface surface;
        // The cache lives only for this call, so it saves repeated provider lookups when several
        // texture entries of one material share a path, but not across materials.
        if (surfaceCache.containsKey(textureDescriptor.path)) {
          surface = surfaceCache.get(textureDescriptor.path);
        } else {
          surface = surfaces.surfaceFor(textureDescriptor.path);
          surfaceCache.put(textureDescriptor.path, surface);
        }

        // The provider must return GdxTexture surfaces; any other Surface type makes this cast
        // throw a ClassCastException, which nothing here catches.
        Texture texture = ((GdxTexture) surface).texture;
        // The descriptor takes the texture's own filter and wrap settings, so sampling follows how
        // the texture was created.
        TextureDescriptor<Texture> descriptor = new TextureDescriptor<Texture>(texture);
        descriptor.minFilter = texture.getMinFilter();
        descriptor.magFilter = texture.getMagFilter();
        descriptor.uWrap = texture.getUWrap();
        descriptor.vWrap = texture.getVWrap();
        // Missing transform parts fall back to the identity: offset 0, scale 1 and rotation 0 on
        // both axes. For example, an entry with only a scale of (2, 2) gets offset (0, 0) and
        // rotation (0, 0).
        final float offsetU = textureDescriptor.offset == null ? 0 : textureDescriptor.offset.x;
        final float offsetV = textureDescriptor.offset == null ? 0 : textureDescriptor.offset.y;
        float scaleU = textureDescriptor.scale == null ? 1 : textureDescriptor.scale.x;
        final float scaleV = textureDescriptor.scale == null ? 1 : textureDescriptor.scale.y;
        float rotationU = textureDescriptor.rotation == null ? 0f : textureDescriptor.rotation.x;
        final float rotationV = textureDescriptor.rotation == null ? 0f : textureDescriptor.rotation.y;
        final int uvIndex = textureDescriptor.uvIndex;

        ShininessTextureAttribute textureAttribute;
        // Each usage picks the attribute type the texture is stored under. Material.set replaces
        // an attribute of the same type, so a later entry with the same usage overrides an earlier
        // one. Usages not listed here add nothing.
        switch (textureDescriptor.usage) {
          case USAGE_DIFFUSE:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Diffuse,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            // The attribute keeps a reference to its source surface in mapping, alongside the
            // LibGDX texture held by the descriptor.
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_SPECULAR:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Specular,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          // Shininess maps use the custom shininessTexture type rather than a built-in
          // TextureAttribute type.
          case USAGE_SHININESS:
            textureAttribute =
                new ShininessTextureAttribute(
                    ShininessTextureAttribute.shininessTexture,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_BUMP:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Bump,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_NORMAL:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Normal,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_AMBIENT:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Ambient,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_EMISSIVE:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Emissive,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          case USAGE_REFLECTION:
            textureAttribute =
                new ShininessTextureAttribute(
                    TextureAttribute.Reflection,
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            textureAttribute.mapping = surface;
            material.set(textureAttribute);
            break;
          // Transparency entries become an AlphaMaskAttribute with the same transform values;
          // unlike the other usages, it gets no surface mapping.
          case USAGE_TRANSPARENCY:
            final AlphaMaskAttribute alphaMaskAttribute =
                new AlphaMaskAttribute(
                    descriptor,
                    offsetU,
                    offsetV,
                    scaleU,
                    scaleV,
                    rotationU,
                    rotationV,
                    uvIndex,
                    textureDescriptor.mode);
            material.set(alphaMaskAttribute);
            break;
        }
      }
    }
  }
}
