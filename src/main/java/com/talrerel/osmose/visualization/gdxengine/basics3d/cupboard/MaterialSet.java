/*
 * Builds a list of libGDX materials, one per given name. The first four get distinct diffuse
 * colors and the rest a shared grey, and every one gets the same ambient, emissive, specular,
 * reflection and shininess settings.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.utils.Array;

public final class MaterialSet {

  // specific object materials
  public Material frame;
  public Material surface;
  public Material glass;
  public Material metal;
  // rail profile parts
  public Material niche;
  public Material floor;
  public Material profile;
  public Material rails;

  // rail profile generic materials
  public Array<Material> materials;

  /** Creates one material per name, each with a preset color */
  public final void loadMaterials(Iterable<String> names) {

    // Reusing the list means a second call replaces the earlier materials; an empty name sequence
    // leaves it empty.
    if (this.materials != null) {
      this.materials.clear();
    } else {
      this.materials = new Array<>();
    }
    int index = 0;
    for (String name : names) {
      Material mat = new Material(name);
      // Color depends only on position in the iteration, so the fifth and later names share one
      // default, and duplicate names still produce separate materials.
      switch (index) {
        case 0:
          mat.set(ColorAttribute.createDiffuse(0.8f, 0.2f, 0.2f, 1.0f));
          break;
        case 1:
          mat.set(ColorAttribute.createDiffuse(0.8f, 0.5f, 0.2f, 1.0f));
          break;
        case 2:
          mat.set(ColorAttribute.createDiffuse(0.5f, 0.8f, 0.2f, 1.0f));
          break;
        case 3:
          mat.set(ColorAttribute.createDiffuse(0.2f, 0.8f, 0.8f, 1.0f));
          break;
        default:
          mat.set(ColorAttribute.createDiffuse(0.3f, 0.3f, 0.3f, 1.0f));
      }
      mat.set(ColorAttribute.createAmbient(1.0f, 1.0f, 1.0f, 1.0f));
      mat.set(new ColorAttribute(ColorAttribute.Emissive, 0.0f, 0.0f, 0.0f, 1.0f));
      mat.set(ColorAttribute.createSpecular(0.5f, 0.5f, 0.5f, 1.0f));
      mat.set(ColorAttribute.createReflection(0.5f, 0.5f, 0.5f, 1.0f));
      mat.set(new FloatAttribute(FloatAttribute.Shininess, 0.1f));
      materials.add(mat);
      ++index;
    }
  }
}
