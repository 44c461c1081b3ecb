/*
 * Scene element with only the shared fields; its serializer writes them inside one JSON object and
 * reads them back into a new instance through SceneElement.readFields.
 */
package com.talrerel.poi.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.scene.SceneElement;

public class BasicPoi extends SceneElement {

  public static Json.Serializer<BasicPoi> serializer() {
    return new Json.Serializer<BasicPoi>() {
      @Override
      public final void write(Json json, BasicPoi poi, Class aClass) {
        json.writeObjectStart();
        // writeFields adds fields only, so it must run between object start and end.
        writeFields(json, poi);
        json.writeObjectEnd();
      }

      @Override
      public final BasicPoi read(Json json, JsonValue jsonData, Class aClass) {
        BasicPoi poi = new BasicPoi();
        SceneElement.readFields(json, jsonData, poi);
        return poi;
      }
    };
  }
}
