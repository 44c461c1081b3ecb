package com.talrerel.engine.shading;

import com.badlogic.gdx.graphics.g3d.Attribute;
import com.talrerel.engine.core.assets.loader.spec.Material2;

/**
 * Attribute to determine shading type to render a model.
 */
public final class ShadeTypeAttribute extends Attribute {
  /**
   * The registered type for this attribute.
   */
  public final static long TYPE = Attribute.register("shadeType");

  /**
   * The {@link Material2.MaterialType} to apply.
   */
  public Material2.MaterialType shadeType;

  /**
   * Construct an empty ShadeAttribute
   */
  public ShadeTypeAttribute() {
    // shadeType stays null here, and compareTo would then throw NullPointerException.
    super(TYPE);
  }

  private ShadeTypeAttribute(final Material2.MaterialType shadeType) {
    super(TYPE);
    this.shadeType = shadeType;
  }

  /**
   * Creates a {@link ShadeTypeAttribute} from given {@link Material2.MaterialType}.
   *
   * @param shadeType the shading type
   * @return the new attribute
   */
  public static ShadeTypeAttribute create(final Material2.MaterialType shadeType) {
    return new ShadeTypeAttribute(shadeType);
  }

  @Override
  public final Attribute copy() {
    // The enum value is shared, which is enough because enum constants are immutable.
    return new ShadeTypeAttribute(shadeType);
  }

  @Override
  public final int compareTo(final Attribute other) {
    // Attributes of different types are ordered by the difference of their long type masks,
    // narrowed to int.
    if (type != other.type)
      return (int) (type - other.type);
    // The cast holds because equal types mean the other attribute was registered under TYPE.
    return shadeType.compareTo(((ShadeTypeAttribute) other).shadeType);
  }
}
