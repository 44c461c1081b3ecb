/*
 * Reads scene data from JSON through the custom serializers that json() registers, and checks it
 * both directly and after writing it back out. Covers POI containers with their three anchor
 * forms, door layouts with symmetric anchors, and material sets. The bounding-box tests trace
 * center and extent through two points each, and InnerArray is checked for copying and reversal of
 * an empty array.
 */
package com.talrerel.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.bounds.BoundingBoxBuilder;
import com.talrerel.c.a.g.b.materialset.MaterialSet;
import com.talrerel.c.a.g.b.materialset.MaterialSetReader;
import com.talrerel.poi.json.AnchorPoi;
import com.talrerel.poi.json.BasicPoi;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.symmetry.json.SymmetricElement;
import com.talrerel.util.collections.InnerArray;

import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

/** Scene data read from JSON: POIs, symmetric slots and material sets; bounds. */
public class SceneDataTest {

    /**
     * Each test gets a fresh Json with the six custom serializers registered, so reading and
     * writing go through them rather than through plain field mapping.
     */
    private static Json json() {
        Json json = new Json();
        json.setSerializer(PoiContainer.class, PoiContainer.serializer());
        json.setSerializer(BasicPoi.class, BasicPoi.serializer());
        json.setSerializer(AnchorPoi.class, AnchorPoi.serializer());
        json.setSerializer(SymmetricElement.class, SymmetricElement.serializer());
        json.setSerializer(DoorSlotParts.class, DoorSlotParts.serializer());
        json.setSerializer(DoorLayout.class, DoorLayout.serializer());
        return json;
    }

    /**
     * Position (1, 2, 3) and the identity rotation, shared by every POI in the text.
     */
    private static final String PLACE = "\"POSITION\":[1,2,3],\"ROTATION\":[0,0,0,1]";

    @Test
    public void poisAreReadAndWrittenBack() {
        Json json = json();
        // anchor_id comes in three forms: a single string, an array of two, and an empty array.
        String text = "{\"poi\":{\"information\":[{" + PLACE + ",\"id\":\"i1\",\"name\":\"Info\"}],"
                + "\"configuration\":[{" + PLACE + ",\"id\":\"c1\",\"anchor_id\":\"a1\"},"
                + "{" + PLACE + ",\"id\":\"c2\",\"anchor_id\":[\"a2\",\"a3\"]},{" + PLACE + ",\"id\":\"c3\",\"anchor_id\":[]}]}}";
        PoiContainer container = json.readValue(PoiContainer.class, new JsonReader().parse(text));

        assertEquals("Info", container.information.get(0).displayName);
        assertEquals(new Vector3(1, 2, 3), container.information.get(0).position);
        assertEquals(Arrays.asList("a1"), container.configuration.get(0).anchorIds);
        assertEquals(Arrays.asList("a2", "a3"), container.configuration.get(1).anchorIds);
        // Two anchors make c2 an ordinary POI; c3, with an empty array, becomes a shade POI.
        assertFalse(container.configuration.get(1).shadePoi);
        // A POI anchored nowhere is a shade POI.
        assertTrue(container.configuration.get(2).shadePoi);

        StringWriter out = new StringWriter();
        json.setWriter(out);
        // The container is written between an object start and end, so the output is a JSON object
        // that readValue parses as it did the input.
        json.writeObjectStart();
        json.writeValue(container, PoiContainer.class);
        json.writeObjectEnd();
        PoiContainer back = json.readValue(PoiContainer.class, new JsonReader().parse(out.toString()));
        assertEquals("c2", back.configuration.get(1).identifier);
        assertEquals(Arrays.asList("a2", "a3"), back.configuration.get(1).anchorIds);
    }

    @Test
    public void slotLayoutsKeepAnchorTypesAndSymmetry() {
        DoorLayout layout = new DoorLayout();
        layout.parts = new DoorSlotParts();
        layout.parts.types = new Array<>(new String[]{"door"});
        SymmetricElement anchor = new SymmetricElement();
        anchor.position = new Vector3(0, 10, 0);
        anchor.rotation = new Quaternion();
        anchor.identifier = "left";
        anchor.bounds = new DoorSlotParts();
        anchor.bounds.types = new Array<>(new String[]{"handle", "shelf"});
        anchor.symmetry = new Vector3(-1, 0, 0);
        SymmetricElement plain = new SymmetricElement();
        plain.position = new Vector3();
        plain.rotation = new Quaternion();
        plain.bounds = new DoorSlotParts();
        layout.anchors = new Array<>(new SymmetricElement[]{anchor, plain});

        Json json = json();
        // A round trip through the same serializers: written to text, then read back.
        DoorLayout back = json.fromJson(DoorLayout.class, json.toJson(layout, DoorLayout.class));

        assertEquals("door", back.parts.types.first());
        SymmetricElement left = back.anchors.get(0);
        assertEquals("left", left.identifier);
        assertEquals(new Vector3(0, 10, 0), left.position);
        assertEquals(new Array<>(new String[]{"handle", "shelf"}), left.bounds.types);
        assertEquals(new Vector3(-1, 0, 0), left.symmetry);
        // plain never set a symmetry, so none comes back; its bounds had no types and return as an
        // empty array of size 0.
        assertNull(back.anchors.get(1).symmetry);
        assertEquals(0, back.anchors.get(1).bounds.types.size);
    }

    @Test
    public void materialSetsListTheirMaterialIds() {
        // The material ids keep their order, so fabric is at index 1.
        MaterialSet set = new MaterialSetReader(new JsonReader())
                .parseMaterialSet("{\"id\":\"sofa\",\"materials\":[{\"id\":\"leather\"},{\"id\":\"fabric\"}]}");
        assertEquals("sofa", set.modelId);
        assertEquals(2, set.materials.size());
        assertEquals("fabric", set.materials.get(1));
        // A set without a materials key gives an empty list rather than null.
        assertTrue(new MaterialSetReader(new JsonReader()).parseMaterialSet("{\"id\":\"bare\"}").materials.isEmpty());
    }

    @Test
    public void boundingBoxGrowsWithEachPoint() {
        // From (-2, -1, 4) and (2, 3, -4): the center is the midpoint (0, 1, 0), and the extent is
        // the full span, 4, 4 and 8.
        BoundingBoxBuilder box = new BoundingBoxBuilder().include(-2, -1, 4).include(2, 3, -4);
        assertEquals(0, box.center.x, 0);
        assertEquals(1, box.center.y, 0);
        assertEquals(4, box.extent.x, 0);
        assertEquals(4, box.extent.y, 0);
        assertEquals(8, box.extent.z, 0);
    }

    @Test
    public void boundingBoxOfPositivePointsStartsAtTheFirstPoint() {
        // From (1, 2, 3) and (3, 4, 5) the center x is 2 and the extent 2; a box that began at the
        // origin would give 1.5 and 3.
        BoundingBoxBuilder box = new BoundingBoxBuilder().include(1, 2, 3).include(3, 4, 5);
        assertEquals(2, box.center.x, 0);
        assertEquals(2, box.extent.x, 0);
        assertEquals(2, box.extent.z, 0);
    }

    @Test
    public void innerArraysCopyIntoArraysOfAnySize() {
        InnerArray<String> ids = new InnerArray<>();
        ids.add("a1");
        ids.add("a2");
        // An array passed with length 0 comes back sized to the two elements.
        assertArrayEquals(new String[]{"a1", "a2"}, ids.toArray(new String[0]));
        InnerArray<String> none = new InnerArray<>();
        // Reversing an empty array does not throw and leaves it empty.
        none.reverse();
        assertEquals(0, none.toArray().length);
    }
}
