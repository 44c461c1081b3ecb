/*
 * Groups information and configuration points of interest into two lists and converts them to and
 * from JSON under a "poi" key. On write, a null or empty list is left out. On read, a missing
 * "poi" object or a missing list key keeps the empty list the constructor created, so a container
 * written with no entries reads back with both lists empty.
 */
package com.talrerel.poi.json;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.util.collections.InnerArray;

/**
 * Holds the information and configuration points of interest,
 * serialized inside a "poi" object.
 **/
public class PoiContainer {
  public InnerArray<BasicPoi> information;
  public InnerArray<AnchorPoi> configuration;

  public PoiContainer() {
    this.information = new InnerArray<>();
    this.configuration = new InnerArray<>();
  }

  public static Json.Serializer<PoiContainer> serializer() {
    return new Json.Serializer<PoiContainer>() {
      @Override
      public final void write(Json json, PoiContainer container, Class aClass) {
        // Passing a name nests the lists under "poi", the same key read looks up.
        json.writeObjectStart("poi");
        if (container.information != null && !container.information.isEmpty()) {
          json.writeValue("information", container.information, InnerArray.class, BasicPoi.class);
        }
        if (container.configuration != null && !container.configuration.isEmpty()) {
          json.writeValue("configuration", container.configuration, InnerArray.class, AnchorPoi.class);
        }
        json.writeObjectEnd();
      }

      @SuppressWarnings("unchecked")
      @Override
      public final PoiContainer read(Json json, JsonValue jsonData, Class aClass) {
        PoiContainer container = new PoiContainer();
        JsonValue poi = jsonData.get("poi");
        if (poi != null) {
          JsonValue informationNode = poi.get("information");
          if (informationNode != null) {
            // The element class tells Json how to read each entry of the list.
            container.information = json.readValue(InnerArray.class, BasicPoi.class, informationNode);
          }

          JsonValue configurationNode = poi.get("configuration");
          if (configurationNode != null) {
            container.configuration = json.readValue(InnerArray.class, AnchorPoi.class, configurationNode);
          }
        }
        return container;
      }
    };
  }

}
