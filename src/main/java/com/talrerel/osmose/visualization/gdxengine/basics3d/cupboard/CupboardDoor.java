/*
 * Builds a sliding cupboard door as a scene object. A DoorPanel made from the rail profile's
 * margins and mirrored door outline becomes the base object. The structure then adjusts the
 * RailProfile, an anchor is attached, the door is positioned, and side panel, profile parts and
 * rollers are added as children. The file-based constructor loads a MaterialSet through the shared
 * secondary asset manager and a DoorLayout from JSON, checking each before use. Both constructors
 * must set config3 and structure before applyStructure and addAnchor, because those read both
 * fields and applyStructure changes doorOverlap and marginX on the shared RailProfile.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.c.a.g.b.materialset.MaterialSet;
import com.talrerel.cache.outline.Outline;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.command2.ModelLoader;

import java.io.File;
import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * A sliding cupboard door, built from a rail profile and a door structure.
 */
public final class CupboardDoor extends AccessoryObj {
    /** The parameters required to instantiate a new Door. */
    private final RailProfile config3;

    /** The codename of the Door Structure. */
    private final Structure2 structure;

    /**
     * @param anchorTypeId Name of the single anchor of this door.
     */
    @Deprecated
    public CupboardDoor(
            final RailProfile config,
            final Structure2 structure,
            final long catalogObjectId,
            final InnerArray<Vector32> points,
            final String anchorTypeId,
            final String name,
            final String remoteId) {
        // The panel gets marginY as its width (extrusion length) and marginX as its depth, and the
        // door outline mirrored on X as its second face.
        super(
                new DoorPanel(config.marginY, config.marginX, points,
                        Outline.mirror(points, Outline.MirrorMode.MIRROR_MODE_X), config.materials.glass, null),
                catalogObjectId,
                name,
                -1L,
                remoteId);
        this.config3 = config;
        this.structure = structure;
        // Must follow the structure assignment, since applyStructure compares this.structure and
        // may replace the base panel that addAnchor then positions.
        applyStructure(config);
        // Wrapping the bare name in a one-entry layout lets this constructor share the anchor and
        // placement path with the file-based one.
        addAnchor(createAnchor(anchorTypeId));
        this.flag = true;
    }

    /**
     * Construct a new door panel from a structure file and an anchor file.
     *
     * @param structureFile Door structure definition.
     * @param anchorFile Anchor definition, with exactly one anchor.
     */
    public CupboardDoor(
            final RailProfile config,
            final File structureFile,
            final File anchorFile,
            final long catalogObjectId,
            final String name,
            final long bucketId,
            final String remoteId) {
        super(
                new DoorPanel(
                        config.marginY, config.marginX, config.doorOutline.centeredPoints,
                        Outline.mirror(config.doorOutline.centeredPoints, Outline.MirrorMode.MIRROR_MODE_X), config.materials.glass, null),
                catalogObjectId,
                name,
                bucketId,
                remoteId);
        this.config3 = config;
        // Turns the platform separator into "/" so the asset manager and Gdx.files get the same
        // path form on every platform.
        String structurePath = structureFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
        final String anchorPath = anchorFile.getAbsolutePath().replaceAll(Matcher.quoteReplacement(File.separator), "/");
        if (structurePath == null || structurePath.isEmpty()) throw new RailProfile.ProfileException("Cupboard door structure file empty or null");
        if (anchorPath == null || anchorPath.isEmpty()) throw new RailProfile.ProfileException("Cupboard door anchor file empty or null");

        AssetManagerDisposer.secondaryAssets.load(structurePath, MaterialSet.class);
        // finishLoading() blocks until the queued structure file is loaded, so the get() below returns it
        // rather than failing on a pending asset.
        AssetManagerDisposer.secondaryAssets.finishLoading();
        MaterialSet state = (MaterialSet) AssetManagerDisposer.secondaryAssets.get(structurePath);
        // The structure file is rejected unless it names a model and lists at least one material;
        // the model id later selects the Structure2 constant.
        if (state == null || state.modelId == null || state.materials.size() == 0) throw new RailProfile.ProfileException("Cupboard door structure file not confrom");

        final DoorLayout anchorLayout = ModelLoader.createJson().fromJson(DoorLayout.class, Gdx.files.absolute(anchorPath));
        // The anchor file must list exactly one part type, because addAnchor only uses the first
        // entry.
        if (anchorLayout == null || anchorLayout.parts == null || anchorLayout.parts.types.size != 1)
            throw new RailProfile.ProfileException("Cupboard door anchor file not conform : no male anchor");

        // Materials are loaded before applyStructure and addAnchor, since for STRUCT_ATELIER
        // addAnchor applies materials.get(0) to the panels.
        config3.materials.loadMaterials(state.materials);
        // valueOf throws IllegalArgumentException when the uppercased model id matches no
        // constant.
        this.structure = Structure2.valueOf(state.modelId.toUpperCase());
        applyStructure(config);

        addAnchor(anchorLayout);
        this.flag = true;
    }

    /** Apply structure values to door slider configuration. */
    private void applyStructure(RailProfile config) {
        // Only STRUCT_ATELIER changes anything: doorOverlap is pinned to 600 when marginX is under
        // 750, otherwise to 900, and marginX shrinks by the amount doorOverlap dropped. Example:
        // doorOverlap 700 and marginX 740 give offset 100, so doorOverlap becomes 600 and marginX
        // 640; an overlap below the target gives a negative offset and widens marginX.
        if (this.structure == Structure2.STRUCT_ATELIER) {
            if (config.marginX < 750) {
                float offset = config.doorOverlap - 600f;
                config.doorOverlap = 600;
                config.marginX -= offset;
            } else {
                float offset = config.doorOverlap - 900f;
                config.doorOverlap = 900;
                config.marginX -= offset;
            }

            // The panel built in super() used the old margins, so it is removed and rebuilt;
            // reassigning simpleObj makes later getSimpleObj calls reach the new panel.
            removeChild(simpleObj);
            final DoorPanel panel =
                    new DoorPanel(config.marginY, config.marginX, config.doorOutline.centeredPoints,
                            Outline.mirror(config.doorOutline.centeredPoints, Outline.MirrorMode.MIRROR_MODE_X), config.materials.glass, null);
            addChild(panel);

            simpleObj = panel;
        }
    }

    /** Registers the anchor of the given layout, then places the door and adds its side parts. */
    private void addAnchor(final DoorLayout anchorLayout) {
        // Uses the single type both constructors guarantee.
        setSlotSet(createAnchor(anchorLayout.parts.types.first()));
        getSimpleObj().setPosition(0, 0, 0, false);
        getSimpleObj().setRotation(Vector3.Y, 90f, true);
        getSimpleObj().setRotation(Vector3.X, -90f, true);

        // Shifts the door by half marginX and minus half marginY; the side parts added below take
        // the opposite offset.
        this.setPosition(config3.marginX * 0.5f, -config3.marginY * 0.5f, 0, false);

        this.setPosition(config3.origin.x, config3.origin.y, config3.origin.z, true);

        addSideWalls();

        // Runs after addSideWalls, so the horizontal side panel also gets the first configured
        // material along with the door panel.
        if (this.structure == Structure2.STRUCT_ATELIER) {
            for (final BasicObj child : getChildren()) {
                if (!(child instanceof DoorPanel)) continue;
                DoorPanel handle = ((DoorPanel) child);
                handle.replaceMaterial(config3.materials.materials.get(0));
            }
        }
    }

    /**
     * Add the horizontal panel and the profile parts and rollers around the door.
     */
    private void addSideWalls() {
        // The rail space passed to Profile is half the door outline's height plus the Y size of
        // the named rail profile.
        float railSpaceAtEnds = Outline.sizeOf(config3.doorOutline.centeredPoints).y * 0.5f + RailProfile.profileFor(config3.profileName).y;
        // The horizontal panel is shortened by twice the outline height: doorOverlap 600 with an
        // outline 20 high gives a length of 560.
        addChild(createPanel(Outline.sizeOf(config3.doorOutline.centeredPoints).y));

        final Profile profile = new Profile(config3, config3.marginX, config3.marginY, structure, config3.traverseOutline.centeredPoints, railSpaceAtEnds);

        // Each profile part and roller gets the same offset of minus half marginX and plus half
        // marginY before being added as a child.
        Iterator parts = profile.parts.iterator();
        while (parts.hasNext()) {
            final SimpleObj l = (SimpleObj) parts.next();
            l.setPosition(-config3.marginX * 0.5f, config3.marginY * 0.5f, 0, true);
            addChild(l);
        }

        Iterator rollers = profile.rollers.iterator();
        while (rollers.hasNext()) {
            final SimpleObj roller = (SimpleObj) rollers.next();
            roller.setPosition(-config3.marginX * 0.5f, config3.marginY * 0.5f, 0, true);
            addChild(roller);
        }
    }

    /** @return a panel rotated around Y, shortened by twice the given amount. */
    private DoorPanel createPanel(final float remove) {
        // Length is doorOverlap minus twice the removed amount and depth is marginY, extruded from
        // the horizontal outline and its X mirror.
        final DoorPanel side = new DoorPanel(
                config3.doorOverlap - remove * 2, config3.marginY, config3.horizontalOutline.centeredPoints,
                Outline.mirror(config3.horizontalOutline.centeredPoints, Outline.MirrorMode.MIRROR_MODE_X), config3.materials.glass, null);
        side.setPosition(-config3.marginX * 0.5f, config3.marginY * 0.5f, 0, true);
        side.setRotation(Vector3.Y.cpy(), -90f, true);

        return side;
    }

    /**
     * Create a layout holding a single named anchor.
     *
     * @param name Name of the anchor.
     */
    private static DoorLayout createAnchor(final String name) {
        // Produces a layout whose parts.types holds exactly one entry, the same single-anchor
        // shape required of anchor files.
        final DoorLayout anchor = new DoorLayout();
        final DoorSlotParts parts = new DoorSlotParts();
        parts.types = new Array<>();
        parts.types.add(name);

        anchor.parts = parts;
        return anchor;
    }

    /**
     * Constant names are matched against the uppercased model id of the structure file; only
     * STRUCT_ATELIER gets its own handling in this class.
     */
    public enum Structure2 {
        STRUCT_PLEIN,
        STRUCT_2H,
        STRUCT_3H,
        STRUCT_TEMPO,
        STRUCT_PIANO,
        STRUCT_MEZZO,
        STRUCT_ATELIER,
        STRUCT_MELI,
        STRUCT_MELO,
        STRUCT_MEDIO
    }

    public enum Face {
        FRONT,
        BACK
    }
}
