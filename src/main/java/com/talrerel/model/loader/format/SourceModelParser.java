/*
 * Builds one mesh and one node from the text of an OBJ model. parseMeshes reads every line once,
 * collecting positions, texture coordinates and normals and keeping f and usemtl lines in file
 * order. It then replays those kept lines to build de-duplicated vertices and one index list per
 * part. parseScene reads the mesh and partMaterials that parseMeshes left in the fields, so it
 * must run after it, as parse does. addPart keeps mesh.parts, partIndices and partMaterials
 * aligned by position.
 */
package com.talrerel.model.loader.format;

import com.talrerel.assets.texture.data.ParsedTextureData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh.MeshPart2;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;
import com.talrerel.util.collections.InnerArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Parser of source models in the Wavefront OBJ text format: v, vt and vn lines, polygon faces
 * (split into triangle fans) and usemtl, which starts a part drawn with the named material. The
 * model becomes one mesh under one node.
 */
public final class SourceModelParser extends ModelParser<ParsedTextureData, String> {

  /**
   * Set by parseMeshes and read by addPart and parseScene; null until parseMeshes runs.
   */
  private ModelMesh mesh;
  /** Indices and material name of each part, in the order of the mesh parts. */
  private final List<List<Short>> partIndices = new ArrayList<>();
  /**
   * A null entry marks a part whose faces come before any usemtl line.
   */
  private final List<String> partMaterials = new ArrayList<>();

  public SourceModelParser(MaterialParser owner, ParsedTextureData target, String content) {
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
    List<float[]> positions = new ArrayList<>();
    List<float[]> uvs = new ArrayList<>();
    List<float[]> normals = new ArrayList<>();
    List<String[]> faces = new ArrayList<>();
    // A trailing carriage return from CRLF text is removed by trim; a blank line gives an empty
    // first token and falls to default.
    for (String line : content.split("\n")) {
      String[] tokens = line.trim().split("\\s+");
      switch (tokens[0]) {
        case "v":
          // Exactly count values after the keyword are read: a fourth value on a v line is
          // ignored, and fewer values throw ArrayIndexOutOfBoundsException.
          positions.add(readFloats(tokens, 3));
          break;
        case "vt":
          uvs.add(readFloats(tokens, 2));
          break;
        case "vn":
          normals.add(readFloats(tokens, 3));
          break;
        case "f":
        // usemtl lines stay among the faces so the replay below sees each material change at its
        // place between faces.
        case "usemtl":
          faces.add(tokens);
          break;
        default:
          break;
      }
    }
    // The layout is decided once for the whole file: if any vt line exists, every vertex carries a
    // UV, zero-filled when its reference has none.
    boolean hasUv = !uvs.isEmpty();
    boolean hasNormal = !normals.isEmpty();
    InnerArray<VertexAttribute2> attributes = new InnerArray<>();
    attributes.add(VertexAttribute2.position());
    if (hasNormal) {
      attributes.add(VertexAttribute2.normal());
    }
    if (hasUv) {
      attributes.add(VertexAttribute2.texCoord(0));
    }

    mesh = new ModelMesh();
    mesh.id = "mesh-" + target.name;
    mesh.attributes = attributes.toArray(new VertexAttribute2[attributes.size()]);
    mesh.parts = new InnerArray<>();
    // Each distinct v/vt/vn triple becomes one vertex.
    HashMap<String, Short> vertexIds = new HashMap<>();
    List<Float> vertices = new ArrayList<>();
    // indices stays null until a face follows the start or a usemtl, so a usemtl with no faces
    // creates no part, and repeating a material name still opens a new part.
    List<Short> indices = null;
    String material = null;
    for (String[] tokens : faces) {
      if (tokens[0].equals("usemtl")) {
        material = tokens[1];
        indices = null;
        continue;
      }
      if (indices == null) {
        indices = new ArrayList<>();
        addPart(indices, material);
      }
      short[] polygon = new short[tokens.length - 1];
      for (int i = 1; i < tokens.length; i++) {
        Short id = vertexIds.get(tokens[i]);
        if (id == null) {
          // The -1 limit keeps empty fields, so "3//5" splits into "3", "" and "5", and the empty
          // texture index takes the zero UV.
          String[] refs = tokens[i].split("/", -1);
          addAll(vertices, positions.get(index(refs[0], positions.size())));
          if (hasNormal) {
            addAll(vertices, refs.length > 2 && !refs[2].isEmpty() ? normals.get(index(refs[2], normals.size())) : new float[3]);
          }
          if (hasUv) {
            addAll(vertices, refs.length > 1 && !refs[1].isEmpty() ? uvs.get(index(refs[1], uvs.size())) : new float[2]);
          }
          // The id is the map's size before insertion, so ids run 0, 1, 2… in the same order as
          // the floats appended for each new vertex.
          id = (short) vertexIds.size();
          vertexIds.put(tokens[i], id);
        }
        polygon[i - 1] = id;
      }
      // A fan from the first corner: corners a, b, c, d give triangles (a, b, c) and (a, c, d); a
      // face with fewer than three corners adds none.
      for (int i = 2; i < polygon.length; i++) {
        indices.add(polygon[0]);
        indices.add(polygon[i - 1]);
        indices.add(polygon[i]);
      }
    }
    mesh.vertices = new float[vertices.size()];
    for (int i = 0; i < mesh.vertices.length; i++) {
      mesh.vertices[i] = vertices.get(i);
    }
    // The lists grow throughout the replay and become short arrays only once every face has been
    // read.
    for (int p = 0; p < mesh.parts.size(); p++) {
      List<Short> partList = partIndices.get(p);
      short[] partArray = new short[partList.size()];
      for (int i = 0; i < partArray.length; i++) {
        partArray[i] = partList.get(i);
      }
      mesh.parts.get(p).indices = partArray;
    }
    spec.addMesh(mesh);
  }

  private void addPart(List<Short> indices, String material) {
    MeshPart2 part = new MeshPart2();
    // Part ids follow creation order: "part-0", "part-1" and so on.
    part.id = "part-" + mesh.parts.size();
    part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
    mesh.parts.add(part);
    partIndices.add(indices);
    partMaterials.add(material);
  }

  @Override
  final void parseScene(MaterialGroupSpec spec) {
    ModelNode node = new ModelNode();
    node.id = target.name;
    node.meshId = mesh.id;
    node.parts = new InnerArray<>();
    for (int p = 0; p < mesh.parts.size(); p++) {
      MeshPart2 part = mesh.parts.get(p);
      ModelNode.NodePart2 nodePart = new ModelNode.NodePart2();
      nodePart.meshPartId = part.id;
      // A null material name here comes from faces that precede any usemtl line.
      nodePart.materialId = partMaterials.get(p);
      node.parts.add(nodePart);
    }
    spec.addNode(node);
  }

  /** OBJ indices start at 1; negative ones count back from the last element read. */
  private static int index(String ref, int count) {
    // Counts are the sizes after the whole file was read: with 10 positions, "1" gives 0, "10"
    // gives 9 and "-1" also gives 9.
    int index = Integer.parseInt(ref);
    return index < 0 ? count + index : index - 1;
  }

  private static float[] readFloats(String[] tokens, int count) {
    float[] values = new float[count];
    for (int i = 0; i < count; i++) {
      // tokens[0] is the keyword, so values start at tokens[1].
      values[i] = Float.parseFloat(tokens[i + 1]);
    }
    return values;
  }

  private static void addAll(List<Float> target, float[] values) {
    for (float value : values) {
      target.add(value);
    }
  }
}
