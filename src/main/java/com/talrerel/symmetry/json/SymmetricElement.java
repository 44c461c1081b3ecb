/*
 * Adds a bounds object and an optional symmetry vector to the shared scene fields and converts all
 * of it to and from one JSON object. "SYMMETRY" is a three-float array that write emits only when
 * symmetry is set, and read sets symmetry only when the key exists, so an element without symmetry
 * round-trips with a null vector.
 */
package com.talrerel.symmetry.json;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.scene.SceneElement;

/**
 * A scene element with bounds and an optional symmetry vector.
 */
public class SymmetricElement extends SceneElement {
  public DoorSlotParts bounds;
  public Vector3 symmetry;

  public SymmetricElement() {
  }

  public static Json.Serializer<SymmetricElement> serializer() {
    return new Json.Serializer<SymmetricElement>() {
      @Override
      public final void write(Json json, SymmetricElement element, Class aClass) {
        json.writeObjectStart();
        SceneElement.writeFields(json, element);
        json.writeValue(element.bounds, DoorSlotParts.class);
        if (element.symmetry != null) {
          json.writeArrayStart("SYMMETRY");
          json.writeValue(element.symmetry.x);
          json.writeValue(element.symmetry.y);
          json.writeValue(element.symmetry.z);
          json.writeArrayEnd();
        }
        json.writeObjectEnd();
      }

      @Override
      public final SymmetricElement read(Json json, JsonValue jsonData, Class aClass) {
        SymmetricElement element = new SymmetricElement();
        SceneElement.readFields(json, jsonData, element);
        // Bounds are read from the element's own JSON node, not from a nested key.
        element.bounds = json.readValue(DoorSlotParts.class, jsonData);
        JsonValue node = jsonData.get("SYMMETRY");
        if (node != null) {
          element.symmetry = new Vector3(node.getFloat(0), node.getFloat(1), node.getFloat(2));
        }
        return element;
      }
    };
  }
}
