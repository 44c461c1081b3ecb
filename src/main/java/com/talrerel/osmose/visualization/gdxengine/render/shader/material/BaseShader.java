/*
 * Builds and runs the material shaders. MaterialShaderProvider picks a subclass factory.
 * initialize records the material's attribute mask, the UV index of each enabled shininess texture
 * and three Settings flags from renderable.userData. buildDefines turns the same flags into
 * preprocessor defines, and canRender recomputes all of it for a later renderable, so a shader is
 * reused only for an identical setup. render sets color grading, line width, blending, culling and
 * depth state before handing over to MeshShader, and a static default reflection texture shared by
 * all instances is injected when a material has none.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.material;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.DepthTestAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.StringBuilder;
import com.talrerel.scene.attribute.ShadeVersionAttribute;
import com.talrerel.cache.session.base.Style.Settings;
import com.talrerel.cache.bundle.Bundle2.FormatVersion;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings.RenderQuality;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.MeshShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.ShaderUniform;

import java.util.HashMap;

public class BaseShader extends MeshShader {

  /**
   * Cull face and depth test are ORed into both the initialize mask and the canRender mask, so
   * whether a material carries them never decides if a shader matches.
   */
  private static final long baseMask = IntAttribute.CullFace | DepthTestAttribute.Type;

  public static final Vector32 defaultAmbient = new Vector32(0.25f, 0.25f, 0.25f);
  /**
   * Shared by all instances and null until loadDefaultReflection runs; while it is null no
   * reflection define is emitted and nothing is injected.
   */
  private static ShininessTextureAttribute defaultReflection;

  /**
   * Maps each enabled ShininessTextureAttribute type to the UV index it had at initialize;
   * canRender rejects a renderable whose texture of that type sits on another index.
   */
  private HashMap<Long, Integer> materialMasks;
  private long attributesMask;
  private boolean hbmModel;
  private boolean opacityFlag;
  private boolean rotateUV;
  /**
   * Fixed at construction; canRender fails once the global RenderSettings quality differs, so a
   * quality change forces a new shader.
   */
  private final RenderQuality renderMode;

  public int alphaTestLocation;
  public int opacityLocation;

  BaseShader(Renderable renderable, ResolutionShader config) {
    super(renderable, config);
    // Turns off libGDX pedantic mode globally for every ShaderProgram, so setting a uniform the
    // compiled program lacks, such as u_luminosity, does not throw.
    ShaderProgram.pedantic = false;
    renderMode = config.quality;
  }

  public static void loadDefaultReflection() {
    // Loads the texture only on the first call; later calls keep the same instance.
    if (defaultReflection == null) {
      defaultReflection =
          new ShininessTextureAttribute(
              TextureAttribute.Reflection,
              new Texture(Gdx.files.internal("3d/textures/defaultReflection.jpg")));
    }
  }

  public static void releaseDefaultReflection() {
    // Only drops the reference; shaders initialized afterwards get no default reflection.
    defaultReflection = null;
  }

  @Override
  public void init(ShaderProgram program, Renderable renderable) {

    // The default sits on the material only while super.init runs, so the program is set up with a
    // reflection texture. It is removed afterwards only when the stored attribute is that same
    // instance, so a material's own reflection texture stays.
    if (defaultReflection != null && !renderable.material.has(TextureAttribute.Reflection)) {
      renderable.material.set(defaultReflection);
    }
    super.init(program, renderable);
    if (defaultReflection != null
        && renderable.material.get(TextureAttribute.Reflection) == defaultReflection) {
      renderable.material.remove(TextureAttribute.Reflection);
    }
  }

  @Override
  public void initialize(Renderable renderable, ResolutionShader locations, ShaderProgram program) {

    // Combined before super.initialize runs, so the mask reflects the attributes as they stand on
    // entry.
    Attributes attributes = combineAttributes(renderable);
    super.initialize(renderable, locations, program);

    // Read while the shader is built, since the provider asks canRender before it calls init.
    // userData must be a Settings or null; any other type fails this cast. When it is null, the
    // three flags keep their defaults of false.
    final Settings settings = (Settings) renderable.userData;
    if (settings != null) {
      this.hbmModel = settings.dirty;
      this.opacityFlag = settings.active;
      this.rotateUV = settings.enabled;
    }

    this.attributesMask = attributes.getMask() | BaseShader.baseMask;

    // Only attributes of exactly the ShininessTextureAttribute class count, and only enabled ones;
    // canRender applies the same test.
    HashMap<Long, Integer> masks = new HashMap<Long, Integer>();
    if (renderable.material != null) {
      for (Attribute att : renderable.material) {
        if (att.getClass() == ShininessTextureAttribute.class) {
          ShininessTextureAttribute texAtt = (ShininessTextureAttribute) att;
          if (texAtt.enabled) {
            masks.put(att.type, texAtt.uvIndex);
          }
        }
      }
    }
    this.materialMasks = masks;

    // Both uniforms are registered after super.initialize. render writes opacity only when a
    // BlendingAttribute is present, and alpha test only for an AlphaTest attribute.
    alphaTestLocation = this.register(new ShaderUniform("u_alphaTest", (byte) 0));
    opacityLocation =
        this.register(new ShaderUniform("u_opacity", BlendingAttribute.Type, (byte) 0));
  }

  @Override
  public void begin(Camera camera, RenderContext context) {
    super.begin(camera, context);
  }

  @Override
  public void end() {
    super.end();
  }

  @Override
  public void render(Renderable renderable, Attributes combinedAttributes) {
    // Without a renderable or Settings nothing is drawn and no GL state is touched.
    if (renderable == null) {
      return;
    }
    if (renderable.userData == null) {
      return;
    }

    float time = 0;

    // Outside AR mode time stays 0, so luminosity is the ambient color unchanged.
    if (RenderSettings.getInstance().arMode) {
      time = RenderSettings.getInstance().time;
    }

    // color grading
    if (combinedAttributes.has(ShadeVersionAttribute.shadeVersionType)
        && ((IntAttribute) combinedAttributes.get(ShadeVersionAttribute.shadeVersionType))
                .value
            >= FormatVersion.VERSION_3.getVersion()) {

      // Materials with a shade version of VERSION_3 or higher ignore the global settings and get
      // the fixed ambient of 0.25 per channel, with contrast and saturation of 1.35.
      applyColorGrading(BaseShader.defaultAmbient, time, 1.35f, 1.35f);
    } else {
      Vector32 ambientColor;
      ambientColor = RenderSettings.getInstance().ambientColor;

      // set the color grading values
      applyColorGrading(
          ambientColor,
          time,
          RenderSettings.getInstance().exposure,
          RenderSettings.getInstance().maxExposure);
    }

    // Settings.alpha doubles as the GL line width; zero or a negative value leaves the current
    // width as it is.
    if (((Settings) renderable.userData).alpha > 0) {
      Gdx.gl.glLineWidth(((Settings) renderable.userData).alpha);
    }

    // Blending is only switched off here; a BlendingAttribute in the loop below switches it on
    // with its own factors.
    if (!combinedAttributes.has(BlendingAttribute.Type)) {
      this.context.setBlending(false, GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
    }
    int cullFace = config.defaultCullFace;
    int depthFunc = config.defaultDepthFunc;
    boolean depthMask = true;
    float depthRangeNear = 0;
    float depthRangeFar = 1;
    // Only blending, cull face, alpha test and depth test are handled; any other attribute, such
    // as a color or texture, throws unless config.ignoreUnimplemented is set. Cull face and depth
    // values start from the config defaults, and the last matching attribute wins.
    for (final Attribute attr : combinedAttributes) {
      final long t = attr.type;
      if (BlendingAttribute.is(t)) {
        this.context.setBlending(
            true, ((BlendingAttribute) attr).sourceFunction, ((BlendingAttribute) attr).destFunction);
        set(opacityLocation, ((BlendingAttribute) attr).opacity);
      } else if ((t & IntAttribute.CullFace) == IntAttribute.CullFace) {
        cullFace = ((IntAttribute) attr).value;
      } else if ((t & FloatAttribute.AlphaTest) == FloatAttribute.AlphaTest) {
        set(alphaTestLocation, ((FloatAttribute) attr).value);
      } else if ((t & DepthTestAttribute.Type) == DepthTestAttribute.Type) {
        DepthTestAttribute dta = (DepthTestAttribute) attr;
        depthFunc = dta.depthFunc;
        depthRangeNear = dta.depthRangeNear;
        depthRangeFar = dta.depthRangeFar;
        depthMask = dta.depthMask;
      } else if (!config.ignoreUnimplemented) {
        throw new GdxRuntimeException("Unknown material attribute: " + attr);
      }
    }

    this.context.setCullFace(cullFace);
    this.context.setDepthTest(depthFunc, depthRangeNear, depthRangeFar);
    this.context.setDepthMask(depthMask);

    // Added after the attribute loop, so the injected reflection never reaches the
    // unknown-attribute check; this changes the caller's combinedAttributes.
    if (defaultReflection != null && !combinedAttributes.has(TextureAttribute.Reflection)) {
      combinedAttributes.set(BaseShader.defaultReflection);
    }

    // A negative 3x3 determinant means the transform mirrors the mesh and flips its winding, so
    // front faces are culled instead, overriding the cull face set above.
    if (renderable.worldTransform.det3x3() < 0) this.context.setCullFace(GL20.GL_FRONT);
    super.render(renderable, combinedAttributes);
  }

  /**
   * Adds time to each ambient channel for u_luminosity: with the default ambient and a time of 0.5
   * that gives 0.75 per channel. Exposure goes to u_contrast and maxExposure to u_saturation.
   */
  private void applyColorGrading(Vector32 ambientColor, float time, float exposure, float maxExposure) {
    // set the color grading values
    program.setUniformf(
        "u_luminosity",
        ambientColor.x + time,
        ambientColor.y + time,
        ambientColor.z + time);
    program.setUniformf("u_contrast", exposure);
    program.setUniformf("u_saturation", maxExposure);
  }

  @Override
  public String buildDefines(Renderable renderable, ResolutionShader config) {
    StringBuilder prefix = new StringBuilder("");

    // reflection
    Settings userData = (Settings) renderable.userData;
    // Emitted under the same condition that makes init and render inject the default reflection.
    if (defaultReflection != null && !renderable.material.has(TextureAttribute.Reflection)) {
      prefix.append("#define reflectionEnvMapFlag\n");
    }

    // The mapping of enabled to rotateUV, active to opacity and dirty to HBMModel is the same one
    // initialize stores and canRender compares; changing it in one place alone makes reused
    // shaders mismatch.
    if (userData != null) {
      if (userData.enabled) {
        prefix.append("#define rotateUVFlag\n");
      }

      if (userData.active) {
        prefix.append("#define opacityFlag\n");
      }

      if (userData.dirty) {
        prefix.append("#define HBMModelFlag\n");
      }
    }

    // These defines come before the MeshShader defines.
    prefix.append(super.buildDefines(renderable, config));
    return prefix.toString();
  }

  @Override
  public boolean canRender(Renderable renderable) {
    long materialMask = 0;
    Settings settings = (Settings) renderable.userData;
    long combinedMask = 0;
    // The environment's attributes are counted together with the material's.
    if (renderable.environment != null) {
      combinedMask |= renderable.environment.getMask();
    }
    // a texture bound to another UV channel than at initialization leaves the mask empty
    materialCheck:
    {
      if (renderable.material != null) {
        for (Attribute attr : renderable.material) {
          // An enabled shininess texture counts only if initialize saw the same type on the same
          // UV index; a type it never saw also ends the check. Disabled ones fall through and are
          // added like any other attribute.
          if (attr.getClass() == ShininessTextureAttribute.class) {

            ShininessTextureAttribute texAtt = (ShininessTextureAttribute) attr;
            if (texAtt.enabled) {
              final Integer integer = this.materialMasks.get(attr.type);
              // integer is checked for null first, so unboxing it for the comparison cannot throw.
              if (integer != null && integer == texAtt.uvIndex) {
                combinedMask |= attr.type;
                continue;
              } else {
                break materialCheck;
              }
            }
          }
          combinedMask |= attr.type;
        }
      }
      materialMask = combinedMask;
    }

    // Example: a break above leaves materialMask at 0, so it becomes baseMask alone and matches
    // only a shader initialized with no other attributes.
    materialMask = materialMask | BaseShader.baseMask;

    // A renderable without Settings matches the flags initialize leaves off for it. Shadow materials
    // are excluded because the provider routes them to the shadow shader.
    return super.canRender(renderable)
        && this.attributesMask == materialMask
        && RenderSettings.getInstance().quality == this.renderMode
        && (settings != null && settings.dirty) == this.hbmModel
        && (settings != null && settings.enabled) == this.rotateUV
        && (settings != null && settings.active) == this.opacityFlag
        && !renderable.material.id.equals("Material__Shadow");
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
