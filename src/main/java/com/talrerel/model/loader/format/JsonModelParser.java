/*
 * Builds a MaterialGroupSpec from a JSON model description whose geometry lives in binary buffers
 * held by the target. parse lets the owner load materials, then turns the "root" object into a
 * node tree, recursing through Node3D children and handing Model3D nodes to the subclass's
 * loadContent. The helpers serve that subclass: they decode little-endian index and float slices
 * from a ByteArrayInputStream, grow vertex arrays, create mesh parts with unique ids and link them
 * to nodes by material and mesh-part id, find UV offsets, apply material flags, and split each
 * node's 4x4 matrix into scale, translation and rotation.
 */
package com.talrerel.model.loader.format;

import com.badlogic.gdx.utils.JsonValue;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
import com.talrerel.engine.core.assets.loader.spec.Attribute2;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh.MeshPart2;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.ModelNode.NodePart2;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.math.Matrix42;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public abstract class JsonModelParser<P extends CubemapData> extends ModelParser<P, JsonValue> {

    /**
     * @param target  data of the model being loaded, holding its binary buffers.
     * @param content JsonValue of the model file in a JSON text file format.
     */
    public JsonModelParser(MaterialParser owner, P target, JsonValue content) {
        super(owner, target, content);
    }

    @Override
    public void parse(MaterialGroupSpec spec) {
        owner.load(spec, content, target);
        parseScene(spec);

        // Runs after loading, so it overrides any first limit set earlier while keeping the
        // second.
        spec.setLimits((short) 255, spec.limits[1]);
    }

    @Override
    void parseScene(MaterialGroupSpec spec) {
        JsonValue rootJson = content.get("root");
        if (rootJson != null) {
            ModelNode rootNode = parseNode(rootJson, spec);
            // Only the root receives this extra -90 turn about X, combined into the rotation
            // readTransform gave it.
            rootNode.rotation.multiplyBy(new Quaternion2(Vector32.UNIT_X, -90f));
            spec.addNode(rootNode);
        }
    }

    /**
     * Builds nodes depth-first; a type other than Node3D and Model3D gets only its transform.
     */
    ModelNode parseNode(JsonValue json, MaterialGroupSpec spec) {
        ModelNode modelNode = new ModelNode();
        readTransform(modelNode, json);
        String nodeType = json.getString("type");
        switch (nodeType) {
            case "Node3D":
                JsonValue children = json.get("children");
                if (children != null) {
                    // Sized from the JSON array and filled in array order.
                    modelNode.children = new InnerArray<>(children.size);
                    for (int i = 0; i < children.size; i++) {
                        modelNode.children.add(parseNode(children.get(i), spec));
                    }
                }
                // Group nodes carry no parts of their own.
                modelNode.parts = new InnerArray<>();
                break;
            case "Model3D":
                // The subclass fills Model3D nodes; any children listed on them are not read here.
                loadContent(spec, json, modelNode);
                break;
        }
        return modelNode;
    }

    /**
     * Counts every existing part id that contains defaultName as a substring, not only equal ids,
     * and appends the count; e.g. with parts body and body-1, body becomes body-2, while with no
     * match it is returned unchanged.
     */
    private static String makeUniqueName(String defaultName, MaterialGroupSpec spec) {
        int duplicateNamesCount = 0;
        for (ModelMesh mesh : spec.meshes) {
            Iterator<MeshPart2> parts = mesh.parts.newIterator();
            while (parts.hasNext()) {
                if (parts.next().id.contains(defaultName)) duplicateNamesCount++;
            }
        }
        return duplicateNamesCount > 0 ? defaultName + "-" + duplicateNamesCount : defaultName;
    }

    /**
     * Exact-match check over the given mesh and then every mesh in spec, so a mesh not yet added
     * to spec is covered too.
     */
    private static boolean isPartIdUsed(String id, ModelMesh mesh, MaterialGroupSpec spec) {
        Iterator<MeshPart2> own = mesh.parts.newIterator();
        while (own.hasNext()) {
            if (id.equals(own.next().id)) return true;
        }
        for (ModelMesh other : spec.meshes) {
            Iterator<MeshPart2> parts = other.parts.newIterator();
            while (parts.hasNext()) {
                if (id.equals(parts.next().id)) return true;
            }
        }
        return false;
    }

    protected abstract void loadContent(MaterialGroupSpec spec, JsonValue element, ModelNode node);

    /**
     * Replaces the parts of both mesh and node with one triangle part indexed 0, 1, 2 and so on,
     * one index per primitivesPerTri floats; e.g. 18 floats with primitivesPerTri 3 give indices 0
     * to 5. mesh.vertices must be set first and primitivesPerTri nonzero.
     */
    static void addSequentialPart(ModelMesh mesh, ModelNode node, String partId, String meshPartId,
                                  MaterialGroupSpec spec, int primitivesPerTri) {
        mesh.parts = new InnerArray<>();
        MeshPart2 part = new MeshPart2();
        part.id = makeUniqueName(meshPartId, spec);
        part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
        part.indices = new short[mesh.vertices.length / primitivesPerTri];
        for (short i = 0; i < (mesh.vertices.length / primitivesPerTri) && i < Short.MAX_VALUE; i++) {
            part.indices[i] = i;
        }
        mesh.parts.add(part);

        node.parts = new InnerArray<>();
        NodePart2 nodePart = new NodePart2();
        nodePart.materialId = partId;
        nodePart.meshPartId = part.id;
        node.parts.add(nodePart);
    }

    /**
     * readFloats scales INCH by 25.4 and METER by 1000 and leaves MILIMETER values as read.
     */
    public enum LengthUnit {
        MILIMETER,
        METER,
        INCH
    }

    /**
     * Unlike addSequentialPart, this appends to the existing parts of mesh and node, so both must
     * already be non-null.
     */
    final void loadIndexedPart(ModelMesh mesh, ModelNode node, JsonValue json, String partId, String meshPartId,
                               MaterialGroupSpec spec) {
        MeshPart2 part = new MeshPart2();
        part.id = makeUniqueName(meshPartId, spec);
        // The substring count can land on a taken id, e.g. with only a-1 present the base a
        // becomes a-1, so suffixes -1, -2 and on are tried on the base until no exact match
        // remains, here giving a-2.
        for (int n = 1; isPartIdUsed(part.id, mesh, spec); n++) {
            part.id = meshPartId + "-" + n;
        }

        // Every type other than the strip and fan names becomes TRIANGLE.
        String type = json.getString("type");
        switch (type) {
            case "triangleStrip":
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                break;
            case "triangleFan":
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE_FAN;
                break;
            default:
                part.primitiveType = MeshPart2.PrimitiveType.TRIANGLE;
                break;
        }

        int offset = json.getInt("offset");
        int size = json.getInt("size");
        try {
            // Index bytes come from target.faces[target.height], the same buffer
            // readFloatAttribute reads.
            part.indices = readShorts(target.faces[target.height], offset, size, json);
        } catch (IOException exc) {
            exc.printStackTrace();
        }
        mesh.parts.add(part);

        NodePart2 nodePart = new NodePart2();
        nodePart.materialId = partId;
        nodePart.meshPartId = part.id;
        node.parts.add(nodePart);
    }

    /**
     * reset rewinds to the stream's mark before skipping, so each call reads from offset whatever
     * earlier reads did, and close has no effect on a ByteArrayInputStream, so the shared stream
     * stays usable. Only a read returning -1 throws; a shorter read leaves the rest of byteBuffer
     * zero.
     */
    static short[] readShorts(ByteArrayInputStream stream, int offset, int size, JsonValue json) throws IOException {
        short[] parsedShortBuffer;
        byte[] byteBuffer = new byte[size];

        //Read the data into byteBuffer
        stream.reset();
        stream.skip(offset);
        int length = stream.read(byteBuffer, 0, size);
        if (length == -1) throw new IOException("file is too short");
        stream.close();

        // Two-byte indices are used when format is the string UNSIGNED_SHORT or the number 16;
        // otherwise each byte is one index.
        if ("UNSIGNED_SHORT".equals(json.getString("format")) || json.getInt("format", -1) == 16) {
            /*We read this stream two by two. The first byte is the least significant one. So
             * integer = MSB LSB. void int or byte with int, introduce signed bits into the final
             * integer stored. Going back to char and then to int removes those.
             */
            parsedShortBuffer = new short[size / 2];
            for (int i = 0; i < parsedShortBuffer.length; i++) {
                // Little-endian pair, e.g. bytes 0x34, 0x12 give 0x1234; the short cast drops the
                // high bits a sign-extended char adds, so 0x01, 0x80 give 0x8001, stored as the
                // short -32767.
                parsedShortBuffer[i] = (short) (
                        ((char) byteBuffer[i * 2] & 0xFF) |
                        ((char) byteBuffer[i * 2 + 1] << 8)
                );
            }
        } else {
            parsedShortBuffer = new short[size];
            for (short i = 0; i < parsedShortBuffer.length; i++) {
                // Masking keeps the byte unsigned, e.g. 0xFF gives 255.
                parsedShortBuffer[i] = (short) (byteBuffer[i] & 0xFF);
            }
        }

        return parsedShortBuffer;
    }

    /**
     * @param negateIndex Parse the value in the attribute in <code>negateIndex</code> position and
     *                    change their sign. A negative value disables this.
     * @param flipIndex   Parse the value in the attribute in <code>flipIndex</code> position. The
     *                    value will be change from v to 1 - v. A negative value disables this.
     */
    final float[] readFloatAttribute(JsonValue attribute, Integer negateIndex, Integer flipIndex, Integer stride) {
        int length = attribute.getInt("size");
        int offset = attribute.getInt("offset");

        try {
            return readFloats(target.faces[target.height], offset, length,
                    negateIndex, flipIndex, stride, null);
        } catch (IOException exc) {
            exc.printStackTrace();
            return null;
        }
    }

    /**
     * Reads bytes as readShorts does, then decodes length / 4 little-endian floats; bytes beyond a
     * multiple of 4 are ignored. stride must be positive, as it is used as a divisor.
     */
    static float[] readFloats(ByteArrayInputStream attributes, int offset, int length,
                              int negateIndex, int flipIndex, int stride,
                              LengthUnit lengthUnit) throws IOException {
        byte[] buffer = new byte[length];
        attributes.reset();
        attributes.skip(offset);
        int readed = attributes.read(buffer, 0, length);
        if (readed == -1) throw new IOException("file is too short");
        attributes.close();
        float[] floats = new float[length / 4];

        /*We read this stream four by four. The first byte is the least significant one. So
         * integer = BSB, MSB LSB. void int or byte with int, introduce signed bits into the final
         * integer stored. Going back to char and then to int removes those.
         */


        int group = 0;
        // group counts completed strides, so i - group * stride is the float's position within its
        // vertex.
        for (int i = 0; i < floats.length; ) {
            floats[i] = Float.intBitsToFloat(
                    ((int) buffer[i * 4] & 0xFF) |
                    (((int) buffer[i * 4 + 1] & 0xFF) << 8) |
                    (((int) buffer[i * 4 + 2] & 0xFF) << 16) |
                    (((int) buffer[i * 4 + 3] & 0xFF) << 24)
            );

            //Sign
            if (negateIndex >= 0 && i - (group * stride) == negateIndex + 1) {
                floats[i] = -floats[i];
            }

            //Flip
            if (flipIndex >= 0 && i - (group * stride) == flipIndex + 1) {
                floats[i] = 1 - floats[i];
            }

            //Length
            if (lengthUnit != null) {
                switch (lengthUnit) {
                    case INCH:
                        floats[i] = 25.4f * floats[i];
                        break;
                    case METER:
                        floats[i] = 1000 * floats[i];
                        break;
                }
            }

            // The loop's increment happens here; group advances each time i reaches a multiple of
            // stride.
            if (++i % stride == 0) {
                group++;
            }
        }

        return floats;
    }

    /**
     * Replaces mesh.vertices with a longer array, old values first and new ones after; e.g. 6 old
     * and 3 new floats give 9 with the new ones at 6 to 8.
     */
    static void appendVertices(float[] vertices, ModelMesh mesh) {
        int oldSize = mesh.vertices.length;
        float[] newArray = new float[oldSize + vertices.length];
        int copied = Math.min(oldSize, newArray.length);

        System.arraycopy(mesh.vertices, 0, newArray, 0, copied);
        mesh.vertices = newArray;

        System.arraycopy(vertices, 0, mesh.vertices, oldSize, vertices.length);
    }

    /**
     * Replaces mesh.attributes from flags and returns float offsets of unit-0 and other-unit
     * texture coordinates plus floats per vertex. position0 counts every attribute except unit-0
     * coordinates and position1 every one except other-unit ones, so each offset is the size of
     * what precedes that set; e.g. position 3, normal 3, uv0 2, uv1 2 give uv0Index 6, uv1Index 8
     * and numComponent 10. A missing set stays -1.
     */
    static HashMap<String, Integer> computeAttributeIndices(int flags, ModelMesh mesh) {
        mesh.attributes = MeshNodeParser.VertexAttributeFactory.vertexAttributes(flags);

        int position0 = 0;
        int position1 = 0;
        int uv0Index = -1;
        int uv1Index = -1;
        int stride = 0;

        for (VertexAttribute2 attr : mesh.attributes) {
            // 16: texture coordinates
            if (attr.usage == 16) {
                if (attr.unit == 0) {
                    uv0Index = position0;
                    position1 += attr.numComponents;
                } else {
                    uv1Index = position1;
                    position0 += attr.numComponents;
                }
            } else {
                position0 += attr.numComponents;
                position1 += attr.numComponents;
            }
            stride += attr.numComponents;
        }

        HashMap<String, Integer> indices = new HashMap<>();
        indices.put("uv0Index", uv0Index);
        indices.put("uv1Index", uv1Index);
        indices.put("numComponent", stride);

        return indices;
    }

    /**
     * Does nothing when no material has id as its first name; doubleSided defaults to false when
     * root lacks the key. indices must hold uv1Index, as computeAttributeIndices provides.
     */
    static void applyMaterialSettings(String id, MaterialGroupSpec spec, HashMap<String, Integer> indices,
                                      JsonValue root) {

        Material2 material = findMaterial(id, spec);
        if (material == null) return;

        material.doubleSided = root.getBoolean("doubleSided", false);

        if (indices.get("uv1Index") < 0) {
            // No UV1 information: reset the ambient attribute value.
            AmbientAttribute ambient = findAmbientAttribute(material);
            if (ambient != null) {
                ambient.value = 0;
            }
        }
    }

    private static Material2 findMaterial(String id, MaterialGroupSpec spec) {
        for (Material2 material : spec.materials) {
            // names must be non-empty for every material scanned; the first match wins.
            if (material.names.get(0).equals(id)) {
                return material;
            }
        }
        return null;
    }

    /**
     * Returns the first entry in textures with ambient usage, cast to AmbientAttribute; null
     * textures or no match give null.
     */
    private static AmbientAttribute findAmbientAttribute(Material2 material) {
        if (material.textures != null) {
            Iterator<Attribute2> attributes = material.textures.newIterator();
            while (attributes.hasNext()) {
                Attribute2 attribute = attributes.next();
                if (attribute.usage == Attribute2.AttributeUsage.USAGE_AMBIENT) {
                    return (AmbientAttribute) attribute;
                }
            }
        }
        return null;
    }

    /**
     * Copies the 16 JSON values in order; a null json leaves the matrix as newly constructed.
     */
    private static Matrix42 readMatrix(JsonValue json) {
        Matrix42 matrix42 = new Matrix42();
        if (json != null) {
            matrix42.set(new float[]{
                    json.getFloat(0), json.getFloat(1), json.getFloat(2), json.getFloat(3),
                    json.getFloat(4), json.getFloat(5), json.getFloat(6), json.getFloat(7),
                    json.getFloat(8), json.getFloat(9), json.getFloat(10), json.getFloat(11),
                    json.getFloat(12), json.getFloat(13), json.getFloat(14), json.getFloat(15)
            });
        }
        return matrix42;
    }

    /**
     * Scale and translation come straight from the matrix, then mirrored axes are undone before
     * the rotation is extracted.
     */
    static void readTransform(ModelNode node, JsonValue json) {
        Matrix42 matrix42 = readMatrix(json.get("matrix"));

        node.scale = new Vector32(
                matrix42.getScaleX(),
                matrix42.getScaleY(),
                matrix42.getScaleZ()
        );

        node.translation = matrix42.getTranslation(new Vector32());

        // Skipped when the determinant is above 0.999; otherwise each basis column whose own axis
        // component lies within 0.001 of the negated unit component has that scale and diagonal
        // entry negated, so setFromMatrix sees an unmirrored axis. For a matrix mirroring only X,
        // column 0 points the other way, scale.x turns negative and values[0] flips back.
        if (matrix42.determinant() <= 0.999f) {
            Vector32 xVector = matrix42.getColumn(0, new Vector32());

            if (xVector.x > -Vector32.UNIT_X.x - 0.001f && xVector.x < -Vector32.UNIT_X.x + 0.001f) {
                node.scale.x = -node.scale.x;
                matrix42.values[0] = -matrix42.values[0];
            }

            Vector32 yVector = matrix42.getColumn(1, new Vector32());

            if (yVector.y > -Vector32.UNIT_Y.y - 0.001f && yVector.y < -Vector32.UNIT_Y.y + 0.001f) {
                node.scale.y = -node.scale.y;
                matrix42.values[5] = -matrix42.values[5];
            }

            Vector32 zVector = matrix42.getColumn(2, new Vector32());

            if (zVector.z > -Vector32.UNIT_Z.z - 0.001f && zVector.z < -Vector32.UNIT_Z.z + 0.001f) {
                node.scale.z = -node.scale.z;
                matrix42.values[10] = -matrix42.values[10];
            }
        }

        node.rotation = new Quaternion2().setFromMatrix(matrix42);
    }

}
