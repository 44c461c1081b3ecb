package com.talrerel.symmetry.json;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The anchors of a model, where accessories are placed, and the slot types the model itself fits.
 */
public class DoorLayout {
  public Array<SymmetricElement> anchors;
  public DoorSlotParts parts;

  /** Needs the serializers of {@link SymmetricElement} and {@link DoorSlotParts} set on the Json. */
  public static Json.Serializer<DoorLayout> serializer() {
    return new Json.Serializer<DoorLayout>() {
      @Override
      public final void write(Json json, DoorLayout layout, Class aClass) {
        json.writeObjectStart();
        if (layout.anchors != null) {
          json.writeValue("anchors", layout.anchors, Array.class, SymmetricElement.class);
        }
        json.writeValue(layout.parts, DoorSlotParts.class);
        json.writeObjectEnd();
      }

      @SuppressWarnings("unchecked")
      @Override
      public final DoorLayout read(Json json, JsonValue jsonData, Class aClass) {
        DoorLayout layout = new DoorLayout();
        layout.anchors = new Array<>();
        JsonValue anchors = jsonData.get("anchors");
        if (anchors != null) {
          for (JsonValue anchor = anchors.child; anchor != null; anchor = anchor.next) {
            layout.anchors.add(json.readValue(SymmetricElement.class, anchor));
          }
        }
        layout.parts = json.readValue(DoorSlotParts.class, jsonData);
        return layout;
      }
    };
  }
}
