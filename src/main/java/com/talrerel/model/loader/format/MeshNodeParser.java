/*
 * Does the same job as GeometryNodeParser for files that address geometries, vertex buffers, index
 * buffers and materials by integer position instead of by key. Ids are built from those positions:
 * "mesh-N" for the mesh of geometry N, and "material-M" and "meshpart-M" for material M. The raw
 * vertex format goes to computeAttributeIndices without remapping. It also holds
 * VertexAttributeFactory, which GeometryNodeParser uses to turn a four-bit layout code into vertex
 * attributes.
 */
package com.talrerel.model.loader.format;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;

import java.util.HashMap;

public final class MeshNodeParser extends JsonModelParser<CubemapData> {

  public MeshNodeParser(
    final MaterialParser owner, final CubemapData target, final JsonValue json) {
    super(owner, target, json);
  }

  @Override
  protected final void loadContent(
    final MaterialGroupSpec scene, final JsonValue meshNode, final ModelNode node) {
    final int geometryIndex = meshNode.getInt("geometry");
    final int materialIndex = meshNode.getInt("material");

    // The mesh id and the node's reference derive from the same geometry index, so geometry 3
    // gives "mesh-3" on both sides.
    node.meshId = "mesh-" + geometryIndex;
    final JsonValue geometries = content.get("geometries");
    final JsonValue _geometry = geometries.get(geometryIndex);

    final ModelMesh mesh = new ModelMesh();
    mesh.id = "mesh-" + geometryIndex;
    mesh.vertices = new float[0];

    final int vertexBufferIndex = _geometry.getInt("vertexBuffer");
    final JsonValue vertexBuffers = content.get("vertexBuffers");
    final JsonValue vertexBuffer = vertexBuffers.get(vertexBufferIndex);
    // format is a kind of bitmask containing vertices attributes kind
    final int format = vertexBuffer.getInt("format");
    // The format value is passed through as read, with no bit remapping, and mesh.attributes is
    // not assigned in this method.
    final HashMap<String, Integer> index = computeAttributeIndices(format, mesh);

    applyMaterialSettings("material-" + materialIndex, scene, index, _geometry);
    final float[] vertices = readFloatAttribute(vertexBuffer, index.get("uv0Index"), index.get("uv1Index"), index.get("numComponent"));

    this.appendVertices(vertices, mesh);

      final JsonValue indexBuffers = _geometry.get("indexBuffers");
      if (indexBuffers == null) {
        // No index
        addSequentialPart(mesh, node, "material-" + materialIndex, "meshpart-" + materialIndex, scene, index.get("numComponent"));
      } else {
        mesh.parts = new InnerArray<>(indexBuffers.size);
        node.parts = new InnerArray<>(indexBuffers.size);
        // Every index buffer becomes a part with the same material and part names; each entry is
        // an integer position in the top-level indexBuffers array.
        for (int i = 0; i < indexBuffers.size; i += 1) {
          final int indexBufferIndex = indexBuffers.getInt(i);

          loadIndexedPart(mesh, node, content.get("indexBuffers").get(indexBufferIndex), "material-" + materialIndex, "meshpart-" + materialIndex, scene);
        }
      }

      scene.addMesh(mesh);
  }

  @Override final ModelNode parseNode(final JsonValue node, final MaterialGroupSpec scene) {
    final ModelNode parseNode = super.parseNode(node, scene);
    // Falls back to "NoName" when the node has no name, so all unnamed nodes share that id.
    parseNode.id = node.getString("name", "NoName");

    return parseNode;
  }

  @Override final void parseMeshes(final MaterialGroupSpec scene) {}

  /**
   * Maps a layout code to attributes: bit 1 is position, 2 normal, 4 texCoord(0) and 8
   * texCoord(1). The output order is fixed whichever bits are set, so 5 gives position then
   * texCoord(0). A code of 0 gives an empty array, and higher bits are ignored.
   */
  public static final class VertexAttributeFactory {

    public static VertexAttribute2[] vertexAttributes(int val) {
      final InnerArray<VertexAttribute2> attributes = new InnerArray<>();
      if ((val & 1) == 1) {
        attributes.add(VertexAttribute2.position());
      }
      if ((val & 2) == 2) {
        attributes.add(VertexAttribute2.normal());
      }
      if ((val & 4) == 4) {
        attributes.add(VertexAttribute2.texCoord(0));
      }
      if ((val & 8) == 8) {
        attributes.add(VertexAttribute2.texCoord(1));
      }

      // The result is copied into an array sized exactly to the number of attributes found.
      final VertexAttribute2[] _attributes = new VertexAttribute2[attributes.size()];
      attributes.toArray(_attributes);
      return _attributes;
    }
  }
}
