/*
 * Builds a set of cupboard doors as one 3D furniture object from a RailProfile. The constructor
 * derives the door overlap and margins, then lays out one slot per door at two alternating depths.
 * It builds POI entries from those slots and adds a shell, plus four metal panels when a depth is
 * given. Several derived values are written back onto the shared profile, so other code reading it
 * sees them. Shade requests reach the doors when the bundle carries the profile's glass material.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.outline.Outline;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.PanelObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.scene.model.material.MaterialGroup;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.poi.json.AnchorPoi;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.symmetry.json.SymmetricElement;
import com.talrerel.util.collections.InnerArray;

import java.util.ArrayList;
import java.util.Iterator;

public class DoorSet extends Furniture2 {

  /**
   * The profile is shared, not copied. The constructor writes marginY, doorOverlap, marginX and
   * origin into it, addDebugParts advances nextId, and applyShade2 replaces materials.glass, so
   * this instance keeps changing after construction.
   */
  public final RailProfile profile;
  /**
   * Set once in the constructor; enable and disable still check it for null.
   */
  private CupboardShell shell;

  public DoorSet(
      final RailProfile profile, final String metadataId
  ) {
    super(new DoorPanel(
        profile.width,
        profile.height,
        profile.bottomRailOutline.centeredPoints,
        profile.topRailOutline.centeredPoints,
        profile.materials.frame,
        new Vector32(18, 0, 0)
    ),
        profile.firstId,
        metadataId
    );
    this.profile = profile;
    // Lifts the panel by half the profile height, so a panel centred on its origin rests on y = 0,
    // then turns it -90 degrees about Y.
    this.getSimpleObj()
        .setPosition(
            0, profile.height * 0.5f, 0, true);
    this.getSimpleObj()
        .setRotation(
            Vector3.Y.cpy(), -90, true);
    this.orderIndex = 5;
    this.setOrientation(Model3D.Orientation.floor);

    final float railHeight = Outline.sizeOf(profile.bottomRailOutline.centeredPoints)
        .y;
    // Vertical room between the rails is the height less one bottom-rail height and 10 units; for
    // example, height 2400 with a 60-high rail gives 2330.
    profile.marginY = profile.height - (railHeight) - 10;

    boolean angleCalcFlag = false;
    // A doorOverlap of zero or less means none was given. Each door then takes an even share of
    // the width plus one profile width per inner joint: width 2000, 2 doors and profile 40 give
    // (2000 + 40) / 2 = 1020. angleCalcFlag records this case so the later re-spreading is
    // skipped.
    if(profile.doorOverlap <= 0) {
      profile.doorOverlap = (profile.width +
                       (profile.doorCount - 1)
                       * Outline.sizeOf(profile.doorOutline.centeredPoints)
                           .y)
                      / profile.doorCount;
      angleCalcFlag = true;
    }
    // marginX is the door width less twice the gap between half the door profile and the y value
    // that RailProfile.profileFor returns for the named profile.
    profile.marginX
        = (profile.doorOverlap
           -
           (Outline.sizeOf(profile.doorOutline.centeredPoints)
                .y
            / 2f
            - RailProfile.profileFor(profile.profileName)
                .y) * 2
    );

    final DoorLayout doorLayout = new DoorLayout();
    final float profileWidth = Outline.sizeOf(profile.doorOutline.centeredPoints)
        .y;
    final Array<SymmetricElement> doors = new Array<>();
    // Each door's x starts at the right edge, steps left by (i + 0.5) door widths and right by one
    // profile width per door; with 2000, 1020 and 40 the two doors sit at 490 and -490. y centres
    // the door in marginY above the rail, plus 5. Names and ids reuse the first anchor of
    // profile.anchors with the index appended, so that anchor must exist.
    for(int i = 0; i < profile.doorCount; i++) {
      final String suffix = String.valueOf(i);
      final SymmetricElement symmetricElement = new SymmetricElement();
      symmetricElement.displayName =
          profile.anchors.anchors.first().displayName + " " + suffix;
      symmetricElement.identifier =
          profile.anchors.anchors.first().identifier + "_" + suffix;
      final DoorSlotParts doorSlotParts = new DoorSlotParts();
      doorSlotParts.types = new Array<>();
      doorSlotParts.types.add(profile.anchors.anchors.first().bounds.types.first());
      symmetricElement.bounds = doorSlotParts;
      // Doors alternate between the back and the front rail
      symmetricElement.position = new Vector3(
          ((profile.width * 0.5f) - (i
                                         + 0.5f) * profile.doorOverlap
           + i * profileWidth), ((profile.marginY * 0.5f) + railHeight + 5),
          ((i % 2 == 0 ? CupboardDoor.Face.BACK : CupboardDoor.Face.FRONT)
           == CupboardDoor.Face.FRONT ? 39.65F : -3.6499996F)
      );
      symmetricElement.rotation = new Quaternion();
      doors.add(symmetricElement);
    }
    // A given doorOverlap rarely spans the width exactly. For width 2000, 3 doors, overlap 800 and
    // profile 40, the first pass gives x = 600, -160 and -920. The last door is shifted by 320 to
    // -600, mirroring the first. The spacing (2400 - 2000) / 2 = 200 then puts the middle door at
    // 1000 - 1200 + 200 = 0.
    if(!angleCalcFlag) {
      // A door width was given: spread the overlap between the doors
      doors.get(doors.size - 1).position.x -=
          profile.width
          - profile.doorCount
            * profile.doorOverlap
          + (profile.doorCount
             - 1)
            * profileWidth;
      final float newAngle =
          ((profile.doorCount
            * profile.doorOverlap
            - profile.width)
           / (profile.doorCount
              - 1));
      for(int i = 1; i < doors.size - 1; i++) {
        doors.get(i).position.x = ((profile.width * 0.5f) - (i
                                                                 + 0.5f) * profile.doorOverlap
                                   + i * newAngle);
      }
    }
    doorLayout.anchors = doors;
    doorLayout.parts = null;
    // The slot set must be stored before buildPoiConfig reads it back through getSlotSet();
    // addDebugParts later takes door identifiers from it too.
    this.setSlotSet(doorLayout);
    this.config = buildPoiConfig(getSlotSet());

    // The shell is added before moveChildren runs, so it is shifted by origin as well.
    shell = new CupboardShell(profile);
    addChild(shell);

    // Without a depth no panels are added, and the children are shifted 18 units back.
    if(profile.depth <= 0) {
      profile.origin = new Vector3(0, 0, -18);
      this.moveChildren(profile.origin);
    } else {
      final float railSide = Outline.sizeOf(profile.topRailOutline.centeredPoints)
          .x / 2f;
      // Side panels measure height by depth + 10, are turned about Z and placed 5 outside each
      // edge of the width. Their z centres them over the depth, offset by 18 and half the top-rail
      // depth.
      final PanelObj heightShell_1 = new PanelObj(
          profile.height,
          profile.depth + 10,
          profile.materials.metal
      );
      heightShell_1.setRotation(Vector3.Z, -90, true);
      heightShell_1.setPosition(
          (profile.width * 0.5f) + 5,
          (profile.height * 0.5f),
          (-(profile.depth * 0.5f) + 18 + railSide),
          true
      );
      final PanelObj heightShell_2 = new PanelObj(
          profile.height,
          profile.depth + 10,
          profile.materials.metal
      );
      heightShell_2.setRotation(Vector3.Z, -90, true);
      heightShell_2.setPosition(
          -(profile.width * 0.5f) - 5,
          (profile.height * 0.5f),
          (-(profile.depth * 0.5f) + 18 + railSide),
          true
      );
      // The top panel is 20 wider than the doors and sits 5 above the height.
      final PanelObj heightShell_3 = new PanelObj(
          profile.width + 20,
          profile.depth,
          profile.materials.metal
      );
      heightShell_3.setPosition(
          0,
          (profile.height + 5),
          (-(profile.depth * 0.5f) + 18 + railSide + 5),
          true
      );
      // The back panel is turned upright about X and sits at the back edge, -depth + 18 +
      // railSide.
      final PanelObj heightShell_4 = new PanelObj(
          profile.width + 20,
          profile.height + 10,
          profile.materials.metal
      );
      heightShell_4.setRotation(Vector3.X, -90, true);
      heightShell_4.setPosition(
          0,
          (profile.height * 0.5f) + 5,
          -profile.depth + 18 + railSide,
          true
      );
      this.addChild(heightShell_1);
      this.addChild(heightShell_2);
      this.addChild(heightShell_3);
      this.addChild(heightShell_4);
      // The rail offset is stored on the profile, so other code reading profile.origin sees
      // the same shift applied here.
      profile.origin =
          new Vector3(0, 0, (profile.depth - 105 - Outline.sizeOf(profile.topRailOutline.centeredPoints)
              .x / 2f));
      // The same origin goes to every current child; anything addDebugParts adds afterwards is not
      // part of this call.
      this.moveChildren(profile.origin);
    }

    // Sample doors are built only when running on desktop.
    if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
      addDebugParts();
    }
  }

  @Deprecated
  private void addDebugParts() {
    final Array<String> materials = new Array<>();
    materials.add("Material_A");
    materials.add("Material_B");
    materials.add("Material_C");
    materials.add("Material_D");
    // One sample door per slot, cycling through the Structure2 values by index. Each door takes
    // the next id from profile.nextId and the identifier of slot i. A failed addAccessory is
    // printed, and the loop goes on with the next door.
    for(int i = 0; i < profile.doorCount; i++) {
      profile.materials.loadMaterials(materials);
      final CupboardDoor.Structure2 style = CupboardDoor.Structure2.values()[i % CupboardDoor.Structure2.values().length];
      final CupboardDoor structure = new CupboardDoor(
          this.profile,
          style,
          profile.nextId++,
          profile.doorOutline.centeredPoints,
          profile.anchors.anchors.first().bounds.types.first(),
          this.getSlotSet().anchors.get(i).identifier,
          "debug"
      );
      try {
        this.addAccessory(
            structure, null, null, true,
            null
        );
      } catch(AccessoryException e) {
        e.printStackTrace();
      }
    }
  }

  public final void enable() {
    if(shell != null) {
      shell.show();
      shell.setSelectable(true);
    }
  }

  public final void disable() {
    if(shell != null) {
      shell.hide();
      shell.setSelectable(false);
    }
  }

  /**
   * Passes one position to setPosition of each child, with the same flag the constructor uses for
   * its own placements.
   */
  private void moveChildren(final Vector3 position) {
    for(final BasicObj child : this.getChildren()) {
      child.setPosition(
          position.x,
          position.y,
          position.z,
          true
      );
    }
  }

  @Override
  public final void applyShade2(
      final Bundle2 bundle,
      final long shadeId,
      final boolean request
  ) {
    // Looks for the bundle entry whose id, or any of whose materialIds, equals the profile's glass
    // id, ignoring case; the bundle must be a MaterialGroup for the cast. After a match the outer
    // loop stops, through break or the continue guard, since the inner break only leaves the
    // while.
    String matId = profile.materials.glass.id;
    Material glass = null;
    for(final MaterialGroup.ScopedMaterial m : ((MaterialGroup) bundle).materials) {
      if(glass != null) {
        continue;
      }
      if(m.id.equalsIgnoreCase(matId)) {
        glass =
            m;
        break;
      }
      if(m.materialIds != null && m.materialIds.size() > 0) {
        final Iterator entries = m.materialIds.newIterator();
        while(entries.hasNext()) {
          if(((String) entries.next()).equalsIgnoreCase(matId)) {
            glass =
                m;
            break;
          }
        }
      }
    }
    // On a match, each CupboardDoor child is shaded with its own object id and the set itself with
    // request false. The profile's glass is then replaced by a copy of the match that keeps the
    // old id, so the next call still looks it up under that id.
    if(glass != null) {
      for(final BasicObj obj : this.getChildren()) {
        if(obj instanceof CupboardDoor) {
          final CupboardDoor d = (CupboardDoor) obj;
          d.applyShade2(bundle, d.getObjectId(), request);
        }
      }
      super.applyShade2(
          bundle,
          shadeId,
          false
      );
      final MaterialSet set = profile.materials;
      String id = set.glass.id;
      set.glass =
          glass.copy();
      set.glass.id = id;
    } else {
      // With no glass in the bundle, shading goes to the parent with request passed through.
      super.applyShade2(bundle, shadeId, request);
    }
  }

  /**
   * Builds one rail POI plus one POI per door, in layout order. The layout must hold at least
   * profile.doorCount doors.
   */
  private PoiContainer buildPoiConfig(final DoorLayout layout) {
    final PoiContainer container = new PoiContainer();
    final InnerArray<AnchorPoi> anchors = new InnerArray<>();
    // The rail POI sits at the left edge, a third of the way up and half the bottom rail's depth
    // forward; it has no anchor ids.
    AnchorPoi config = new AnchorPoi();
    config.shadePoi = true;
    config.anchorIds = new ArrayList<>(0);
    config.position =
        new Vector3(-profile.width * 0.5f, profile.height / 3.0f, (Outline.sizeOf(profile.bottomRailOutline.centeredPoints)
            .x * 0.5f));
    config.rotation = new Quaternion();
    config.identifier = "POI_config_rails";
    config.displayName = "Montants";
    anchors.add(config);

    for(int i = 0; i < profile.doorCount; i++) {
      AnchorPoi anchorPoi = new AnchorPoi();
      // Each door POI sits at its slot's x, at mid height and 20 in front of the slot, and points
      // at that slot's identifier.
      final SymmetricElement door = layout.anchors.get(i);
      anchorPoi.identifier = "POI_door_" + String.valueOf(i);
      anchorPoi.displayName = "Personnalisez votre porte";
      anchorPoi.rotation = new Quaternion();
      anchorPoi.position = ((new Vector3(door.position.x, profile.height * 0.5f, door.position.z + 20)));
      anchorPoi.anchorIds = new ArrayList<>();
      anchorPoi.anchorIds.add(door.identifier);
      anchorPoi.enabled = true;
      anchors.add(anchorPoi);
    }

    container.configuration = anchors;
    return container;
  }
}
