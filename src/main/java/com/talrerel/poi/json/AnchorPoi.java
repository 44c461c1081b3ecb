package com.talrerel.poi.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.scene.SceneElement;

import java.util.ArrayList;
import java.util.List;

/**
 The anchor point of interest class extends the SceneElement class
 It has string identifiers to link the point of interest to nodes with the same identifiers
 **/
public class AnchorPoi extends SceneElement {
  public List<String> anchorIds;

  /**
   * Whether the poi is shaded; set from "isShadePoi" or when no anchor id is given.
   */
  public boolean shadePoi;
  public boolean enabled;

  /**
   * The JSON key "anchor_id" holds either a single string or an array of strings. Reading accepts
   * both forms, while writing always emits the list form.
   */
  public static Json.Serializer<AnchorPoi> serializer() {
    return new Json.Serializer<AnchorPoi>() {
      @Override
      public final void write(Json json, AnchorPoi anchorPoi, Class aClass) {
        json.writeObjectStart();
        writeFields(json, anchorPoi);
        json.writeValue("anchor_id", anchorPoi.anchorIds, List.class, String.class);
        json.writeValue("isShadePoi", anchorPoi.shadePoi);
        json.writeObjectEnd();
      }

      @Override
      public final AnchorPoi read(Json json, JsonValue jsonData, Class aClass) {
        AnchorPoi anchorPoi = new AnchorPoi();
        SceneElement.readFields(json, jsonData, anchorPoi);
        // jsonData.get returns null when the key is absent, so "anchor_id" is required here.
        if (jsonData.get("anchor_id").isArray()) {
          anchorPoi.anchorIds = json.readValue("anchor_id", ArrayList.class, jsonData);
        } else {
          // A single id is wrapped in a one-element list so that anchorIds is always a list after
          // reading.
          String id = json.readValue("anchor_id", String.class, jsonData);
          anchorPoi.anchorIds = new ArrayList<>();
          anchorPoi.anchorIds.add(id);
        }

        // "isShadePoi" defaults to false. An empty anchor list, such as "anchor_id": [], also
        // forces shadePoi to true.
        boolean poiFlag = jsonData.getBoolean("isShadePoi", false);
        poiFlag |= anchorPoi.anchorIds.isEmpty();
        anchorPoi.shadePoi = poiFlag;

        return anchorPoi;
      }
    };
  }

}
