/*
 * Compiles and drives a libGDX shader program whose GLSL source is prefixed with #define lines
 * derived from one mesh's vertex attributes. The constructor builds those defines and falls back
 * to libGDX's default vertex and fragment sources when the config leaves them null. It then hands
 * the program to initialize, which records the vertex mask and registers the uniform sets and
 * u_time. init must follow, using the renderable stored by initialize. After that, canRender
 * accepts only meshes with the same vertex mask, and begin feeds an accumulated time value each
 * frame.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.config.ResolutionShader;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniform.ShaderUniform;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms.EnvUniformKeys;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms.EnvUniforms;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms.ShaderUniforms;
import com.talrerel.osmose.visualization.gdxengine.render.shader.innerLibGDX.uniforms.UniformKeys;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;

public class MeshShader extends InnerBaseShader {
  /**
   * Reused by every combineAttributes call, so a returned set is overwritten by the next call.
   */
  private final Attributes combinedAttributes = new Attributes();
  protected ResolutionShader config;
  /**
   * Vertex attribute mask of the mesh the defines were built from; canRender compares against it.
   */
  private long attributeMask;
  private int timeUniform;
  /**
   * Held only between initialize and init, which clears it.
   */
  private Renderable pendingRenderable;
  private ShaderUniforms uniforms;
  private EnvUniforms envUniforms;
  /**
   * Seconds summed from frame deltas, advanced only while the program has u_time.
   */
  private float elapsedTime;

  public MeshShader(final Renderable renderable, final ResolutionShader shader) {
    final String prefix = buildDefines(renderable, shader);
    String vert = shader.vertexShader != null ? shader.vertexShader : DefaultShader.getDefaultVertexShader();
    String frag = shader.fragmentShader != null ? shader.fragmentShader : DefaultShader.getDefaultFragmentShader();
    // Both stages get the same prefix so vertex and fragment code see the same flags.
    initialize(renderable, shader, new ShaderProgram(prefix + vert, prefix + frag));
  }

  public void initialize(
      final Renderable renderable, final ResolutionShader shader, final ShaderProgram program) {
    this.config = shader;
    this.program = program;
    this.pendingRenderable = renderable;
    this.attributeMask = renderable.meshPart.mesh.getVertexAttributes().getMask();
    // Each location below is the value returned by registering a key and setter pair through the
    // holder's shader field, stored back into the holder's matching location field.
    this.uniforms = new ShaderUniforms(this);
    this.uniforms.firstLocation = this.uniforms.shader.register(UniformKeys.firstUniform, UniformKeys.firstSetter);
    this.uniforms.secondLocation = this.uniforms.shader.register(UniformKeys.secondUniform, UniformKeys.secondSetter);
    this.uniforms.thirdLocation = this.uniforms.shader.register(UniformKeys.thirdUniform, UniformKeys.thirdSetter);
    this.uniforms.fourthLocation = this.uniforms.shader.register(UniformKeys.fourthUniform, UniformKeys.fourthSetter);
    this.uniforms.fifthLocation = this.uniforms.shader.register(UniformKeys.fifthUniform, UniformKeys.fifthSetter);
    this.uniforms.sixthLocation = this.uniforms.shader.register(UniformKeys.sixthUniform, UniformKeys.sixthSetter);
    this.uniforms.seventhLocation = this.uniforms.shader.register(UniformKeys.seventhUniform, UniformKeys.seventhSetter);
    this.uniforms.eighthLocation = this.uniforms.shader.register(UniformKeys.eighthUniform, UniformKeys.eighthSetter);
    this.uniforms.ninthLocation = this.uniforms.shader.register(UniformKeys.ninthUniform, UniformKeys.ninthSetter);

    // Registered directly on this shader; begin feeds it only when has reports it present.
    this.timeUniform = register(new ShaderUniform("u_time", (byte) 0));

    this.envUniforms = new EnvUniforms(this);
    this.envUniforms.firstLocation = this.envUniforms.shader.register(EnvUniformKeys.firstUniform, EnvUniformKeys.firstSetter);
    this.envUniforms.secondLocation = this.envUniforms.shader.register(EnvUniformKeys.secondUniform, EnvUniformKeys.secondSetter);
    this.envUniforms.thirdLocation = this.envUniforms.shader.register(EnvUniformKeys.thirdUniform, EnvUniformKeys.thirdSetter);
    this.envUniforms.fourthLocation = this.envUniforms.shader.register(EnvUniformKeys.fourthUniform, EnvUniformKeys.fourthSetter);
  }

  protected final Attributes combineAttributes(final Renderable renderable) {
    // Environment attributes go in first so material attributes of the same type, set afterwards,
    // replace them.
    combinedAttributes.clear();
    if (renderable.environment != null) {
      combinedAttributes.set(renderable.environment);
    }
    if (renderable.material != null) {
      // The class test below is exact, so subclasses of ShininessTextureAttribute pass through
      // even when disabled.
      for (Attribute attribute : renderable.material) {
        // disabled shininess textures are left out
        if (attribute.getClass() == ShininessTextureAttribute.class
            && ((ShininessTextureAttribute) attribute).enabled == false) {
          continue;
        }
        combinedAttributes.set(attribute);
      }
    }
    return combinedAttributes;
  }

  public String buildDefines(final Renderable renderable, final ResolutionShader shader) {
    com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder("");
    final long attributes = renderable.meshPart.mesh.getVertexAttributes().getMask();
    // hasFlag needs every bit of the flag; for these single usages that means the one bit is set.
    if (hasFlag(attributes, VertexAttributes.Usage.Position)) sb.append("#define positionFlag\n");
    // Either colour format yields the same colorFlag.
    if ((attributes
            & (VertexAttributes.Usage.ColorUnpacked | VertexAttributes.Usage.ColorPacked))
        != 0) sb.append("#define colorFlag\n");
    if (hasFlag(attributes, VertexAttributes.Usage.BiNormal)) sb.append("#define binormalFlag\n");
    if (hasFlag(attributes, VertexAttributes.Usage.Tangent)) sb.append("#define tangentFlag\n");
    if (hasFlag(attributes, VertexAttributes.Usage.Normal)) sb.append("#define normalFlag\n");
    final int n = renderable.meshPart.mesh.getVertexAttributes().size();
    // Per-unit flags: a mesh with texture coordinates on units 0 and 1 gets texCoord0Flag and
    // texCoord1Flag, and bone weights are handled the same way.
    for (int i = 0; i < n; i++) {
      final VertexAttribute attr = renderable.meshPart.mesh.getVertexAttributes().get(i);
      if (attr.usage == VertexAttributes.Usage.BoneWeight)
        sb.append("#define boneWeight").append(String.valueOf(attr.unit)).append("Flag\n");
      else if (attr.usage == VertexAttributes.Usage.TextureCoordinates)
        sb.append("#define texCoord").append(String.valueOf(attr.unit)).append("Flag\n");
    }
    // For a mesh with position, normal and a unit-0 texture coordinate, the result is three lines
    // defining positionFlag, normalFlag and texCoord0Flag.
    return sb.toString();
  }

  @Override
  public void init() {
    // Expects initialize to have run; the stored renderable is passed once and then dropped.
    init(program, pendingRenderable);
    pendingRenderable = null;
  }

  @Override
  public boolean canRender(final Renderable renderable) {
    // Exact mask equality: a mesh with any extra or missing vertex attribute is refused, because
    // the defines were compiled for this layout.
    return attributeMask == renderable.meshPart.mesh.getVertexAttributes().getMask();
  }

  @Override
  public int compareTo(final Shader other) {
    // This shader orders before null, and any two non-null shaders compare equal, so sorting never
    // separates them.
    if (other == null) return -1;
    if (other == this) return 0;
    return 0;
  }

  @Override
  public boolean equals(final Object obj) {
    // Equality is identity.
    return (obj instanceof MeshShader) ? (obj == this) : false;
  }

  @Override
  public void begin(final Camera camera, final RenderContext context) {
    super.begin(camera, context);
    // The += runs inside the guard, so time stops advancing when the program has no u_time; after
    // 60 frames of 0.016 s each it reads about 0.96.
    if (has(timeUniform)) set(timeUniform, (elapsedTime += Gdx.graphics.getDeltaTime()));
  }

  protected static boolean hasFlag(final long mask, final long flag) {
    // Example: mask 0b101 with flag 0b100 gives true; with flag 0b110 it gives false.
    return (mask & flag) == flag;
  }
}
