/*
 * Reads a JSON model whose header sets a length unit and an up axis, whose geometry lives in
 * external binary buffers, and whose scene is a tree of indexed nodes. parse reads the header,
 * stores the binary URIs on the target, then calls parseMeshes. parseMeshes builds every mesh of
 * each Mesh3D node, records the meshes in meshesByNode, and records each part's material in
 * materialIdByPart. parseScene rebuilds the node tree from the root, scaling translations to
 * millimetres and attaching the pre-built meshes to their parents. It then rotates the root so the
 * file's up axis lands on Y, reading only the two maps that parseMeshes filled.
 */
package com.talrerel.model.loader.format;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.assets.error.AssetException;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ThreeDxParser extends JsonModelParser<CubemapData> {

  /**
   * Defaults are millimetres and Z-up, and both stay in effect when the file has no header.
   */
  private LengthUnit unit = LengthUnit.MILIMETER;
  private Vector32 upVector = Vector32.UNIT_Z;

  /** Meshes of each Mesh3D node (one mesh per geometry), keyed by node index */
  private final Map<Integer, InnerArray<ModelMesh>> meshesByNode = new HashMap<>();
  /** Material id of each mesh part, named in parseMeshes */
  private final Map<ModelMesh.MeshPart2, String> materialIdByPart = new HashMap<>();

  public ThreeDxParser(
    final MaterialParser owner, final CubemapData target, final JsonValue content) {
    super(owner, target, content);
  }

  @Override public final void parse(final MaterialGroupSpec scene) {
    final JsonValue header = content.get("header");
    if (header != null) {
      // Only the major version comes from the file; the second component is always 0.
      scene.setVersion(header.getShort("version", (short) 0), (short) (0));

      // Unit names are matched exactly; a missing unit means "mm", and an unknown one aborts with
      // AssetException.
      switch (header.getString("unit", "mm")) {
        case "mm":
          unit = LengthUnit.MILIMETER;
          break;
        case "m":
          unit = LengthUnit.METER;
          break;
        case "inch":
          unit = LengthUnit.INCH;
          break;
        default:
          throw new AssetException("Model Parser 3DX", "Unknown model unit : \"" + header.getString("unit") + "\"");
      }

      // The axis goes into a fresh vector that is stored only after the switch, so a bad upAxis
      // throws before upVector changes.
      final Vector32 up = new Vector32();
      switch (header.getString("upAxis", "Z")) {
        case "X":
          up.setFrom(Vector32.UNIT_X);
          break;
        case "Y":
          up.setFrom(Vector32.UNIT_Y);
          break;
        case "Z":
          up.setFrom(Vector32.UNIT_Z);
          break;
        default:
          throw new AssetException("Model Parser 3DX",
            "Unknown Up vector type in header \"" + header.getString("upAxis") + "\"");
      }
      upVector = up;
    }
    // The binary URIs are set before parseMeshes, whose buffer reads pass a binary index to
    // target.getFace. parseMeshes in turn runs before super.parse, so meshesByNode and
    // materialIdByPart are filled when the scene is built.
    target.faceNames = readMatrix(content);
    this.parseMeshes(scene);
    super.parse(scene);
  }

  @Override final void parseMeshes(final MaterialGroupSpec scene) {
    // nodeId counts every node, not just Mesh3D ones, so it equals the node's position in the
    // nodes array, which is the index that children entries use in parseNodeHierarchy.
    JsonValue nodes = content.get("nodes").child;
    int nodeId = 0;
    while (nodes != null) {
      if (nodes.getString("type").equals("Mesh3D")) {
        JsonValue geometries = nodes.get("geometries");
        InnerArray<Integer> geometryIds = new InnerArray<>();
        for (int i = 0; i < geometries.size; i += 1) {
          geometryIds.add(geometries.getInt(i));
        }
        final JsonValue nodeMaterial = nodes.get("material");

        final JsonValue gltfGeometries = content.get("geometries");
        InnerArray<ModelMesh> meshes = new InnerArray<>();
        final Iterator<Integer> geometryIdIterator = geometryIds.newIterator();
        while (geometryIdIterator.hasNext()) {
          final Integer geometryId = geometryIdIterator.next();
          final JsonValue gltfGeometry = gltfGeometries.get(geometryId);
          ModelMesh mesh = new ModelMesh();
          // Every geometry of a node gets the same mesh id: the node's name, or "mesh" plus the
          // node's position, such as "mesh4".
          mesh.id = nodes.getString("name", "mesh" + nodeId);
          mesh.vertices = new float[0];
          InnerArray<VertexAttribute2> attributes2 = new InnerArray<>();

          short[] indexBuffer = null;
          // Indices, when present, are read as shorts from the buffer's byte range in the
          // referenced binary; a read failure aborts with AssetException.
          if (gltfGeometry.get("indexBuffer") != null) {
            final JsonValue buffers = content.get("buffers");
            final JsonValue buffer = buffers.get(gltfGeometry.getInt("indexBuffer"));
            final int binaryIndex = buffer.getInt("binary");
            final int start = buffer.getInt("byteOffset");
            final int count = buffer.getInt("byteLength");
            try {
              indexBuffer = readShorts(target.getFace(binaryIndex), start, count, buffer);
            } catch (IOException e) {
              throw new AssetException("Model Parser 3DX", "Cannot read index buffer : " + e.getMessage());
            }
          }
          final JsonValue drawingGroups = gltfGeometry.get("drawingGroups");
          mesh.parts = new InnerArray<>(drawingGroups.size);
          JsonValue drawingGroup = drawingGroups.child;
          int i = 0;
          while (drawingGroup != null) {
            ModelMesh.MeshPart2 part = new ModelMesh.MeshPart2();
            switch (drawingGroup.getString("mode", "TRIANGLES")) {
              case "POINTS":
                part.primitiveType = ModelMesh.MeshPart2.PrimitiveType.POINT;
                break;
              case "LINES":
                part.primitiveType = ModelMesh.MeshPart2.PrimitiveType.LINE;
                break;
              case "TRIANGLES":
                part.primitiveType = ModelMesh.MeshPart2.PrimitiveType.TRIANGLE;
                break;
              default:
                throw new AssetException("Model Parser 3DX",
                  "Unknow primitive type \"" + drawingGroup.getString("mode", "TRIANGLES")
                    + "\"");
            }

            // start and count are counted in indices, not bytes.
            final int start = drawingGroup.getInt("start");
            final int count = drawingGroup.getInt("count");
            part.indices = new short[count];
            // Without an index buffer the group gets the sequence 0 to count-1. The array slot is
            // chosen before k++ increments k, so count 3 gives {0, 1, 2}.
            if (indexBuffer != null) {
              System.arraycopy(indexBuffer, start, part.indices, 0, count);
            } else {
              for (short k = 0; k < part.indices.length; part.indices[k] = k++)
                ;
            }

            // A node-level material wins for all drawing groups and geometries of the node;
            // otherwise each group uses its own material.
            final JsonValue material = nodeMaterial != null ? nodeMaterial : drawingGroup.get("material");
            if (material != null) {
              // A material id is the material's name plus its index, such as "Steel-2", or
              // "material-2" when the material has no name. A group with no material gets a
              // 1-based id such as "mesh4/part1".
              part.id = content.get("materials").get(material.asInt()).getString("name", null);
              if (part.id != null) {
                part.id = part.id + "-" + material.asInt();
              } else {
                part.id = "material-" + material.asInt();
              }
            } else {
              part.id = mesh.id + "/part" + (i + 1);
            }
            // The model is built looking mesh parts up by id, so the id gets the mesh's and the
            // group's position: groups sharing a material must not share a mesh part.
            materialIdByPart.put(part, part.id);
            // The suffix uses the scene's mesh count before this mesh is added: with 5 meshes
            // already in the scene, the first group of "Steel-2" becomes "Steel-2/5/0", while the
            // map keeps "Steel-2".
            part.id = part.id + "/" + scene.meshes.size() + "/" + i;
            mesh.parts.add(part);
            i++;
            drawingGroup = drawingGroup.next;
          }

          // Each child of the layout is a group holding an array of attribute descriptors; empty
          // groups are skipped and attributes keep their file order.
          JsonValue vertexLayout = content.get("vertexLayouts").get(gltfGeometry.getInt("vertexLayout"));
          vertexLayout = vertexLayout.child;

          while (vertexLayout != null) {
            if (vertexLayout.size > 0) {
              for (int k = 0; k < vertexLayout.size; k += 1) {
                switch (vertexLayout.get(k).getString("attribute")) {
                  case "POSITION":
                    attributes2.add(VertexAttribute2.position());
                    break;
                  case "NORMAL":
                    attributes2.add(VertexAttribute2.normal());
                    break;
                  case "COLOR":
                    attributes2.add(VertexAttribute2.colorUnpacked());
                    break;
                  case "TANGENT":
                    attributes2.add(VertexAttribute2.tangent());
                    break;
                  case "BINORMAL":
                    attributes2.add(VertexAttribute2.binormal());
                    break;
                  case "TEX_COORD_0":
                    attributes2.add(VertexAttribute2.texCoord(0));
                    break;
                  case "TEX_COORD_1":
                    attributes2.add(VertexAttribute2.texCoord(1));
                    break;
                  default:
                    throw new AssetException("Model Parser 3DX",
                      "Unknow vertex attribute type \"" + vertexLayout.get(k).getString("attribute")
                        + "\"");
                }
              }
            }
            vertexLayout = vertexLayout.next;
          }
          mesh.attributes = new VertexAttribute2[attributes2.size()];
          attributes2.toArray(mesh.attributes);

          // Each UV offset counts the preceding attributes, leaving out those of its own UV set
          int offsetWithoutUV0 = 0, offsetWithoutUV1 = 0, stride = 0;
          // A value of -1 marks a UV set the layout lacks. For position and normal of 3 components
          // each followed by UV0 and UV1 of 2 each, offsetUV0 is 6, offsetUV1 is 8, because UV0
          // counts for UV1 but not for itself, and stride is 10.
          int offsetUV0 = -1, offsetUV1 = -1;

          for (int j = 0; j < mesh.attributes.length; j += 1) {
            final VertexAttribute2 vertexAttribute2 = mesh.attributes[j];
            if (vertexAttribute2.usage != 16) { // 16: texture coordinates
              offsetWithoutUV0 += vertexAttribute2.numComponents;
              offsetWithoutUV1 += vertexAttribute2.numComponents;
            } else if (vertexAttribute2.unit == 0) {
              offsetWithoutUV1 += vertexAttribute2.numComponents;
              offsetUV0 = offsetWithoutUV0;
            } else {
              offsetWithoutUV0 += vertexAttribute2.numComponents;
              offsetUV1 = offsetWithoutUV1;
            }
            stride += vertexAttribute2.numComponents;
          }

          final JsonValue vertexBuffers = gltfGeometry.get("vertexBuffers");
          // The loop counter i is reused here. Each listed buffer is read as floats using the UV
          // offsets, stride and unit, and appended to the mesh in list order.
          for (i = 0; i < vertexBuffers.size; i += 1) {
            final int index = vertexBuffers.getInt(i);
            final JsonValue buffers = content.get("buffers");
            final JsonValue buffer = buffers.get(index);
            final int binaryIndex = buffer.getInt("binary");
            final int start = buffer.getInt("byteOffset");
            final int count = buffer.getInt("byteLength");
            float[] vertices = null;
            try {
              vertices = readFloats(target.getFace(binaryIndex), start, count,
                offsetUV0,
                offsetUV1,
                stride,
                unit);
            } catch (IOException e) {
              e.printStackTrace();
            }
            this.appendVertices(vertices, mesh);
          }

          // The mesh is added to the scene before the next geometry is read, so that mesh's part
          // suffixes see the larger count.
          scene.addMesh(mesh);
          meshes.add(mesh);
        }

        // Nodes of other types get no entry, which parseNodeHierarchy treats as nothing to attach.
        meshesByNode.put(nodeId, meshes);
      }
      nodeId += 1;
      nodes = nodes.next;
    }
  }

  @Override final void parseScene(final MaterialGroupSpec scene) {
    final JsonValue nodes = content.get("nodes");
    // A root whose type is not Node3D leaves the scene without a root node.
    final int rootNode = content.getInt("root");
    if (nodes != null) {
      final JsonValue rootJsonNode = nodes.get(rootNode);
      if (rootJsonNode.getString("type").equals("Node3D")) {
        final ModelNode root = parseNodeHierarchy(rootJsonNode, this.content, unit, meshesByNode);

        final Quaternion2 rotation = root.rotation;
        // Quarter turn around (up x Y), bringing the file's up axis onto Y
        final Vector32 up = upVector;
        final Vector32 unitY = Vector32.UNIT_Y;
        // acos(0) is π/2. For the default Z-up, the cross product of up and Y gives the axis (-1,
        // 0, 0).
        final Quaternion2 correctRotation = new Quaternion2().setAxisAngle(
          up.y * unitY.z - up.z * unitY.y,
          up.z * unitY.x - up.x * unitY.z,
          up.x * unitY.y - up.y * unitY.x,
          (float) Math.acos(0.0));

        // The correction is combined with the root's own rotation from the file, so it carries
        // down to the whole tree.
        rotation.multiplyBy(correctRotation);

        scene.setRootNode(root);
      }
    }
  }

  /**
   * Create nodes recursively in parental order as a hierarchy
   */
  private ModelNode parseNodeHierarchy(final JsonValue jsonNode, final JsonValue root, final LengthUnit unit, final Map<Integer, InnerArray<ModelMesh>> meshesNodes) {
    final ModelNode node = new ModelNode();
    node.id = jsonNode.getString("name", "NoName");
    readTransform(node, jsonNode);

    // Translations end up in millimetres: 2 inches becomes 50.8 and 0.5 m becomes 500. Only
    // translation is rescaled here.
    switch (unit) {
      case INCH:
        node.translation.scaleInPlace(25.4f);
        break;
      case METER:
        node.translation.scaleInPlace(1000.0f);
        break;
      case MILIMETER:
      default:
        break;
    }

    JsonValue children = jsonNode.get("children");
    boolean needsEmptyParts = true;
    if (children != null) {
      node.children = new InnerArray<>();
      // With more than one child, each mesh node gets its own sub-node named "nodeMesh" plus its
      // index; with a single child, that child's meshes go directly on this node.
      final boolean meshesInSubNodes = children.size > 1;
      for (JsonValue child = children.child; child != null; child = child.next) {
        // Each child entry is a position in the nodes array, which matches the keys parseMeshes
        // used.
        final JsonValue rootNode = root.get("nodes").get(child.asInt());
        if (rootNode.getString("type").equals("Node3D")) {
          node.children.add(parseNodeHierarchy(rootNode, root, unit, meshesNodes));
        } else {
          final int geometryId = child.asInt();
          final InnerArray<ModelMesh> meshes = meshesNodes.get(geometryId);
          if (meshes == null) continue;
          if (meshesInSubNodes) {
            final ModelNode geomSubNode = createNode("nodeMesh" + geometryId);
            attachMeshes(geomSubNode, meshes);
            node.children.add(geomSubNode);
          } else {
            attachMeshes(node, meshes);
            needsEmptyParts = false;
          }
        }
      }
    }
    // A node that received no meshes directly still ends with an empty, non-null parts list.
    if (needsEmptyParts) node.parts = new InnerArray<>();
    return node;
  }

  /**
   * Read the URIs of the binary files
   */
  private static InnerArray<String> readMatrix(final JsonValue retval) {
    // URIs are collected in the file's order of binaries; a file without a binaries section gives
    // an empty list.
    final InnerArray<String> names = new InnerArray<>();
    final JsonValue binaries = retval.get("binaries");
    if (binaries != null) {
      for (JsonValue binary = binaries.child; binary != null; binary = binary.next) {
        try {
          names.add(binary.getString("uri"));
        } catch (IllegalArgumentException e) {
          // A binary without a readable uri is reported with its own JSON text so it can be
          // located.
          throw new IllegalArgumentException("Binary " + binary.toString() + " exception with : " + e.getMessage());
        }
      }
    }
    return names;
  }


  private void attachMeshes(final ModelNode node, final InnerArray<ModelMesh> meshes) {
    // With several meshes, each mesh gets a child node and the node itself keeps an empty parts
    // list; a single mesh is attached to the node directly.
    if (meshes.size() > 1) {
      node.children = new InnerArray<>(meshes.size());
      final Iterator<ModelMesh> iterator = meshes.newIterator();
      while (iterator.hasNext()) {
        final ModelMesh mesh = iterator.next();
        // TODO : magic numbers!
        final ModelNode meshNode = createNode(node.id + "/nodeMesh" + 0);
        attachMesh(meshNode, mesh);
        node.children.add(meshNode);
      }
      node.parts = new InnerArray<>();
    } else {
      attachMesh(node, meshes.get(0));
    }
  }

  /**
   * Creates a ModelNode object
   * 
   * @param id the name of the node
   * @return the new node with an identity transform
   */
  private static ModelNode createNode(final String id) {
    final ModelNode node = new ModelNode();
    node.translation = new Vector32();
    node.rotation = new Quaternion2();
    node.scale = new Vector32(1f, 1f, 1f);
    node.id = id;
    return node;
  }

  private void attachMesh(final ModelNode node, final ModelMesh mesh) {
    node.meshId = mesh.id;
    // Each node part pairs a mesh part's suffixed id with the unsuffixed material id recorded for
    // that part object in parseMeshes.
    node.parts = new InnerArray<>(mesh.parts.size());

    if (mesh.parts.isEmpty() == false) {
      final Iterator<ModelMesh.MeshPart2> iterator = mesh.parts.newIterator();
      while (iterator.hasNext()) {
        final ModelMesh.MeshPart2 part = iterator.next();
        final ModelNode.NodePart2 p = new ModelNode.NodePart2();
        p.materialId = materialIdByPart.get(part);
        p.meshPartId = part.id;
        node.parts.add(p);
      }
    }
  }

  /**
   * Meshes and nodes are built in parseMeshes and parseScene, so this hook is left empty.
   */
  @Override
  protected final void loadContent(
    final MaterialGroupSpec scene, final JsonValue meshNode, final ModelNode node) {
  }
}
