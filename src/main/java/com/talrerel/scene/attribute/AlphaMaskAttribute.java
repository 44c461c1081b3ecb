/*
 * A material attribute that libGDX can store, copy, hash and sort; its single type bit, registered
 * under an alias, marks a material as having an alpha mask.
 */
package com.talrerel.scene.attribute;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;

/**
 * A transparency texture whose alpha masks the material, with its own UV transform and UV set.
 */
public final class AlphaMaskAttribute extends Attribute {
  /**
   * Registered once when the class loads; libGDX returns the same bit for an alias that is already
   * registered.
   */
  public static final long TYPE = register("alphaMask");

  public final TextureDescriptor<Texture> texture = new TextureDescriptor<>();
  public float offsetU;
  public float offsetV;
  public float scaleU = 1;
  public float scaleV = 1;
  public float rotationU;
  public float rotationV;
  public int texCoordIndex;
  public int mode;

  public AlphaMaskAttribute(TextureDescriptor<Texture> texture, float offsetU, float offsetV,
      float scaleU, float scaleV, float rotationU, float rotationV, int texCoordIndex, int mode) {
    super(TYPE);
    // Copies the descriptor's fields into this attribute's own descriptor, so the two are not
    // shared.
    this.texture.set(texture);
    this.offsetU = offsetU;
    this.offsetV = offsetV;
    this.scaleU = scaleU;
    this.scaleV = scaleV;
    this.rotationU = rotationU;
    this.rotationV = rotationV;
    this.texCoordIndex = texCoordIndex;
    this.mode = mode;
  }

  @Override
  public Attribute copy() {
    return new AlphaMaskAttribute(texture, offsetU, offsetV, scaleU, scaleV, rotationU, rotationV,
        texCoordIndex, mode);
  }

  @Override
  public int hashCode() {
    // Mixes type, texture, offsets, scales and UV set; rotations and mode are not part of the
    // hash.
    int result = 31 * super.hashCode() + texture.hashCode();
    result = 31 * result + Float.floatToIntBits(offsetU);
    result = 31 * result + Float.floatToIntBits(offsetV);
    result = 31 * result + Float.floatToIntBits(scaleU);
    result = 31 * result + Float.floatToIntBits(scaleV);
    return 31 * result + texCoordIndex;
  }

  @Override
  public int compareTo(Attribute other) {
    // Different types sort by their bit values, so the cast below only meets an attribute of this
    // type.
    if (type != other.type) {
      return type < other.type ? -1 : 1;
    }
    AlphaMaskAttribute mask = (AlphaMaskAttribute) other;
    int byTexture = texture.compareTo(mask.texture);
    if (byTexture != 0) {
      return byTexture;
    }
    // The same texture and UV set compare as 0, whatever the offsets, scales, rotations or mode.
    return Integer.compare(texCoordIndex, mask.texCoordIndex);
  }
}
