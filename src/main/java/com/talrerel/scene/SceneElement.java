/*
 * Holds the position, rotation, id and name shared by scene elements, with static helpers that
 * write them as fields into a JSON object the caller has already opened and read them back.
 * Position is a three-float "POSITION" array and rotation a four-float "ROTATION" array in x, y,
 * z, w order.
 */
package com.talrerel.scene;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

public class SceneElement {
  public Vector3 position;
  public Quaternion rotation;

  public String identifier;

  public String displayName;

  public static void writeFields(Json json, SceneElement element) {
    json.writeArrayStart("POSITION");
    json.writeValue(element.position.x);
    json.writeValue(element.position.y);
    json.writeValue(element.position.z);
    json.writeArrayEnd();

    json.writeArrayStart("ROTATION");
    json.writeValue(element.rotation.x);
    json.writeValue(element.rotation.y);
    json.writeValue(element.rotation.z);
    json.writeValue(element.rotation.w);
    json.writeArrayEnd();

    json.writeValue("id", element.identifier);

    json.writeValue("name", element.displayName);
  }

  public static void readFields(Json json, JsonValue jsonData, SceneElement element) {
    element.identifier = json.readValue("id", String.class, jsonData);
    element.displayName = json.readValue("name", String.class, jsonData);
    // A missing "POSITION" or "ROTATION" key leaves node null, so the getFloat calls throw.
    JsonValue node = jsonData.get("POSITION");
    Vector3 position = new Vector3(node.getFloat(0), node.getFloat(1), node.getFloat(2));
    element.position = position;

    node = jsonData.get("ROTATION");
    element.rotation = new Quaternion(node.getFloat(0), node.getFloat(1), node.getFloat(2), node.getFloat(3));
  }
}
