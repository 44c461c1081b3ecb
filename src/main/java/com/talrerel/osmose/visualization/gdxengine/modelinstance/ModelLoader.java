/*
 * Builds a LibGDX Model, wrapped in a ModelWrapper, from a material group spec in three stages.
 * First come meshes, with each mesh's parts laid end to end in one index buffer. Next come
 * materials, through MaterialApplier, and then the node tree, which links parts and materials by
 * id. The instance maps carry ids between stages, so meshes and materials must be read before
 * nodes, and the maps are emptied when a build completes. With selection rendering on, each vertex
 * also gets a normal averaged over nearby vertices.
 */
package com.talrerel.osmose.visualization.gdxengine.modelinstance;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.model.NodePart;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.talrerel.assets.texture.loader.TextureCreator;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.SurfaceProvider;
import com.talrerel.math.Matrix42;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.util.collections.ShortArraySorter;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

import java.nio.Buffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ModelLoader implements TextureCreator<ModelWrapper> {

  /**
   * Mesh parts by id, each with the spec part it came from; filled while reading meshes, then read
   * by buildNode and by the texture translation pass.
   */
  private final HashMap<String, MeshPartEntry> meshPartsById;

  private final HashMap<String, Material> materialsById;
  /**
   * Material id of each mesh part referenced by a node part, filled in buildNode; when several
   * node parts use one mesh part, the last one visited wins.
   */
  private final HashMap<String, String> materialIdByMeshPartId;

  public ModelLoader() {
    meshPartsById = new HashMap<>();
    materialsById = new HashMap<>();
    materialIdByMeshPartId = new HashMap<>();
  }

  @Override
  public final Session2 createTexture(MaterialGroupSpec materialGroup, SurfaceProvider surfaces) {
    return buildModel(materialGroup, surfaces);
  }

  static final class MeshPartEntry {
    public MeshPart meshPart;
    ModelMesh.MeshPart2 partData;

    MeshPartEntry(final MeshPart part, final ModelMesh.MeshPart2 data) {
      this.meshPart = part;
      this.partData = data;
    }
  }

  /**
   * Scratch vectors shared by every instance and call: compareVertices uses them during the sort,
   * and the grouping loop reuses them afterwards, so their contents carry nothing between steps.
   */
  private static final Vector32 vertexA = new Vector32();
  private static final Vector32 vertexB = new Vector32();

  /**
   * Orders two vertex ids by the squared distance of their positions from the origin, reading x,
   * y, z at the Position offset within each vertex. For example, positions (1, 0, 0) and (0, 2, 0)
   * give 1 and 4, so the first sorts earlier.
   */
  private static int compareVertices(
      final int vertexSize,
      final VertexAttributes attributes,
      final float[] vertices,
      final Short id_1,
      final Short id_2) {
    final int indexX = id_1 * vertexSize + attributes.getOffset(VertexAttributes.Usage.Position);
    final int indexY = id_2 * vertexSize + attributes.getOffset(VertexAttributes.Usage.Position);
    vertexA.setXYZ(vertices[indexX], vertices[indexX + 1], vertices[indexX + 2]);
    vertexB.setXYZ(vertices[indexY], vertices[indexY + 1], vertices[indexY + 2]);
    return (vertexA.lengthSquared() < vertexB.lengthSquared()) ? -1 : +1;
  }

  /**
   * Converts a node spec into a LibGDX node, using the mesh part and material maps. Records the
   * material of each mesh part and the bones of each node part.
   */
  private Node buildNode(
      final ModelNode node2, ObjectMap<NodePart, HashMap<String, Matrix42>> nodePartBones) {

    final Quaternion2 rotation = node2.rotation;

    final Node node = new Node();
    node.id = node2.id;
    if (node2.translation != null) {
      node.translation.set(node2.translation.toVector3());
    }
    if (rotation != null) {
      node.rotation.set(rotation.x, rotation.y, rotation.z, rotation.w);
    }
    if (node2.scale != null) {
      node.scale.set(node2.scale.toVector3());
    }
    if (node2.parts != null) {
      for (Iterator<ModelNode.NodePart2> it = node2.parts.newIterator(); it.hasNext(); ) {
        final ModelNode.NodePart2 nodePart2 = it.next();
        // Both ids must be set and the material must already have been read; a null id or an
        // unknown material id ends the build with a GdxRuntimeException naming the node.
        final MeshPart partMesh =
            nodePart2.meshPartId != null ? meshPartsById.get(nodePart2.meshPartId).meshPart : null;
        final Material partMaterial =
            nodePart2.materialId != null ? materialsById.get(nodePart2.materialId) : null;
        if (partMesh == null || partMaterial == null) {
          throw new GdxRuntimeException("Invalid node : " + node.id);
        }
        final NodePart nodePart = new NodePart();
        nodePart.meshPart = partMesh;
        nodePart.material = partMaterial;
        node.parts.add(nodePart);
        // Recording the pairing lets buildModel later copy each mesh part's texture translation to
        // its material.
        materialIdByMeshPartId.put(partMesh.id, partMaterial.id);

        // Bones are only collected here, keyed by the new node part. They are resolved to nodes
        // after the whole tree is built, since a bone may name a node not yet created.
        if (nodePart2.bones != null) {
          nodePartBones.put(nodePart, nodePart2.bones);
        }
      }
    }
    if (node2.children != null) {
      for (Iterator<ModelNode> it = node2.children.newIterator(); it.hasNext(); ) {
        node.addChild(buildNode(it.next(), nodePartBones));
      }
    }
    return node;
  }

  private static VertexAttribute[] toVertexAttributes(final VertexAttribute2[] vertexAttributes) {
    VertexAttribute[] attributes = new VertexAttribute[vertexAttributes.length];
    for (int j = 0; j < vertexAttributes.length; j++) {
      // Usage codes match the LibGDX VertexAttributes.Usage bit flags, for example 8 for Normal;
      // texture coordinates and bone weights keep the spec's unit. A code not listed, such as 32,
      // leaves that array slot null.
      switch (vertexAttributes[j].usage) {
        case 1:
          attributes[j] = VertexAttribute.Position();
          break;
        case 2:
          attributes[j] = VertexAttribute.ColorUnpacked();
          break;
        case 4:
          attributes[j] = VertexAttribute.ColorPacked();
          break;
        case 8:
          attributes[j] = VertexAttribute.Normal();
          break;
        case 16:
          attributes[j] = VertexAttribute.TexCoords(vertexAttributes[j].unit);
          break;
        case 64:
          attributes[j] = VertexAttribute.BoneWeight(vertexAttributes[j].unit);
          break;
        case 128:
          attributes[j] = VertexAttribute.Tangent();
          break;
        case 256:
          attributes[j] = VertexAttribute.Binormal();
          break;
      }
    }
    return attributes;
  }

  /** Builds a LibGDX model from the group spec. */
  private ModelWrapper buildModel(
      final MaterialGroupSpec materialGroup, final SurfaceProvider surfaceProvider) {
    // Setup output model
    final ModelWrapper modelWrapper =
        new ModelWrapper(
            new Model(),
            materialGroup.name,
            materialGroup.limits[0] == 255);

    // Read meshes
    for (ModelMesh meshData : materialGroup.meshes) {

      final Mesh mesh;

      // With selection enabled, each vertex is widened by three floats holding an aligned normal.
      // Sizes here count floats, so a position plus normal layout of 6 floats becomes 9.
      if (RenderSettings.selectionEnabled) {
        final VertexAttribute[] attributes = toVertexAttributes(meshData.attributes);
        final VertexAttribute[] alignedAttributes =
            new VertexAttribute[meshData.attributes.length + 1];
        System.arraycopy(attributes, 0, alignedAttributes, 0, attributes.length);
        alignedAttributes[attributes.length] =
            new VertexAttribute(VertexAttributes.Usage.Generic, 3, "a_alignedNormal");

        final VertexAttributes vertexAttributes = new VertexAttributes(attributes);
        final VertexAttributes alignedAttrs = new VertexAttributes(alignedAttributes);
        final int vertexSize_1 = vertexAttributes.vertexSize / 4;
        final int vertexSize_2 = alignedAttrs.vertexSize / 4;

        final int nInputVertices = meshData.vertices.length / vertexSize_1;
        int nIndices = 0;
        for (Iterator<ModelMesh.MeshPart2> it = meshData.parts.newIterator(); it.hasNext(); ) {
          nIndices += it.next().indices.length;
        }

        final float[] vertices = new float[nInputVertices * vertexSize_2];

        // Copy each vertex into the wider layout
        for (int id = 0; id < nInputVertices; id++) {
          System.arraycopy(
              meshData.vertices, id * vertexSize_1, vertices, id * vertexSize_2, vertexSize_1);
        }

        mesh = new Mesh(true, nInputVertices, nIndices, alignedAttrs);
        // This identity index list is only a sort key for grouping, not the mesh's index buffer,
        // which is filled later from the part indices.
        final short[] indices = new short[nInputVertices];
        for (int id = 0; id < nInputVertices; id++) {
          indices[id] = (short) id;
        }

        // Sorting by distance from the origin places vertices at equal positions next to each
        // other, so the grouping below only scans forward through the sorted order.
        ShortArraySorter.sort(
            indices,
            nInputVertices,
            (e_1, e_2) ->
                compareVertices(vertexSize_2, alignedAttrs, vertices, e_1, e_2));

        // Group consecutive sorted vertices and give each group one averaged aligned normal
        int i = 0;
        while (i < nInputVertices - 1) {
          final int indexX =
              indices[i] * vertexSize_2 + alignedAttrs.getOffset(VertexAttributes.Usage.Position);
          vertexA.setXYZ(
              vertices[indexX], vertices[indexX + 1], vertices[indexX + 2]);
          float dt;
          int j = i;
          // The scan advances j until a vertex lies at distance 1 or more from the group's first
          // vertex, measured from that first vertex rather than the previous one, or until the
          // last vertex is reached.
          while (true) {
            final int _id = indices[++j] * vertexSize_2 + alignedAttrs.getOffset(VertexAttributes.Usage.Position);
            vertexB.setXYZ(
                vertices[_id], vertices[_id + 1], vertices[_id + 2]);
            dt = vertexA.distance(vertexB);
            if (j >= nInputVertices - 1 || !(dt < 1f)) break;
          }
          // The group is [i, last_element). For sorted positions (1,0,0), (1.5,0,0), (3,0,0), the
          // scan stops at j = 2 with distance 2, so the group is entries 0 and 1. The j + 1 case
          // adds the last vertex only when it is still within distance 1.
          final int last_element = (j >= nInputVertices - 1 && dt < 1f) ? j + 1 : j;
          vertexA.set(0, 0, 0);
          for (int k = i; k < last_element; ++k) {
            final int _id = indices[k] * vertexSize_2 + alignedAttrs.getOffset(VertexAttributes.Usage.Normal);
            vertexA.addXYZ(vertices[_id], vertices[_id + 1], vertices[_id + 2]);
          }
          // The summed normals become one unit direction, written to the Generic slot, which holds
          // only a_alignedNormal because toVertexAttributes produces no Generic attribute.
          vertexA.normalize();
          for (int k = i; k < last_element; ++k) {
            final int _id = indices[k] * vertexSize_2 + alignedAttrs.getOffset(VertexAttributes.Usage.Generic);
            vertices[_id] = vertexA.x;
            vertices[_id + 1] = vertexA.y;
            vertices[_id + 2] = vertexA.z;
          }
          i = last_element;
        }
        BufferUtils.copy(vertices, mesh.getVerticesBuffer(), vertices.length, 0);
      } else {
        final VertexAttribute[] attributes = toVertexAttributes(meshData.attributes);
        final VertexAttributes vertexAttributes = new VertexAttributes(attributes);

        final int nInputVertices = meshData.vertices.length / (vertexAttributes.vertexSize / 4);
        int nIndices = 0;
        for (Iterator<ModelMesh.MeshPart2> it = meshData.parts.newIterator(); it.hasNext(); ) {
          nIndices += it.next().indices.length;
        }
        mesh = new Mesh(true, nInputVertices, nIndices, vertexAttributes);
        BufferUtils.copy(meshData.vertices, mesh.getVerticesBuffer(), meshData.vertices.length, 0);
      }

      ((Buffer) mesh.getIndicesBuffer()).clear();
      // Parts share one index buffer in spec order: parts of 6 and 3 indices get offsets 0 and 6
      // with sizes 6 and 3.
      int offset = 0;

      for (Iterator<ModelMesh.MeshPart2> it = meshData.parts.newIterator(); it.hasNext(); ) {
        final ModelMesh.MeshPart2 partData = it.next();
        final WeightedMeshPart meshPart = new WeightedMeshPart();
        meshPart.id = partData.id;
        int primitiveType;
        switch (partData.primitiveType) {
          case POINT:
            primitiveType = GL20.GL_POINTS;
            break;
          case LINE:
            primitiveType = GL20.GL_LINES;
            break;
          case LINE_LOOP:
            primitiveType = GL20.GL_LINE_LOOP;
            break;
          case LINE_STRIP:
            primitiveType = GL20.GL_LINE_STRIP;
            break;
          case TRIANGLE:
            primitiveType = GL20.GL_TRIANGLES;
            break;
          case TRIANGLE_STRIP:
            primitiveType = GL20.GL_TRIANGLE_STRIP;
            break;
          case TRIANGLE_FAN:
            primitiveType = GL20.GL_TRIANGLE_FAN;
            break;
          // An unknown primitive type falls back to 0, the value of GL_POINTS.
          default:
            primitiveType = 0;
        }

        meshPart.primitiveType = primitiveType;
        meshPart.offset = offset;
        meshPart.size = partData.indices.length;
        meshPart.mesh = mesh;

        // Texture translation x and y become the part's primary and secondary weights; without
        // one, the weights keep WeightedMeshPart's defaults.
        if (partData.textureTranslation != null) {
          meshPart.primaryWeight = partData.textureTranslation.x;
          meshPart.secondaryWeight = partData.textureTranslation.y;
        }

        mesh.getIndicesBuffer().put(partData.indices);
        offset += meshPart.size;
        modelWrapper.model.meshParts.add(meshPart);
        meshPartsById.put(meshPart.id, new MeshPartEntry(meshPart, partData));
      }
      ((Buffer) mesh.getIndicesBuffer()).position(0);

      // update recomputes the bounds of every mesh part in the model so far, including parts of
      // earlier meshes, and reads the filled, rewound index buffer.
      for (final MeshPart part : modelWrapper.model.meshParts) {
        part.update();
      }

      modelWrapper.model.meshes.add(mesh);
      modelWrapper.model.manageDisposable(mesh);
    }

    // Read materials
    for (final Material2 materialData : materialGroup.materials) {
      final Material material = new Material();
      // The first name becomes the material id that node parts refer to; materials are always
      // applied with format version 1.
      material.id = materialData.names.get(0);
      MaterialApplier.applyMaterial(materialData, surfaceProvider, material, Bundle2.FormatVersion.VERSION_1.getVersion());
      modelWrapper.model.materials.add(material);
      materialsById.put(material.id, material);
    }

    // Read root nodes
    final Iterable<ModelNode> modelNodes = materialGroup.nodes;
    final ObjectMap<NodePart, HashMap<String, Matrix42>> nodePartBones = new ObjectMap<>();
    nodePartBones.clear();

    for (final ModelNode node : modelNodes) {
      final Node node2 = buildNode(node, nodePartBones);
      modelWrapper.model.nodes.add(node2);
    }

    for (ObjectMap.Entry<NodePart, HashMap<String, Matrix42>> e1 : nodePartBones) {
      // Each node part's inverse bind matrices are rebuilt from scratch: bone names are looked up
      // across the whole model, and each given matrix is inverted.
      if (e1.key.invBoneBindTransforms == null) {
        e1.key.invBoneBindTransforms = new ArrayMap<>(Node.class, Matrix4.class);
      } else {
        e1.key.invBoneBindTransforms.clear();
      }
      for (Map.Entry<String, Matrix42> e2 : e1.value.entrySet()) {
        e1.key.invBoneBindTransforms.put(
            modelWrapper.model.getNode(e2.getKey()),
            new Matrix4(e2.getValue().values).inv());
      }
    }

    // Global transforms are computed for all root trees first, because the bone transforms below
    // combine them with the inverse bind matrices.
    for (Node node : modelWrapper.model.nodes) {
      node.calculateTransforms(true);
    }
    for (Node node : modelWrapper.model.nodes) {
      node.calculateBoneTransforms(true);
    }

    // Keep the texture translation of each material's mesh part
    for (Map.Entry<String, String> id_pair : materialIdByMeshPartId.entrySet()) {
      // When several mesh parts share a material, the translation kept is the one from whichever
      // entry HashMap iteration visits last.
      final String material_id = id_pair.getValue();
      final String mesh_id = id_pair.getKey();
      final ModelMesh.MeshPart2 part = meshPartsById.get(mesh_id).partData;
      if (part == null) {
        continue;
      }
      final Vector22 translation = part.textureTranslation;
      if (translation != null) {
        modelWrapper.materialData.put(material_id, translation);
      }
    }

    modelWrapper.computeBounds();

    // Free unused resources
    materialIdByMeshPartId.clear();
    // Emptying the maps lets this loader build the next model without ids left over from this one.
    meshPartsById.clear();
    materialsById.clear();
    return modelWrapper;
  }
}
