/*
 * Turns a parsed JSON model tree into mesh and node entries of a MaterialGroupSpec. parse first
 * hands the spec, the whole tree and the target to the owning MaterialParser's load. It then has
 * parseMeshes add one ModelMesh per element of "meshes", and parseScene add one root ModelNode per
 * element of "nodes", each built recursively by parseNode. parseAttribute and parsePrimitiveType
 * map the file's names to engine values and throw an AssetException on any name they do not know,
 * so one bad name stops the whole parse.
 */
package com.talrerel.model.loader.format;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.error.AssetException;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.cache.session.Session2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh.MeshPart2;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;
import com.talrerel.util.collections.InnerArray;

/**
 * Parser of the JSON models in the G3DJ layout: "meshes" with named attributes, interleaved
 * vertices and indexed parts, and a tree of "nodes" whose parts join a mesh part to a material.
 */
public final class LegacyJsonModelParser extends ModelParser<BaseTextureData<Session2>, JsonValue> {

  public LegacyJsonModelParser(MaterialParser owner, BaseTextureData<Session2> target, JsonValue content) {
    super(owner, target, content);
  }

  @Override
  public final void parse(MaterialGroupSpec spec) {
    owner.load(spec, content, target);
    parseMeshes(spec);
    parseScene(spec);
  }

  @Override
  final void parseMeshes(MaterialGroupSpec spec) {
    JsonValue meshes = content.get("meshes");
    // A model without "meshes" adds no mesh and is not an error, but inside each mesh
    // "attributes", "vertices" and "parts" are mandatory: JsonValue.require throws when one is
    // absent.
    if (meshes == null) {
      return;
    }
    for (JsonValue jsonMesh = meshes.child; jsonMesh != null; jsonMesh = jsonMesh.next) {
      ModelMesh mesh = new ModelMesh();
      // The mesh id falls back to an empty string, whereas a part's id and type use getString
      // without a default and throw when missing.
      mesh.id = jsonMesh.getString("id", "");
      JsonValue attributes = jsonMesh.require("attributes");
      // Attribute order is kept from the file, and it fixes the layout of each interleaved vertex:
      // POSITION, NORMAL, TEXCOORD0 means every vertex is 3 + 3 + 2 = 8 floats of mesh.vertices.
      mesh.attributes = new VertexAttribute2[attributes.size];
      for (int i = 0; i < attributes.size; i++) {
        mesh.attributes[i] = parseAttribute(attributes.getString(i));
      }
      mesh.vertices = jsonMesh.require("vertices").asFloatArray();
      JsonValue parts = jsonMesh.require("parts");
      mesh.parts = new InnerArray<>(parts.size);
      for (JsonValue jsonPart = parts.child; jsonPart != null; jsonPart = jsonPart.next) {
        MeshPart2 part = new MeshPart2();
        part.id = jsonPart.getString("id");
        part.primitiveType = parsePrimitiveType(jsonPart.getString("type"));
        // Indices are read as shorts, so they can address vertices 0 to 32767 of this mesh.
        part.indices = jsonPart.require("indices").asShortArray();
        mesh.parts.add(part);
      }
      spec.addMesh(mesh);
    }
  }

  @Override
  final void parseScene(MaterialGroupSpec spec) {
    JsonValue nodes = content.get("nodes");
    if (nodes == null) {
      return;
    }
    for (JsonValue jsonNode = nodes.child; jsonNode != null; jsonNode = jsonNode.next) {
      // Only top-level elements become root nodes here; nested ones are attached under their
      // parent by parseNode.
      spec.addNode(parseNode(jsonNode));
    }
  }

  private static ModelNode parseNode(JsonValue json) {
    ModelNode node = new ModelNode();
    node.id = json.getString("id");
    JsonValue translation = json.get("translation");
    // An absent translation, rotation or scale leaves that field of the node as ModelNode sets it;
    // present, each is read element by element in file order.
    if (translation != null) {
      node.translation = new Vector32(translation.getFloat(0), translation.getFloat(1), translation.getFloat(2));
    }
    JsonValue rotation = json.get("rotation");
    if (rotation != null) {
      node.rotation = new Quaternion2(rotation.getFloat(0), rotation.getFloat(1), rotation.getFloat(2), rotation.getFloat(3));
    }
    JsonValue scale = json.get("scale");
    if (scale != null) {
      node.scale = new Vector32(scale.getFloat(0), scale.getFloat(1), scale.getFloat(2));
    }
    // parts is always a list, empty when the node has no "parts".
    node.parts = new InnerArray<>();
    JsonValue parts = json.get("parts");
    if (parts != null) {
      for (JsonValue jsonPart = parts.child; jsonPart != null; jsonPart = jsonPart.next) {
        ModelNode.NodePart2 part = new ModelNode.NodePart2();
        part.meshPartId = jsonPart.getString("meshpartid");
        part.materialId = jsonPart.getString("materialid");
        node.parts.add(part);
      }
    }
    JsonValue children = json.get("children");
    if (children != null) {
      for (JsonValue child = children.child; child != null; child = child.next) {
        // Children are parsed depth first, so recursion depth follows the nesting depth of the
        // file.
        node.children.add(parseNode(child));
      }
    }
    return node;
  }

  private static VertexAttribute2 parseAttribute(String name) {
    switch (name) {
      case "POSITION":
        return VertexAttribute2.position();
      case "NORMAL":
        return VertexAttribute2.normal();
      case "COLOR":
        return VertexAttribute2.colorUnpacked();
      case "COLORPACKED":
        return VertexAttribute2.colorPacked();
      case "TANGENT":
        return VertexAttribute2.tangent();
      case "BINORMAL":
        return VertexAttribute2.binormal();
      default:
        // The suffix is the texture unit: "TEXCOORD1" gives usage 16, 2 floats, unit 1. "TEXCOORD"
        // with no digits, or with a non-numeric suffix, makes parseInt throw a
        // NumberFormatException instead of the AssetException below.
        if (name.startsWith("TEXCOORD")) {
          return VertexAttribute2.texCoord(Integer.parseInt(name.substring("TEXCOORD".length())));
        }
        throw new AssetException("Model Parser G3DJ", "Unknown vertex attribute : " + name);
    }
  }

  private static MeshPart2.PrimitiveType parsePrimitiveType(String type) {
    switch (type) {
      // The file's names ("TRIANGLES", "LINES", "POINTS") differ from the enum's singular names,
      // so they are mapped one by one.
      case "TRIANGLES":
        return MeshPart2.PrimitiveType.TRIANGLE;
      case "TRIANGLE_STRIP":
        return MeshPart2.PrimitiveType.TRIANGLE_STRIP;
      case "LINES":
        return MeshPart2.PrimitiveType.LINE;
      case "LINE_STRIP":
        return MeshPart2.PrimitiveType.LINE_STRIP;
      case "POINTS":
        return MeshPart2.PrimitiveType.POINT;
      default:
        throw new AssetException("Model Parser G3DJ", "Unknown primitive type : " + type);
    }
  }
}
