/*
 * Reads a model from a big-endian binary stream into a MaterialGroupSpec, in the stream's own
 * order: a count-prefixed run of strings that are read and dropped, one int that sets the spec
 * limits, the section the owner consumes, then vertex buffers with attributes, floats and 16-bit
 * indices, then mesh parts that slice those index arrays, and last a marker-delimited run of scene
 * nodes. parse drives every step in that order, because each one starts where the previous one
 * stopped reading. Index arrays sit in a local list so parts can find their buffer by position,
 * and readCount bounds every count that sizes an array.
 */
package com.talrerel.model.loader.format;

import com.talrerel.assets.error.AssetException;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh.MeshPart2;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;
import com.talrerel.engine.core.assets.loader.spec.VertexAttribute2;
import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.engine.ids.RandomIdGenerator;
import com.talrerel.core.graphics.math.vector.vec4.Quaternion2;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * This class implement a non-standard binary format (I3DB).
 */
public final class BinaryModelParser extends ModelParser<BaseTextureData<Session2>, DataInputStream> {

    /**
     * @param target  data of the model being loaded.
     * @param content DataInputStream with a file in a I3DB file format.
     */
    public BinaryModelParser(MaterialParser owner, BaseTextureData<Session2> target, DataInputStream content) {
        super(owner, target, content);
    }

    @Override
    public final void parse(MaterialGroupSpec spec) {
        try {
            // The header is a count followed by that many UTF strings; each is read only to move
            // the stream past it.
            int count = content.readInt();
            for (int i = 0; i < count; i++) {
                content.readUTF();
            }
        } catch (IOException e) {
            throw new AssetException("Model Parser I3DB", "Error while reading file." + e.getMessage());
        }

        try {
            // Both limits derive from one int by integer division, e.g. 1234 gives 12 and 123; the
            // short casts keep only the low 16 bits of larger results.
            int dimension = content.readInt();
            spec.setLimits(
                    (short) (dimension / 100),
                    (short) (dimension / 10)
            );
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The owner reads its section from the same stream, so the meshes start wherever it stops
        // reading.
        owner.load(spec, content, target);

        // Order matters here: the scene section follows the mesh section in the stream.
        parseMeshes(spec);
        parseScene(spec);
    }

    @Override
    final void parseMeshes(MaterialGroupSpec spec) {
        try {
            // Parse vertices
            int vertexBufferCount = readCount(content, Integer.MAX_VALUE);
            // Index arrays stay out of the meshes, kept by buffer position, so mesh parts can copy
            // slices from them.
            InnerArray<short[]> indexBuffers = new InnerArray<>();
            for (int b = 0; b < vertexBufferCount; ++b) {
                VertexAttribute2[] attributes;
                float[] vertices;

                // Parse attributes
                int attrCount = readCount(content, Integer.MAX_VALUE);
                attributes = new VertexAttribute2[attrCount];

                // Texture units are numbered by order of appearance, not by the code read; e.g.
                // codes 18 then 16 give units 0 then 1.
                int textureCoordinateIndex = 0;
                for (int a = 0; a < attrCount; ++a) {
                    int attr = content.readInt();
                    // A code not listed here leaves attributes[a] null.
                    switch (attr) {
                        case 1:
                            attributes[a] = VertexAttribute2.position();
                            break;
                        case 2:
                            attributes[a] = VertexAttribute2.colorUnpacked();
                            break;
                        case 4:
                            attributes[a] = VertexAttribute2.colorPacked();
                            break;
                        case 8:
                            attributes[a] = VertexAttribute2.normal();
                            break;
                        case 128:
                            attributes[a] = VertexAttribute2.tangent();
                            break;
                        case 256:
                            attributes[a] = VertexAttribute2.binormal();
                            break;
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                            attributes[a] = VertexAttribute2.texCoord(textureCoordinateIndex);
                            textureCoordinateIndex++;
                            break;
                    }
                }

                // Parse vertices
                int vertexCount = readCount(content, Integer.MAX_VALUE / 4);
                vertices = new float[vertexCount];

                byte[] vertexByteBuffer = new byte[vertices.length * 4];
                // ByteBuffer.wrap is big-endian by default, the same byte order DataInputStream
                // uses for the rest of the file.
                FloatBuffer vertexFloatBuffer = ByteBuffer.wrap(vertexByteBuffer).asFloatBuffer();
                content.readFully(vertexByteBuffer, 0, vertexByteBuffer.length);
                vertexFloatBuffer.get(vertices, 0, vertices.length);

                // Parse indices lists
                int indicesListCount = readCount(content, Integer.MAX_VALUE / 2);
                short[] indices = new short[indicesListCount];

                byte[] indexByteBuffer = new byte[indices.length * 2];
                ShortBuffer indexShortBuffer = ByteBuffer.wrap(indexByteBuffer).asShortBuffer();
                content.readFully(indexByteBuffer, 0, indexByteBuffer.length);
                indexShortBuffer.get(indices, 0, indices.length);

                // Create 3D model mesh
                ModelMesh mesh = new ModelMesh();
                // The file carries no mesh id, so each mesh gets a random lower-cased one.
                mesh.id = RandomIdGenerator.generateId().toLowerCase();
                mesh.attributes = attributes;
                mesh.vertices = vertices;
                mesh.parts = new InnerArray<>();
                // Added in step with spec.addMesh below, so an index buffer and its mesh share one
                // position.
                indexBuffers.add(indices);

                spec.addMesh(mesh);
            }

            // Parse triangle mesh sub group
            int triangleMeshGroupCount = content.readInt();
            for (int m = 0; m < triangleMeshGroupCount; ++m) {
                MeshPart2 meshPart = new MeshPart2();
                meshPart.id = content.readUTF();

                int primitiveType = content.readInt();
                MeshPart2.PrimitiveType type;
                // Codes 0 to 6 map to primitive types; any other code throws
                // IllegalStateException, which the IOException handler below does not wrap.
                switch (primitiveType) {
                    case 0:
                        type = MeshPart2.PrimitiveType.POINT;
                        break;
                    case 1:
                        type = MeshPart2.PrimitiveType.LINE;
                        break;
                    case 4:
                        type = MeshPart2.PrimitiveType.TRIANGLE;
                        break;
                    case 3:
                        type = MeshPart2.PrimitiveType.LINE_STRIP;
                        break;
                    case 2:
                        type = MeshPart2.PrimitiveType.LINE_LOOP;
                        break;
                    case 5:
                        type = MeshPart2.PrimitiveType.TRIANGLE_STRIP;
                        break;
                    case 6:
                        type = MeshPart2.PrimitiveType.TRIANGLE_FAN;
                        break;
                    default:
                        throw new IllegalStateException("Unknow Primitive Type :".concat(String.valueOf(primitiveType)));
                }
                meshPart.primitiveType = type;

                int indexOffset = content.readInt();
                int indexCount = content.readInt();

                // Only the int 1 means two UV floats follow; any other value reads nothing more
                // here.
                boolean hasUVRange = content.readInt() == 1;
                if (hasUVRange) {
                    float uvRangeX = content.readFloat();
                    float uvRangeY = content.readFloat();

                    meshPart.textureTranslation = new Vector22(uvRangeX, uvRangeY);
                }

                int vertexBuffIndex = content.readInt();
                // Checked before the index is used on both indexBuffers and spec.meshes.
                if (vertexBuffIndex < 0 || vertexBuffIndex >= vertexBufferCount) {
                    throw new IndexOutOfBoundsException("Mesh part vertex buffer index out of range: " + vertexBuffIndex);
                }
                short[] indices = indexBuffers.get(vertexBuffIndex);
                // Written as offset > length - count so no sum can overflow; e.g. with 10 indices,
                // offset 4 and count 6 pass while count 7 throws.
                if (indexOffset < 0 || indexCount < 0 || indexOffset > indices.length - indexCount) {
                    throw new IndexOutOfBoundsException("Mesh indices length not compatible with current mesh part indices "
                            + "array expectations");
                }
                // Each part holds its own copy of indices from indexOffset up to, not including,
                // indexOffset + indexCount.
                meshPart.indices = Arrays.copyOfRange(indices, indexOffset, indexCount + indexOffset);

                // The part joins the mesh created from the same buffer.
                spec.meshes.get(vertexBuffIndex).parts.add(meshPart);
            }
        } catch (IOException e) {
            throw new AssetException("Model Parser I3DB", "Error while reading file." + e.getMessage());
        }
    }

    @Override
    final void parseScene(MaterialGroupSpec spec) {
        try {
            // Each node record begins with a nonzero byte; a zero byte ends the scene section.
            while (content.readByte() != 0) {
                ModelNode modelNode = new ModelNode();

                modelNode.id = content.readUTF();

                // This counts node parts, each read as a material id followed by a mesh-part id.
                int nodesCount = readCount(content, Integer.MAX_VALUE);
                modelNode.parts = new InnerArray<>();

                for (int j = 0; j < nodesCount; ++j) {
                    ModelNode.NodePart2 nodePart = new ModelNode.NodePart2();

                    nodePart.materialId = content.readUTF();
                    nodePart.meshPartId = content.readUTF();

                    modelNode.parts.add(nodePart);
                }

                // Only the byte 1 means a parent name follows.
                boolean hasParent = content.readByte() == 1;

                if (hasParent) {
                    String parentName = content.readUTF();

                    ModelNode parent = null;
                    Iterable<ModelNode> nodes = spec.nodes;
                    ArrayDeque<Iterable<ModelNode>> pending = new ArrayDeque<>();
                    // Breadth-first search over nodes already placed: scan one level, queue each
                    // nonempty child list, then continue with the next queued list.
                    while (true) {
                        for (ModelNode node : nodes) {
                            if (parentName.equals(node.id)) {
                                parent = node;
                                break;
                            } else if (!node.children.isEmpty()) {
                                pending.add(node.children); //We found node children, queue them to search later.
                            }
                        }
                        // Stop once the parent is found or no more children are left to search.
                        if (parent != null || pending.isEmpty()) break;
                        nodes = pending.poll();
                    }

                    // A parent must appear earlier in the stream; with no match the node is
                    // attached nowhere, yet its transform below is still read so the stream stays
                    // aligned.
                    if (parent != null) {
                        if (parent.children == null) {
                            parent.children = new InnerArray<>();
                        }
                        parent.children.add(modelNode);
                    }
                } else {
                    spec.addNode(modelNode);
                }

                // Ten floats end every record, read after the node is placed: rotation as x, y, z,
                // w, then scale, then translation; the tree already holds this node, so these
                // writes show there.
                float qx = content.readFloat();
                float qy = content.readFloat();
                float qz = content.readFloat();
                float qw = content.readFloat();

                modelNode.rotation = new Quaternion2(qx, qy, qz, qw);

                float sx = content.readFloat();
                float sy = content.readFloat();
                float sz = content.readFloat();

                modelNode.scale = new Vector32(sx, sy, sz);

                float tx = content.readFloat();
                float ty = content.readFloat();
                float tz = content.readFloat();

                modelNode.translation = new Vector32(tx, ty, tz);
            }
        } catch (IOException e) {
            throw new AssetException("Model Parser I3DB", "Error while reading file." + e.getMessage());
        }
    }

    /**
     * Rejects negative counts and counts above max with an IOException, which each caller's
     * handler rethrows as AssetException.
     */
    private static int readCount(DataInputStream in, int max) throws IOException {
        int count = in.readInt();
        if (count < 0 || count > max) {
            throw new IOException("Invalid element count in file: " + count);
        }
        return count;
    }
}
