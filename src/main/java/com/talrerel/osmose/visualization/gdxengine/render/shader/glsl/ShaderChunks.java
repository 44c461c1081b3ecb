/*
 * Generates GLSL preprocessor text once, when the class loads. One string is a preamble that
 * declares texCoord0 to texCoord9 from the a_texCoord attributes. The others are one block per
 * texture kind, each writing that texture's UV varying from whichever coordinate set its define
 * selects. Every block except the ambient one reads texCoordN, so it needs the preamble earlier in
 * the same shader.
 */
package com.talrerel.osmose.visualization.gdxengine.render.shader.glsl;

public final class ShaderChunks {
  public static final String diffuseUvCode, specularUvCode, normalUvCode, bumpUvCode, shininessUvCode, ambientUvCode,
      emissiveUvCode, alphaMaskUvCode, texCoordPreamble;

  static {
    StringBuilder b = new StringBuilder();
    // Builds ten coordinate sets, indices 0 to 9. For i = 3 with rotateUVFlag defined, this emits
    // vec2 texCoord3 = vec2(a_texCoord3.y, a_texCoord3.x), which swaps the components; without the
    // flag it is a plain copy.
    for (int i = 0; i < 10; i++) {
      b.append("#ifdef rotateUVFlag\n");
      b.append("    vec2 texCoord");
      b.append(i);
      b.append(" = vec2(a_texCoord");
      b.append(i);
      b.append(".y, a_texCoord");
      b.append(i);
      b.append(".x);\n");
      b.append("#else \n");
      b.append("    vec2 texCoord");
      b.append(i);
      b.append(" = a_texCoord");
      b.append(i);
      b.append(";\n");
      b.append("#endif \n");
    }
    texCoordPreamble = b.toString();

    diffuseUvCode = buildTextureUvCode("diffuseTexture", "v_diffuseUV", "u_diffuseUVTransform", true);
    specularUvCode = buildTextureUvCode("specularTexture", "v_specularUV", "u_specularUVTransform", true);
    normalUvCode = buildTextureUvCode("normalTexture", "v_normalUV", "u_normalUVTransform", true);
    bumpUvCode = buildTextureUvCode("bumpTexture", "v_secondNormalUV", "u_secondNormalUVTransform", true);
    shininessUvCode = buildTextureUvCode("shininessTexture", "v_shininessUV", "u_shininessUVTransform", true);
    // Ambient reads a_texCoordN directly and has no transform uniform, so rotateUVFlag and any UV
    // offset or scale do not affect it.
    ambientUvCode = buildTextureUvCode("ambientTexture", "v_ambientUV", null, false);
    emissiveUvCode = buildTextureUvCode("emissiveTexture", "v_emissiveUV", "u_emissiveUVTransform", true);
    alphaMaskUvCode = buildTextureUvCode("alphaMask", "v_alphaMaskUV", "u_alphaMaskUVTransform", true);
  }

  /** Builds the code assigning a texture's UV varying from the texture coordinate set selected by its define. */
  private static String buildTextureUvCode(
      final String textureTypeName,
      final String varyingName,
      final String transformUniformName,
      final boolean usesTexturePrefix
  ) {
    StringBuilder b = new StringBuilder();
    // The prefix decides whether the block reads the preamble's possibly rotated texCoordN or the
    // raw attribute a_texCoordN.
    String texCoordName = usesTexturePrefix ? "texCoord" : "a_texCoord";
    b.append("#ifdef ");
    b.append(textureTypeName);
    b.append("Flag\n");
    for (int i = 0; i < 10; i++) {
      // The #if/#elif chain picks the lowest index whose TexCoordN define is set; if none is set,
      // the varying is left unassigned.
      b.append((i == 0) ? "    #if " : "    #elif ");
      b.append("defined(");
      b.append(textureTypeName);
      b.append("TexCoord");
      b.append(i);
      b.append(")\n");
      // The transform's xy is added as an offset and its zw multiplies as a scale: with (0.5, 0,
      // 2, 2) and texCoord1 = (0.25, 0.5), the varying becomes (1.0, 1.0).
      if (transformUniformName != null) {
        b.append("        ");
        b.append(varyingName);
        b.append(" = ");
        b.append(transformUniformName);
        b.append(".xy + ");
        b.append(texCoordName);
        b.append(i);
        b.append(" * ");
        b.append(transformUniformName);
        b.append(".zw;\n");
      } else {
        b.append("        ");
        b.append(varyingName);
        b.append(" = ");
        b.append(texCoordName);
        b.append(i);
        b.append(";\n");
      }
    }
    b.append("    #endif\n");
    b.append("#endif\n");
    return b.toString();
  }

}
