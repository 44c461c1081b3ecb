/*
 * Turns one geometry-bearing JSON node into a ModelMesh, looking up its geometry, vertex buffer
 * and index buffers by string key in the shared content object. loadContent converts the vertex
 * buffer's format bits into the layout code that MeshNodeParser.VertexAttributeFactory reads. It
 * passes the derived attribute indices to the inherited vertex and part readers, then registers
 * the mesh with the scene. Meshes are built per node here, so parseMeshes has nothing to do.
 */
package com.talrerel.model.loader.format;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;

import java.util.HashMap;

public final class GeometryNodeParser extends JsonModelParser<CubemapData> {

  public GeometryNodeParser(final MaterialParser owner, final CubemapData target, final JsonValue json) {
    super(owner, target, json);
  }

  @Override
  protected final void loadContent(
    final MaterialGroupSpec scene, final JsonValue meshNode, final ModelNode node) {
    final String geometryIndex = meshNode.getString("geometry");

    // The geometry key is also the mesh id, so the node refers to the mesh about to be built by
    // that same string.
    node.meshId = geometryIndex;
    final JsonValue geometries = content.get("geometries");
    final JsonValue _geometry = geometries.get(geometryIndex);

    final ModelMesh mesh = new ModelMesh();
    mesh.id = geometryIndex;
    mesh.vertices = new float[0];

    final String materialIndex = meshNode.getString("material");
    final String vertexBufferIndex = _geometry.getString("vertexBuffer");
    final JsonValue vertexBuffers = content.get("vertexBuffers");
    final JsonValue vertexBuffer = vertexBuffers.get(vertexBufferIndex);
    // format is a kind of bitmask containing vertices attributes kind
    final int format = vertexBuffer.getInt("format");
    // The file's bits are remapped to the factory's bits: 0x10 to 1, 0x04 to 2, 0x02 to 4 and 0x01
    // to 8. For format 0x16 this gives 1|2|4 = 7, which yields position, normal and texCoord(0) in
    // that order; bit 0x08 and bits above 0x10 are ignored.
    int vertexFormat = 0;
    if ((format & 0x0010) == 0x0010) { // position
      vertexFormat |= 1;
    }
    if ((format & 0x0004) == 0x0004) { // normal
      vertexFormat |= 2;
    }
    if ((format & 0x0002) == 0x0002) { // UV0
      vertexFormat |= 4;
    }
    if ((format & 0x0001) == 0x0001) { // UV1
      vertexFormat |= 8;
    }

    // The remapped code, not the raw format, drives both the attribute indices and
    // mesh.attributes, which keeps the two in step.
    final HashMap<String, Integer> index = computeAttributeIndices(vertexFormat, mesh);

    mesh.attributes = MeshNodeParser.VertexAttributeFactory.vertexAttributes(vertexFormat);
    applyMaterialSettings(materialIndex, scene, index, _geometry);

    // uv0Index, uv1Index and numComponent come from the map that computeAttributeIndices filled
    // above.
    final float[] vertices = readFloatAttribute(vertexBuffer, index.get("uv0Index"), index.get("uv1Index"), index.get("numComponent"));

    this.appendVertices(vertices, mesh);

      final JsonValue indexBuffers = _geometry.get("indexBuffers");
      if (indexBuffers == null) {
        // No index
        addSequentialPart(mesh, node, materialIndex, materialIndex, scene, index.get("numComponent"));
      } else {
        // Mesh and node part lists are sized to the number of index buffers; each entry of
        // indexBuffers is a key into the top-level indexBuffers object.
        mesh.parts = new InnerArray<>(indexBuffers.size);
        node.parts = new InnerArray<>(indexBuffers.size);
        for (int i = 0; i < indexBuffers.size; i++) {
          final String indexBufferIndex = indexBuffers.getString(i);
          loadIndexedPart(mesh, node, content.get("indexBuffers").get(indexBufferIndex), materialIndex, materialIndex, scene);
        }
      }

      scene.addMesh(mesh);
  }

  /**
   * Node ids come from the node's uuid field, replacing whatever id the inherited parseNode
   * assigned.
   */
  @Override final ModelNode parseNode(final JsonValue node, final MaterialGroupSpec scene) {
    final ModelNode parseNode = super.parseNode(node, scene);
    parseNode.id = node.getString("uuid");
    return parseNode;
  }

  @Override final void parseMeshes(final MaterialGroupSpec scene) {
  }
}
