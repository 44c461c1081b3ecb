/*
 * Tests the model loaders by building small models in code and checking the specs they return. The
 * versioned JSON loader gets three layouts here: version 1, version 0 and version 2 with a header,
 * its binary data coming from one in-memory stream named "model.bin". The binary loader gets an
 * I3DB byte stream written here field by field, once whole, once split in two pieces and once
 * pointing at a vertex buffer that does not exist. The G3DJ loader, the OBJ source loader and
 * TextureJsonParser are checked for materials, meshes, nodes and how they accept or reject version
 * numbers.
 */
package com.talrerel.assets.texture.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.assets.texture.data.ByteTextureData;
import com.talrerel.assets.texture.data.CompressedTextureData;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.assets.texture.data.ParsedTextureData;
import com.talrerel.c.a.g.b.materialparser.MaterialParser;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.core.assets.loader.spec.AmbientAttribute;
import com.talrerel.engine.core.assets.loader.spec.Attribute2.AttributeUsage;
import com.talrerel.engine.core.assets.loader.spec.Material2;
import com.talrerel.engine.core.assets.loader.spec.MaterialGroupSpec;
import com.talrerel.engine.core.assets.loader.spec.ModelMesh;
import com.talrerel.engine.core.assets.loader.spec.ModelNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import org.junit.Test;

/** Reads a small furniture model in each format the texture loaders take. */
public class ModelLoadingTest {
    /**
     * Tolerance for every float comparison, so values that pass through scaling or parsing need
     * not match bit for bit.
     */
    private static final float E = 1e-4f;

    /** Little-endian binary: the floats, then the shorts. */
    private static byte[] binary(float[] floats, short[] shorts) {
        // Each float takes 4 bytes and each short 2, in little-endian order. For example, 15
        // floats and 3 shorts give 66 bytes, with the shorts starting at byte 60, which is the
        // index offset the version-one test declares.
        ByteBuffer buffer = ByteBuffer.allocate(floats.length * 4 + shorts.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : floats) buffer.putFloat(f);
        for (short s : shorts) buffer.putShort(s);
        return buffer.array();
    }

    /**
     * Wraps the bytes as the only face stream and maps the name "model.bin" to index 0; the
     * version-2 JSON names this file in its "binaries" list.
     */
    private static CubemapData singleBinary(byte[] bytes) {
        CubemapData data = new CubemapData();
        data.faces = new ByteArrayInputStream[]{new ByteArrayInputStream(bytes)};
        data.faceIndices = new HashMap<>();
        data.faceIndices.put("model.bin", 0);
        return data;
    }

    /**
     * Applies the node's rotation to a vector, so a test can check which way the loader turned the
     * model's up axis.
     */
    private static Vector32 rotated(ModelNode node, Vector32 v) {
        return v.copy().rotate(node.rotation);
    }

    private static void assertVector(float x, float y, float z, Vector32 v) {
        assertEquals(x, v.x, E);
        assertEquals(y, v.y, E);
        assertEquals(z, v.z, E);
    }

    @Test
    public void versionOneJsonReadsMeshNodesAndIndexedMaterials() {
        // Position and one UV set: the V of UV0 is stored negated and read back as is.
        float[] vertices = {0, 0, 0, 0.25f, -0.5f, 10, 0, 0, 1, -1, 0, 10, 0, 0, 0};
        // 15 floats are three vertices of 5 floats each (position plus one UV), so the vertex
        // buffer is 60 bytes and the three indices fill the 6 bytes after it.
        CubemapData data = singleBinary(binary(vertices, new short[]{0, 1, 2}));
        String json = "{\"version\":1,"
                + "\"materials\":[{\"type\":\"lambert\",\"diffuseColor\":[1,0,0],\"opacity\":0.5,\"transparent\":true}],"
                + "\"root\":{\"type\":\"Node3D\",\"children\":[{\"type\":\"Model3D\",\"name\":\"leg\",\"geometry\":0,\"material\":0}]},"
                + "\"geometries\":[{\"vertexBuffer\":0,\"indexBuffers\":[0],\"doubleSided\":true}],"
                + "\"vertexBuffers\":[{\"format\":5,\"offset\":0,\"size\":60}],"
                + "\"indexBuffers\":[{\"type\":\"triangles\",\"offset\":60,\"size\":6,\"format\":\"UNSIGNED_SHORT\"}]}";

        MaterialGroupSpec spec = new VersionedJsonTextureLoader(new JsonReader(), null).load("table", json, data);

        ModelMesh mesh = spec.meshes.get(0);
        assertEquals("mesh-0", mesh.id);
        assertEquals(2, mesh.attributes.length);
        // Only the V entries differ from the input: -0.5 becomes 0.5 and -1 becomes 1. Positions
        // and U are unchanged.
        assertArrayEquals(new float[]{0, 0, 0, 0.25f, 0.5f, 10, 0, 0, 1, 1, 0, 10, 0, 0, 0}, mesh.vertices, E);
        assertArrayEquals(new short[]{0, 1, 2}, mesh.parts.get(0).indices);
        assertEquals(ModelMesh.MeshPart2.PrimitiveType.TRIANGLE, mesh.parts.get(0).primitiveType);

        Material2 material = spec.materials.get(0);
        assertEquals("material-0", material.names.get(0));
        assertEquals(Material2.MaterialType.LAMBERT, material.type);
        assertEquals(1, material.diffuseColor.red, E);
        assertEquals(0, material.diffuseColor.green, E);
        // The alpha of the diffuse colour stays 1; the material's 0.5 opacity is kept in opacity
        // instead.
        assertEquals(1, material.diffuseColor.alpha, E);
        assertEquals(0.5f, material.opacity, E);
        assertTrue(material.doubleSided);

        ModelNode root = spec.nodes.get(0);
        ModelNode leg = root.children.get(0);
        assertEquals("leg", leg.id);
        assertEquals("mesh-0", leg.meshId);
        assertEquals("material-0", leg.parts.get(0).materialId);
        // The node's part points at the mesh part through its id, so that id must match the one
        // the mesh part was given.
        assertEquals(mesh.parts.get(0).id, leg.parts.get(0).meshPartId);
        // The file is Z-up: the root turns Z onto Y.
        assertVector(0, 1, 0, rotated(root, new Vector32(0, 0, 1)));
        assertEquals(255, spec.limits[0]);
    }

    @Test
    public void jsonWithoutHeaderReadsGeometryNodesAndUuidMaterials() {
        float[] vertices = {0, 0, 0, 1, 0, 0, 0, 1, 0};
        byte[] texture = {1, 2, 3, 4};
        // 9 floats give 36 bytes of vertex data with no indices. The four texture bytes are
        // appended after them, so they begin at byte 36, the offset the texture entry declares.
        byte[] bin = binary(vertices, new short[0]);
        byte[] all = new byte[bin.length + texture.length];
        System.arraycopy(bin, 0, all, 0, bin.length);
        System.arraycopy(texture, 0, all, bin.length, texture.length);
        CubemapData data = singleBinary(all);
        String json = "{\"version\":0,"
                + "\"materials\":[{\"uuid\":\"m-1\",\"diffuseColor\":[0.2,0.2,0.2],\"specularColor\":[1,1,1],"
                + "\"diffuseMap\":\"t-1\",\"lightMap\":\"t-1\"}],"
                + "\"textures\":{\"t-1\":{\"uuid\":\"t-1\",\"offset\":36,\"size\":4,\"format\":\"png\"}},"
                + "\"root\":{\"type\":\"Model3D\",\"uuid\":\"n-1\",\"geometry\":\"g-1\",\"material\":\"m-1\"},"
                + "\"geometries\":{\"g-1\":{\"vertexBuffer\":\"vb-1\"}},"
                + "\"vertexBuffers\":{\"vb-1\":{\"format\":16,\"offset\":0,\"size\":36}}}";

        MaterialGroupSpec spec = new VersionedJsonTextureLoader(new JsonReader(), null).load("shelf", json, data);

        Material2 material = spec.materials.get(0);
        assertEquals("m-1", material.names.get(0));
        // Specular is halved; a diffuse map turns the diffuse colour white.
        assertEquals(0.5f, material.specularColor.red, E);
        assertEquals(1, material.diffuseColor.red, E);
        AmbientAttribute diffuse = (AmbientAttribute) material.textures.get(0);
        assertEquals(AttributeUsage.USAGE_DIFFUSE, diffuse.usage);
        // The path joins the texture id to its offset and length in the shared binary, and the
        // texture reads from the same face stream the vertices came from.
        assertEquals("t-1__offset:36;length:4", diffuse.path);
        assertSame(data.faces[0], diffuse.data);
        // Without a second UV set the light map is switched off.
        AmbientAttribute light = (AmbientAttribute) material.textures.get(1);
        assertEquals(AttributeUsage.USAGE_AMBIENT, light.usage);
        assertEquals(1, light.uvIndex);
        assertEquals(0, light.value, E);

        ModelNode node = spec.nodes.get(0);
        assertEquals("n-1", node.id);
        assertEquals("g-1", node.meshId);
        assertEquals("m-1", node.parts.get(0).materialId);
        // Without index buffers the part draws the vertices in order.
        assertArrayEquals(new short[]{0, 1, 2}, spec.meshes.get(0).parts.get(0).indices);
    }

    @Test
    public void threeDxJsonReadsNodesInMillimetresAndPhongMaterials() {
        float[] vertices = {0, 0, 0, 1, 0, 0, 0, 0, 1};
        CubemapData data = singleBinary(binary(vertices, new short[]{2, 1, 0}));
        // Sixteen matrix values whose last four are 1, 2, 3, 1, so the node is moved by (1, 2, 3)
        // in the file's units.
        String identityMovedBy123 = "[1,0,0,0, 0,1,0,0, 0,0,1,0, 1,2,3,1]";
        String json = "{\"version\":2,\"header\":{\"version\":1,\"unit\":\"m\",\"upAxis\":\"Z\"},"
                + "\"binaries\":[{\"uri\":\"model.bin\"}],"
                + "\"materials\":[{\"name\":\"wood\",\"type\":\"Phong\",\"color\":[0.5,0.4,0.3],\"shininess\":255}],"
                + "\"root\":0,"
                + "\"nodes\":[{\"type\":\"Node3D\",\"name\":\"cabinet\",\"matrix\":" + identityMovedBy123 + ",\"children\":[1]},"
                + "{\"type\":\"Mesh3D\",\"name\":\"board\",\"geometries\":[0],\"material\":0}],"
                + "\"geometries\":[{\"vertexLayout\":0,\"vertexBuffers\":[0],\"indexBuffer\":1,"
                + "\"drawingGroups\":[{\"mode\":\"TRIANGLES\",\"start\":0,\"count\":3}]}],"
                + "\"vertexLayouts\":[[[{\"attribute\":\"POSITION\"}]]],"
                + "\"buffers\":[{\"binary\":0,\"byteOffset\":0,\"byteLength\":36},"
                + "{\"binary\":0,\"byteOffset\":36,\"byteLength\":6,\"format\":\"UNSIGNED_SHORT\"}]}";

        // The header gives metres and Z up, so positions and translations are scaled by 1000 and
        // the model is turned.
        MaterialGroupSpec spec = new VersionedJsonTextureLoader(new JsonReader(), null).load("cabinet", json, data);

        // The version kept in the spec is the header's version (1), not the top-level "version" of
        // 2.
        assertEquals(1, spec.version[0]);
        Material2 material = spec.materials.get(0);
        assertEquals("wood-0", material.names.get(0));
        assertEquals(Material2.MaterialType.PHONG, material.type);
        assertEquals(0.4f, material.diffuseColor.green, E);
        // A shininess of 255 in the file is read back as 1.
        assertEquals(1, material.shininess, E);

        ModelMesh mesh = spec.meshes.get(0);
        // Metres become millimetres.
        assertArrayEquals(new float[]{0, 0, 0, 1000, 0, 0, 0, 0, 1000}, mesh.vertices, E);
        assertArrayEquals(new short[]{2, 1, 0}, mesh.parts.get(0).indices);

        ModelNode root = spec.nodes.get(0);
        // Only one top-level node comes back, and the board's mesh and material are expected on it
        // directly rather than on a child.
        assertEquals(1, spec.nodes.size());
        // The (1, 2, 3) translation, scaled from metres by 1000.
        assertVector(1000, 2000, 3000, root.translation);
        assertEquals("board", root.meshId);
        assertEquals("wood-0", root.parts.get(0).materialId);
        // The mesh part id is built from the material name and two indices, here wood-0/0/0.
        assertEquals("wood-0/0/0", root.parts.get(0).meshPartId);
        assertVector(0, 1, 0, rotated(root, new Vector32(0, 0, 1)));
    }

    @Test
    public void threeDxWithoutHeaderSkipsChildrenThatAreNotMeshes() {
        float[] vertices = {0, 0, 0, 1, 0, 0, 0, 0, 1};
        CubemapData data = singleBinary(binary(vertices, new short[]{2, 1, 0}));
        // Same model as the previous test but with no header, and with a third node of type
        // Camera3D under the root.
        String json = "{\"version\":2,\"binaries\":[{\"uri\":\"model.bin\"}],"
                + "\"materials\":[{\"name\":\"wood\",\"type\":\"Phong\",\"color\":[0.5,0.4,0.3],\"shininess\":255}],"
                + "\"root\":0,"
                + "\"nodes\":[{\"type\":\"Node3D\",\"name\":\"cabinet\",\"children\":[1,2]},"
                + "{\"type\":\"Mesh3D\",\"name\":\"board\",\"geometries\":[0],\"material\":0},"
                + "{\"type\":\"Camera3D\",\"name\":\"view\"}],"
                + "\"geometries\":[{\"vertexLayout\":0,\"vertexBuffers\":[0],\"indexBuffer\":1,"
                + "\"drawingGroups\":[{\"mode\":\"TRIANGLES\",\"start\":0,\"count\":3}]}],"
                + "\"vertexLayouts\":[[[{\"attribute\":\"POSITION\"}]]],"
                + "\"buffers\":[{\"binary\":0,\"byteOffset\":0,\"byteLength\":36},"
                + "{\"binary\":0,\"byteOffset\":36,\"byteLength\":6,\"format\":\"UNSIGNED_SHORT\"}]}";

        MaterialGroupSpec spec = new VersionedJsonTextureLoader(new JsonReader(), null).load("cabinet", json, data);

        // Without a header the file is in millimetres with Z up.
        assertArrayEquals(vertices, spec.meshes.get(0).vertices, E);
        ModelNode root = spec.nodes.get(0);
        // Only the mesh child is kept; the Camera3D node is left out.
        assertEquals(1, root.children.size());
        assertEquals("board", root.children.get(0).meshId);
        assertVector(0, 1, 0, rotated(root, new Vector32(0, 0, 1)));
    }

    @Test
    public void threeDxDrawingGroupsSharingAMaterialKeepTheirOwnMeshParts() {
        float[] vertices = {0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 1};
        // Four vertices take 48 bytes; the six indices start at byte 48 and take 12 bytes. Two
        // drawing groups use the same material, one at start 0 and one at start 3, three indices
        // each.
        CubemapData data = singleBinary(binary(vertices, new short[]{0, 1, 2, 1, 3, 2}));
        String json = "{\"version\":2,\"binaries\":[{\"uri\":\"model.bin\"}],"
                + "\"materials\":[{\"name\":\"wood\",\"type\":\"Phong\",\"color\":[0.5,0.4,0.3]}],"
                + "\"root\":0,"
                + "\"nodes\":[{\"type\":\"Node3D\",\"name\":\"cabinet\",\"children\":[1]},"
                + "{\"type\":\"Mesh3D\",\"name\":\"board\",\"geometries\":[0]}],"
                + "\"geometries\":[{\"vertexLayout\":0,\"vertexBuffers\":[0],\"indexBuffer\":1,"
                + "\"drawingGroups\":[{\"start\":0,\"count\":3,\"material\":0},{\"start\":3,\"count\":3,\"material\":0}]}],"
                + "\"vertexLayouts\":[[[{\"attribute\":\"POSITION\"}]]],"
                + "\"buffers\":[{\"binary\":0,\"byteOffset\":0,\"byteLength\":48},"
                + "{\"binary\":0,\"byteOffset\":48,\"byteLength\":12,\"format\":\"UNSIGNED_SHORT\"}]}";

        MaterialGroupSpec spec = new VersionedJsonTextureLoader(new JsonReader(), null).load("cabinet", json, data);

        ModelNode board = spec.nodes.get(0);
        // Indices expected for each group: the first three and the last three of the index list.
        short[][] groups = {{0, 1, 2}, {1, 3, 2}};
        for (int k = 0; k < 2; k++) {
            assertEquals("wood-0", board.parts.get(k).materialId);
            // The model is built with mesh parts looked up by id, the last of an id winning.
            ModelMesh.MeshPart2 drawn = null;
            for (ModelMesh.MeshPart2 part : spec.meshes.get(0).parts) {
                // The loop has no break, so the last part with a matching id wins, just as the
                // model lookup does. If both groups shared one id, both would show {1, 3, 2}.
                if (part.id.equals(board.parts.get(k).meshPartId)) drawn = part;
            }
            assertArrayEquals(groups[k], drawn.indices);
        }
    }

    /** I3DB: header, one material (with its texture when textured), one mesh with a part, a root node and a child node. */
    public static byte[] i3db(int vertexBufferOfPart, boolean textured) throws IOException {
        // Written with DataOutputStream, so ints and floats are big-endian and each string is a
        // two-byte length followed by its bytes. The binary loader has to read fields in exactly
        // this order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Header: an int, the model name, and another int.
        out.writeInt(1);
        out.writeUTF("chair");
        out.writeInt(4500);
        // materials
        out.writeInt(1);
        out.writeUTF("oak");
        out.writeUTF("phong");
        // Ten floats of material values; the ninth (0.3) comes back as the shininess in
        // binaryLoaderReadsI3db.
        for (float f : new float[]{0.6f, 0.5f, 0.4f, 1, 0.1f, 0.1f, 0.1f, 1, 0.3f, 1}) out.writeFloat(f);
        // Texture count. When it is 1, the texture's file name, its usage name and an int follow.
        out.writeInt(textured ? 1 : 0);
        if (textured) {
            out.writeUTF("oak.jpg");
            out.writeUTF("DIFFUSE");
            out.writeInt(0);
        }
        // meshes: position + normal
        out.writeInt(1);
        out.writeInt(2);
        out.writeInt(1);
        out.writeInt(8);
        // 18 floats are three vertices of six floats each (position plus normal).
        float[] vertices = {0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1};
        out.writeInt(vertices.length);
        for (float f : vertices) out.writeFloat(f);
        short[] indices = {0, 1, 2, 2, 1, 0};
        out.writeInt(indices.length);
        for (short s : indices) out.writeShort(s);
        // One part, with its id, four ints, two floats and the index of the vertex buffer it uses.
        // The test expects this part to cover the second triangle, {2, 1, 0}, with 0.25 as its
        // texture translation in y.
        out.writeInt(1);
        out.writeUTF("seat-part");
        out.writeInt(4);
        out.writeInt(3);
        out.writeInt(3);
        out.writeInt(1);
        out.writeFloat(0.5f);
        out.writeFloat(0.25f);
        // Only one vertex buffer is written here, so 0 is the only valid value;
        // binaryPartOfMissingVertexBufferIsRejected passes 1.
        out.writeInt(vertexBufferOfPart);
        // nodes
        writeNode(out, "chair", null, null, 0, 0, 0);
        writeNode(out, "seat", "chair", "oak", 0, 450, 0);
        // Each node begins with a byte of 1, and a byte of 0 ends the node list.
        out.writeByte(0);
        return bytes.toByteArray();
    }

    private static void writeNode(DataOutputStream out, String id, String parent, String material,
                                  float tx, float ty, float tz) throws IOException {
        out.writeByte(1);
        out.writeUTF(id);
        // Count of the node's parts; each part writes a material id and the shared mesh part id.
        out.writeInt(material == null ? 0 : 1);
        if (material != null) {
            out.writeUTF(material);
            out.writeUTF("seat-part");
        }
        // A flag byte, followed by the parent's id when there is one. The reader links children to
        // parents through this id.
        out.writeByte(parent == null ? 0 : 1);
        if (parent != null) out.writeUTF(parent);
        // Ten transform floats; the last three are the translation that the tests read back, for
        // example 450 in y for the seat.
        for (float f : new float[]{0, 0, 0, 1, 1, 1, 1, tx, ty, tz}) out.writeFloat(f);
    }

    @Test
    public void binaryLoaderReadsI3db() throws IOException {
        MaterialGroupSpec spec = new BinaryTextureLoader(null).load("chair", new ByteArrayInputStream(i3db(0, true)), new ByteTextureData());

        assertEquals(45, spec.limits[0]);
        assertEquals(450, spec.limits[1]);
        Material2 oak = spec.materials.get(0);
        assertEquals("oak", oak.names.get(0));
        assertEquals(0.3f, oak.shininess, E);
        assertEquals("oak.jpg", oak.textures.get(0).path);
        assertEquals(AttributeUsage.USAGE_DIFFUSE, oak.textures.get(0).usage);

        ModelMesh mesh = spec.meshes.get(0);
        assertEquals(18, mesh.vertices.length);
        ModelMesh.MeshPart2 part = mesh.parts.get(0);
        assertEquals(ModelMesh.MeshPart2.PrimitiveType.TRIANGLE, part.primitiveType);
        assertArrayEquals(new short[]{2, 1, 0}, part.indices);
        assertEquals(0.25f, part.textureTranslation.y, E);

        // The seat names "chair" as its parent, so it ends up under the chair and only one
        // top-level node is left.
        assertEquals(1, spec.nodes.size());
        ModelNode seat = spec.nodes.get(0).children.get(0);
        assertEquals("seat", seat.id);
        assertEquals("oak", seat.parts.get(0).materialId);
        assertEquals(450, seat.translation.y, E);
    }

    @Test
    public void binaryLoaderReadsI3dbArrivingInPieces() throws IOException {
        byte[] bytes = i3db(0, true);
        // The stream hands over the first half of the vertex block, then the rest.
        int cut = 153;
        SequenceInputStream pieces = new SequenceInputStream(new ByteArrayInputStream(bytes, 0, cut),
                new ByteArrayInputStream(bytes, cut, bytes.length - cut));
        MaterialGroupSpec spec = new BinaryTextureLoader(null).load("chair", pieces, new ByteTextureData());

        assertArrayEquals(new float[]{0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1}, spec.meshes.get(0).vertices, E);
        assertArrayEquals(new short[]{2, 1, 0}, spec.meshes.get(0).parts.get(0).indices);
        assertEquals(450, spec.nodes.get(0).children.get(0).translation.y, E);
    }

    @Test
    public void binaryPartOfMissingVertexBufferIsRejected() throws IOException {
        try {
            // Part points at vertex buffer 1 while only buffer 0 exists.
            new BinaryTextureLoader(null).load("chair", new ByteArrayInputStream(i3db(1, true)), new ByteTextureData());
            fail();
        } catch (IndexOutOfBoundsException expected) {
            assertTrue(expected.getMessage().contains("out of range"));
        }
    }

    /**
     * Shared G3DJ content without the version field, so each test adds the version it wants at the
     * front. Its mesh has three vertices of five floats (position plus TEXCOORD0).
     */
    private static final String G3DJ_BODY = "\"materials\":[{\"id\":\"glass\",\"diffuse\":[0.8,0.9,1],\"opacity\":0.3,\"alphaMode\":\"add\","
            + "\"textures\":[{\"id\":\"t\",\"filename\":\"glass.png\",\"type\":\"DIFFUSE\",\"uvScaling\":[2,2]}]}],"
            + "\"meshes\":[{\"attributes\":[\"POSITION\",\"TEXCOORD0\"],\"vertices\":[0,0,0,0,0, 1,0,0,1,0, 0,1,0,0,1],"
            + "\"parts\":[{\"id\":\"pane\",\"type\":\"TRIANGLES\",\"indices\":[0,1,2]}]}],"
            + "\"nodes\":[{\"id\":\"door\",\"translation\":[5,0,0],"
            + "\"parts\":[{\"meshpartid\":\"pane\",\"materialid\":\"glass\"}],\"children\":[{\"id\":\"handle\"}]}]}";

    @Test
    public void jsonLoaderReadsG3dj() {
        // alphaModes is a static map that outlives each test, so it is emptied first to make the
        // lookup below depend only on this load.
        MaterialParser.alphaModes.clear();
        ByteTextureData params = new ByteTextureData("door.g3dj");
        MaterialGroupSpec spec = new JsonTextureLoader(new JsonReader(), null).load("door", "{\"version\":[0,1]," + G3DJ_BODY, params);

        // Version [0,1] is read as the current format, so legacyFormat stays false.
        assertFalse(params.legacyFormat);
        Material2 glass = spec.materials.get(0);
        assertEquals("glass", glass.names.get(0));
        assertEquals(0.3f, glass.opacity, E);
        // Opacity 0.3 is stored separately, and the diffuse alpha stays 1.
        assertEquals(1, glass.diffuseColor.alpha, E);
        assertEquals(MaterialParser.AlphaMode.ALPHA_MODE_ADD, MaterialParser.alphaModes.get("glass"));
        assertEquals("glass.png", glass.textures.get(0).path);
        // The uvScaling of [2,2] ends up as the texture's scale.
        assertEquals(2, glass.textures.get(0).scale.x, E);

        ModelMesh mesh = spec.meshes.get(0);
        // The test expects the usage value 16 for the second attribute, TEXCOORD0.
        assertEquals(16, mesh.attributes[1].usage);
        assertArrayEquals(new short[]{0, 1, 2}, mesh.parts.get(0).indices);
        ModelNode door = spec.nodes.get(0);
        assertEquals("glass", door.parts.get(0).materialId);
        assertEquals("pane", door.parts.get(0).meshPartId);
        assertEquals(5, door.translation.x, E);
        assertEquals("handle", door.children.get(0).id);
    }

    @Test
    public void jsonLoaderTakesVersionTwoAsLegacyAndRejectsOthers() {
        ByteTextureData params = new ByteTextureData("door.g3dj");
        // Version [2,0] is accepted and marks the parameters as legacy.
        new JsonTextureLoader(new JsonReader(), null).load("door", "{\"version\":[2,0]," + G3DJ_BODY, params);
        assertTrue(params.legacyFormat);
        try {
            new JsonTextureLoader(new JsonReader(), null).load("door", "{\"version\":[1,0]," + G3DJ_BODY, params);
            fail();
        } catch (GdxRuntimeException expected) {
            // Any other major version is refused with this message.
            assertEquals("Model version not supported", expected.getMessage());
        }
    }

    @Test
    public void sourceLoaderReadsObjWithItsMaterials() {
        // One material with a colour, opacity and diffuse map, four positions, two UVs and one
        // quad face. Corners 1 and 2 use UV 1, corners 3 and 4 use UV 2.
        String obj = "newmtl red\nKd 1 0 0\nd 0.9\nmap_Kd red.png\n"
                + "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 1\n"
                + "usemtl red\nf 1/1 2/1 3/2 4/2\n";
        ParsedTextureData params = new ParsedTextureData();
        params.name = "box";

        MaterialGroupSpec spec = new SourceTextureLoader(null).load("box.obj", obj, params);

        Material2 red = spec.materials.get(0);
        assertEquals("red", red.names.get(0));
        assertEquals(0.9f, red.opacity, E);
        assertEquals("red.png", red.textures.get(0).path);
        ModelMesh mesh = spec.meshes.get(0);
        // Four distinct corners with position and UV, the quad split into two triangles.
        assertEquals(20, mesh.vertices.length);
        // The third vertex, floats 10 to 14: position (1, 1, 0) with UV (1, 1).
        assertArrayEquals(new float[]{1, 1, 0, 1, 1}, java.util.Arrays.copyOfRange(mesh.vertices, 10, 15), E);
        // The quad is split as a fan from its first corner: (0, 1, 2) and (0, 2, 3).
        assertArrayEquals(new short[]{0, 1, 2, 0, 2, 3}, mesh.parts.get(0).indices);
        ModelNode node = spec.nodes.get(0);
        assertEquals("red", node.parts.get(0).materialId);
        assertEquals(mesh.parts.get(0).id, node.parts.get(0).meshPartId);
    }

    @Test
    public void textureJsonParserReadsMaterialBundlesByVersion() {
        TextureJsonParser parser = new TextureJsonParser(new JsonReader(), null);
        MaterialGroupSpec spec = parser.parseJson("door", "{\"version\":[0,1]," + G3DJ_BODY, "door.src");
        // The parser keeps one data object that every parseJson call updates, so the same
        // reference shows the result of later parses.
        CompressedTextureData data = parser.getEmptyData();
        assertFalse(data.legacyFormat);
        assertEquals("door.src", data.fileName);
        assertEquals("glass", spec.materials.get(0).names.get(0));

        // Version [3,0] sets legacyFormat on the data object fetched above.
        parser.parseJson("door", "{\"version\":[3,0]," + G3DJ_BODY, "");
        assertTrue(data.legacyFormat);
        try {
            parser.parseJson("door", "{\"version\":[1,0]," + G3DJ_BODY, "");
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Model version not supported", expected.getMessage());
        }
    }
}
