package com.talrerel.osmose.visualization.gdxengine.command2.attributes;

import com.talrerel.osmose.visualization.gdxengine.render.MaterialAttribute;

/** What the scene objects are asked to do with one attribute of their materials. */
public final class AttributeCommand {
  private AttributeCommand() {}

  /**
   * A change of one material attribute: with no type, the attribute's float value is set (opacity,
   * shininess); otherwise the type says which flag or colour channel the value goes to.
   */
  public static final class AttributeAction {
    public MaterialAttribute attribute;
    public Type type;
    public float value;

    public enum Type {
      DISPLAY_ATTRIBUTE,
      CHANGE_R_VALUE,
      CHANGE_G_VALUE,
      CHANGE_B_VALUE,
      CHANGE_A_VALUE
    }
  }
}
