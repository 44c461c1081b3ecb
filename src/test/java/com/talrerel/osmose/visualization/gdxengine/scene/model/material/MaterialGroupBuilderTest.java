/*
 * Builds a material group from a spec whose only material has no names and a red diffuse colour,
 * then lays it over two unrelated libGDX materials and checks that both turned red.
 */
package com.talrerel.osmose.visualization.gdxengine.scene.model.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.utils.Array;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import org.junit.Test;

/** A shade file turned into a material group and laid over a model's materials. */
public class MaterialGroupBuilderTest {
  @Test
  public void shadeMaterialWithoutIdsRecoloursEveryMaterial() {
    final MaterialGroupSpec spec = new MaterialGroupSpec("red", (short) 0, (short) 1);
    final Material2 red = new Material2();
    // With no names, the built material gets an empty id list, and the assertions below show that
    // this matches every material.
    red.names = null;
    red.diffuseColor = new Color2(1f, 0f, 0f, 1f);
    spec.addMaterial(red);

    final MaterialGroup group = (MaterialGroup) new MaterialGroupBuilder().createTexture(spec, null);
    assertTrue(group.materials.first().materialIds.isEmpty());

    final Material door = new Material("door");
    final Material frame = new Material("frame");
    // Returns true once the group has been applied; the model wrapper only gives the materials an
    // owner.
    assertTrue(MaterialGroup.applyTextures(
        Array.with(door, frame), group.materials, new ModelWrapper(new Model(), "cupboard"), null));
    for (Material material : new Material[] {door, frame}) {
      final Color diffuse = ((ColorAttribute) material.get(ColorAttribute.Diffuse)).color;
      // A delta of 0 requires exactly red, not merely close to it.
      assertEquals(1f, diffuse.r, 0f);
      assertEquals(0f, diffuse.g, 0f);
    }
  }
}
