package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.scene.attribute.AlphaMaskAttribute;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.command2.attributes.AttributeCommand.AttributeAction;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.overlay.ObjectVisitor;
import com.talrerel.osmose.visualization.gdxengine.render.MaterialAttribute;

import java.util.ArrayList;

/**
 * Abstraction of object that can be relative of another or absolute inside a world.
 * Used internally for most of the rendering process.
 */
public abstract class BasicObj extends PhysicBody {

  /** Parent of this object in case it is contained inside a composite object. */
  private ComposedObj parent;

  /** Direction for the object to be broken apart when showing assemblies/hierarchy. */
  private Vector3 splitting_dir;

  /** Shows or hides the object from screen. */
  protected boolean isVisible;

  /**
   * Objects start visible with a zero splitting direction, so an object that is never split keeps
   * its place when assemblies are broken apart.
   */
  protected BasicObj() {
    isVisible = true;
    splitting_dir = new Vector3(0, 0, 0);
  }

  /**
   * Walks parent links until an object has no parent; an object with no parent is its own root.
   */
  private static BasicObj getRoot(BasicObj o) {
    while (o.getParent() != null) {
      o = o.getParent();
    }
    return o;
  }

  /** Switches the visibility of the object. */
  public void switchVisiblity() {
    // Goes through hide() and show() rather than flipping the flag, so the reference count and any
    // subclass overrides stay in step with the flag.
    if (isVisible) {
      hide();
    } else {
      show();
    }
  }

  @Override
  public void show() {
    isVisible = true;
    // The flag is set before ref(), so anything reacting to the new reference already sees the
    // object as visible.
    ref();
  }

  @Override
  public void hide() {
    isVisible = false;
    unRef();
  }

  public boolean getVisibility() {
    return isVisible;
  }

  public Vector3 getSplittingDir() {
    return splitting_dir;
  }

  /**
   * Stores the given vector itself rather than a copy, so later changes made by the caller move
   * the splitting direction too.
   */
  public void setSplittingDir(Vector3 splitting_normal) {
    splitting_dir = splitting_normal;
  }

  public ComposedObj getParent() {
    return parent;
  }

  public void setParent(ComposedObj value) {
    // The matrix is rebuilt right away because it starts from the parent's matrix; a stale matrix
    // would place the object relative to its old parent.
    parent = value;
    updateMatrix();
  }

  public BasicObj getRootParent() {
    return getRoot(this);
  }

  /**
   * Get a list of this object and all its ancestors, from this object up to the root.
   *
   * @param result will hold the result.
   */
  public void getParentPathReferences(ArrayList<BasicObj> result) {
    // Recursion adds this object first and the root last, e.g. child, parent, grandparent.
    // Existing entries in result are kept.
    result.add(this);
    if (getParent() != null) {
      getParent().getParentPathReferences(result);
    }
  }

  /**
   * Get a list of the names of this object and all its ancestors. This list starts with this
   * object and goes up to the root.
   *
   * @param result will hold the result.
   */
  public void getParentPathStrings(ArrayList<String> result) {
    result.add(getName());
    if (getParent() != null) {
      getParent().getParentPathStrings(result);
    }
  }

  /**
   * Maps a material attribute to the libGDX attribute type bits. Types not listed give -1L, which
   * callers must treat as "no attribute".
   */
  protected long convertAttEnum(MaterialAttribute type) {
    long value;

    switch (type) {
      case DIFFUSE_COLOR:
        value = ColorAttribute.Diffuse;
        break;
      case EMISSIVE_COLOR:
        value = ColorAttribute.Emissive;
        break;
      case REFLECTION_COLOR:
        value = ColorAttribute.Reflection;
        break;
      case AMBIENT_COLOR:
        value = ColorAttribute.Ambient;
        break;
      case SPECULAR_COLOR:
        value = ColorAttribute.Specular;
        break;
      case DIFFUSE_TEXTURE:
        value = TextureAttribute.Diffuse;
        break;
      case NORMAL_TEXTURE:
        value = TextureAttribute.Normal;
        break;
      case EMISSIVE_TEXTURE:
        value = TextureAttribute.Emissive;
        break;
      case SPECULAR_TEXTURE:
        value = TextureAttribute.Specular;
        break;
      case REFLECTION_TEXTURE:
        value = TextureAttribute.Reflection;
        break;
      case BUMP_TEXTURE:
        value = TextureAttribute.Bump;
        break;
      case TRANSPARENCY_TEXTURE:
        value = AlphaMaskAttribute.TYPE;
        break;
      case AMBIENT_TEXTURE:
        value = TextureAttribute.Ambient;
        break;
      // Opacity is carried by the blending attribute rather than by a float or color attribute.
      case OPACITY:
        value = BlendingAttribute.Type;
        break;
      case SHININESS:
        value = FloatAttribute.Shininess;
        break;
      default:
        value = -1L;
        break;
    }
    return value;
  }

  @Override
  protected void updateMatrix() {
    final Vector3 scales = getScale();

    // The parent's matrix is taken first, so all local steps compose on top of the parent's world
    // transform.
    if (parent != null) {
      final Matrix4 matrix = parent.getMatrix();
      mat.set(matrix);
    } else {
      mat.idt();
    }
    // Order matters: reflection, then translation, rotation and scale are applied last to first on
    // the vertices, so scaling happens in local axes before rotation and placement.
    mat.mul(getReflection());
    mat.translate(getPosition());
    mat.rotate(getRotation());
    mat.scale(scales.x, scales.y, scales.z);
  }

  @Override
  public void centerInstanceToPos(final Model3D.Orientation orientation) {}

  @Override
  public void computePosToCn(final Model3D.Orientation orientation) {}

  @Override
  public boolean isModular() {
    return false;
  }

  public BasePoint asBasePoint() {
    return null;
  }

  /**
   * Perform an action on the attributes of a material in the object.
   *
   * @param ACTION What to do with the attribute.
   * @param material Material to which the attribute belongs.
   * @param type Which attribute to target.
   */
  public abstract void actionAttributes(
      final AttributeAction ACTION,
      final String material,
      final long type);

  public abstract void setSelection(final Pickable.Selection selection);

  public abstract boolean isSelected();

  public void accept(final ObjectVisitor visitor) {}

  public abstract boolean applyShade(final Bundle2 furniture);

  public abstract boolean restoreDefaultMaterials();

  public abstract void backupMaterials();

  public abstract void setPrecisePicking(boolean precisePicking);

  /** Removes every resource of this object. */
  @Override
  public abstract void remove();

  /** Clears all graphics references as much as possible. */
  public abstract void clearAll();

  public float getSurface() {
    return 0;
  }

}
