package com.talrerel.symmetry.json;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The slot types an element offers or needs. Its serializer writes the "types" array into the
 * object that is already open, so the owner's reader finds it in its own object.
 */
public class DoorSlotParts {
  public Array<String> types;

  public static Json.Serializer<DoorSlotParts> serializer() {
    return new Json.Serializer<DoorSlotParts>() {
      @Override
      public final void write(Json json, DoorSlotParts parts, Class aClass) {
        if (parts != null && parts.types != null) {
          json.writeValue("types", parts.types, Array.class, String.class);
        }
      }

      @SuppressWarnings("unchecked")
      @Override
      public final DoorSlotParts read(Json json, JsonValue jsonData, Class aClass) {
        DoorSlotParts parts = new DoorSlotParts();
        // A missing key gives an empty list.
        parts.types = new Array<>();
        JsonValue types = jsonData.get("types");
        if (types != null) {
          for (JsonValue type = types.child; type != null; type = type.next) {
            parts.types.add(type.asString());
          }
        }
        return parts;
      }
    };
  }
}
