package com.talrerel.scene.attribute;

import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;

/**
 * Integer attribute holding a shade version, registered under the "shadeVersion" alias.
 */
public final class ShadeVersionAttribute extends IntAttribute {
  /**
   * Type bit obtained once at class load; every shade version attribute shares it.
   */
  public static final long shadeVersionType = register("shadeVersion");

  protected ShadeVersionAttribute() {
    super(0);
  }

  /**
   * Returns a plain IntAttribute carrying this type, not an instance of this class.
   */
  public static IntAttribute createShadeVersion(int immuneShadeVersion) {
    return new IntAttribute(shadeVersionType, immuneShadeVersion);
  }
}
