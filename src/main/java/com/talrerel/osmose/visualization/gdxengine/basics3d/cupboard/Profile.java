/*
 * Lays out the panels, sliding doors and two rollers of one cupboard rail profile from its width,
 * height, doubled thickness and a structure kind. The constructor switches on the structure to
 * size and place PanelObj bands, mostly separated by 10-unit gaps, and DoorPanel pieces that all
 * share the given anchors. It collects these in parts and copies of chosen panel positions in
 * positions. addSplitParts serves the two structures built from three stacked bands of fixed or
 * proportional height. Panel materials come from the rail profile's generic list by index, many
 * doors use its surface material, and the rollers are added after the switch.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.math.Vector3;
import com.talrerel.cache.session.Session2;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.NamedRenderObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.PanelObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard.CupboardDoor.Structure2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

public final class Profile {
  private final RailProfile railProfile;
  private final Structure2 structure;
  private float width;
  private final float height;
  private final float thickness;
  /**
   * Passed unchanged to every DoorPanel built here, so all doors share the same anchor list.
   */
  private final InnerArray<Vector32> anchors;

  /**
   * Copies of panel positions, recorded per structure in the order each case adds them, which is
   * not always the order of parts.
   */
  private InnerArray<Vector3> positions;
  /**
   * Panels followed by doors for the chosen structure; empty when TEMPO or PIANO skip a short
   * profile.
   */
  InnerArray<SimpleObj> parts;
  InnerArray<SimpleObj> rollers;

  public Profile(final RailProfile type, final float width,
      final float height, final Structure2 type2,
      final InnerArray<Vector32> anchors, final float thickness) {
    super();
    railProfile = type;
    structure = type2;
    this.width = width;
    this.height = height;
    // Stored doubled; door widths and roller offsets use this doubled value, so an argument of 10
    // makes most doors width - 20 wide.
    this.thickness = thickness * 2;
    this.anchors = anchors;
    positions = new InnerArray<>();

    InnerArray<SimpleObj> panels = new InnerArray<SimpleObj>();
    DoorPanel door, doorTop, doorBot;

    float lowHeight, topHeight;

    // add panels
    switch (structure) {
    case STRUCT_ATELIER:
      // two upper sections on narrow profiles, three otherwise
      final int sectionCount = width < 750.0f ? 2 : 3;

      // Two bands share the height less 20. Example: height 2020 gives 1000-unit bands; upper ones
      // are centered at y = 500 and the bottom one at y = -510, leaving 10 units between them.
      float atelierPanelHeight = (height - 20.0f) / 2.0f;

      if (sectionCount == 3) {
        // Example: width 900 and a thickness argument of 10 give upper panels 900/3 - 10 = 290
        // wide, centered at x = 300, 0 and -300.
        final float panelWidth = width / 3.0f - this.thickness / 2.0f;
        PanelObj pl1 = new PanelObj(panelWidth, atelierPanelHeight,
            railProfile.materials.materials.get(1));
        PanelObj pl2 = new PanelObj(panelWidth, atelierPanelHeight,
            railProfile.materials.materials.get(1));
        PanelObj pl3 = new PanelObj(panelWidth, atelierPanelHeight,
            railProfile.materials.materials.get(1));

        pl1.setPosition(width / 3.0f, atelierPanelHeight / 2.0f, 0.0f, true);
        pl2.setPosition(0.0f, atelierPanelHeight / 2.0f, 0.0f, true);
        pl3.setPosition(-width / 3.0f, atelierPanelHeight / 2.0f, 0.0f, true);

        panels.add(pl1);
        panels.add(pl2);
        panels.add(pl3);

        pl1.setRotation(Vector3.X, -90.0f, true);
        pl2.setRotation(Vector3.X, -90.0f, true);
        pl3.setRotation(Vector3.X, -90.0f, true);

        DoorPanel dl1 = new DoorPanel(atelierPanelHeight,
            0.0f, anchors, null, railProfile.materials.materials.get(0), null);

        // door l1
        dl1.setPosition(-width / 6.0f, 3.3333333f, 0.0f, false);
        dl1.setRotation(Vector3.Y.cpy(), -90.0f, true);
        dl1.setRotation(Vector3.X.cpy(), -90.0f, true);
        panels.add(dl1);

        DoorPanel dl2 = new DoorPanel(atelierPanelHeight,
            0.0f, anchors, null, railProfile.materials.materials.get(0), null);

        // door l2
        dl2.setPosition(width / 6.0f, 6.6666665f,
            0.0f, false);
        dl2.setRotation(Vector3.Y.cpy(), -90.0f, true);
        dl2.setRotation(Vector3.X.cpy(), -90.0f, true);
        panels.add(dl2);

      } else {
        // Two-section case: each upper panel is half the width less half the doubled thickness,
        // centered at plus and minus width/4, with a single upper door in the middle.
        final float panelWidth = width / 2.0f - this.thickness / 2.0f;

        PanelObj pl1 = new PanelObj(panelWidth, atelierPanelHeight,
            railProfile.materials.materials.get(1));
        PanelObj pl2 = new PanelObj(panelWidth, atelierPanelHeight,
            railProfile.materials.materials.get(1));

        pl1.setPosition(width / 4.0f, atelierPanelHeight / 2.0f, 0.0f, true);
        pl2.setPosition(-width / 4.0f, atelierPanelHeight / 2.0f, 0.0f, true);
        panels.add(pl1);
        panels.add(pl2);
        pl1.setRotation(Vector3.X, -90.0f, true);
        pl2.setRotation(Vector3.X, -90.0f, true);

        DoorPanel dl1 = new DoorPanel(atelierPanelHeight, 0.0f,
            anchors, null, railProfile.materials.materials.get(0), null);
        // door l1
        dl1.setPosition(0.0f, 5.0f, 0.0f, false);
        dl1.setRotation(Vector3.Y.cpy(), -90.0f, true);
        dl1.setRotation(Vector3.X.cpy(), -90.0f, true);
        panels.add(dl1);
      }

      // add bottom panel
      PanelObj pl1 = new PanelObj(width, atelierPanelHeight,
          railProfile.materials.materials.get(0));
      pl1.setPosition(0.0f, -atelierPanelHeight / 2.0f - 10.0f, 0.0f, true);
      panels.add(pl1);
      // door
      pl1.setRotation(Vector3.X, -90.0f, true);

      door = new DoorPanel(width - this.thickness, 0.0f, anchors, null,
          railProfile.materials.materials.get(0), null);

      door.setPosition(0.0f, -5.0f, 0.0f, true);
      door.setRotation(Vector3.Y.cpy(), -90.0f, true);
      panels.add(door);
      positions.add(pl1.getPosition().cpy());
      break;

    case STRUCT_MEDIO:
      // The bottom band is fixed at 983 units and the top band takes the rest less 5. Example:
      // height 2000 gives a 1012 top band at y = 494, the bottom band at y = -513.5 and the door
      // at y = -17.
      lowHeight = height - 5.0f - 983.0f;
      PanelObj p1 = new PanelObj(width, lowHeight,
          railProfile.materials.materials.get(0));
      PanelObj p2 = new PanelObj(width, 983.0f,
          railProfile.materials.materials.get(1));

      p1.setPosition(0.0f, (height - lowHeight) / 2.0f, 0.0f, true);
      p2.setPosition(0.0f, (983.0f - height - 10.0f) / 2.0f, 0.0f, true);

      panels.add(p1);
      panels.add(p2);

      p1.setRotation(Vector3.X, -90.0f, true);
      p2.setRotation(Vector3.X, -90.0f, true);

      DoorPanel d = new DoorPanel(width - this.thickness, 0.0f, anchors,
          null, railProfile.materials.surface, null);

      d.setPosition(0.0f, -(height / 2.0f - 983.0f), 0.0f, true);
      d.setRotation(Vector3.Y.cpy(), -90.0f, true);

      panels.add(d);
      positions.add(p1.getPosition().cpy());
      positions.add(p2.getPosition().cpy());
      break;

    case STRUCT_MEZZO:
      // add mezzo panels
      float panelHeight = (height - 20.0f) / 4.0f;

      PanelObj p3 = new PanelObj(width, panelHeight,
          railProfile.materials.materials.get(0));
      PanelObj p4 = new PanelObj(width, panelHeight * 2.0f,
          railProfile.materials.materials.get(1));
      PanelObj p5 = new PanelObj(width, panelHeight,
          railProfile.materials.materials.get(0));

      p5.setPosition(0.0f, -panelHeight * 1.5f - 10.0f, 0.0f, true);
      p3.setPosition(0.0f, panelHeight * 1.5f + 10.0f, 0.0f, true);

      panels.add(p3);
      panels.add(p4);
      panels.add(p5);

      p3.setRotation(Vector3.X, -90.0f, true);
      p4.setRotation(Vector3.X, -90.0f, true);
      p5.setRotation(Vector3.X, -90.0f, true);

      DoorPanel d1 = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      DoorPanel d2 = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      panelHeight = panelHeight * 2.0f;

      d2.setPosition(0.0f, -(panelHeight + 10.0f) / 2.0f,
          0.0f, true);
      d1.setPosition(0.0f, (panelHeight + 10.0f) / 2.0f, 0.0f, true);
      d2.setRotation(Vector3.Y.cpy(), -90.0f, true);
      d1.setRotation(Vector3.Y.cpy(), -90.0f, true);
      panels.add(d1);
      panels.add(d2);

      positions.add(p3.getPosition().cpy());
      positions.add(p4.getPosition().cpy());
      positions.add(p5.getPosition().cpy());
      break;

    case STRUCT_TEMPO:
      // TEMPO needs room for the fixed 1033 bottom and 170 middle bands; shorter profiles get no
      // panels, doors or recorded positions, only rollers.
      if (height < 1203.0f) {
        break;
      }
      lowHeight = 1033.0f;
      topHeight = 170.0f;
      addSplitParts(panels, topHeight, lowHeight);

      break;

    case STRUCT_PIANO:
      // add piano panels
      lowHeight = height;
      // The bottom band is 36% of the height, so the check skips heights below 300 / 0.64 =
      // 468.75; for example 400 fails because 400 < 300 + 144.
      topHeight = 0.36f * height;

      if (lowHeight < 300.0f + topHeight) {
        break;
      }

      // Here 300 is passed as the middle band and the 36% share as the bottom band. Example:
      // height 1000 gives a 360 bottom band, a 300 middle band and a 320 top band.
      addSplitParts(panels, 300.0f, topHeight);
      break;

    case STRUCT_2H:

      // Three equal bands with two 10-unit gaps. Example: height 2120 gives 700-unit bands, the
      // outer ones at y = 710 and -710, and doors at y = 355 and -355.
      panelHeight = (height - 20.0f) / 3.0f;

      p3 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(0));
      p4 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(1));
      p5 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(2));

      p5.setPosition(0.0f, -panelHeight - 10.0f,
          0.0f, true);
      p3.setPosition(0.0f, panelHeight + 10.0f, 0.0f, true);

      panels.add(p3);
      panels.add(p4);
      panels.add(p5);

      p3.setRotation(Vector3.X, -90.0f, true);
      p4.setRotation(Vector3.X, -90.0f, true);
      p5.setRotation(Vector3.X, -90.0f, true);

      doorTop = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      doorBot = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      doorBot.setPosition(0.0f, -(panelHeight +
          10.0f) / 2.0f, 0.0f, true);
      doorTop.setPosition(0.0f, (panelHeight +
          10.0f) / 2.0f, 0.0f, true);
      doorBot.setRotation(Vector3.Y.cpy(), -90.0f, true);
      doorTop.setRotation(Vector3.Y.cpy(), -90.0f, true);
      panels.add(doorTop);
      panels.add(doorBot);

      positions.add(p3.getPosition().cpy());
      positions.add(p4.getPosition().cpy());
      positions.add(p5.getPosition().cpy());
      break;

    case STRUCT_3H:
      // Four equal bands with three 10-unit gaps. Example: height 2030 gives 500-unit bands at y =
      // -765, -255, 255 and 765, with the outer doors at y = -510 and 510.
      panelHeight = (height - 30.0f) / 4.0f;

      // This structure reads materials 0 through 3, so the generic list needs at least four
      // entries.
      p1 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(0));
      p2 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(1));
      p3 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(2));
      p4 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(3));

      p4.setPosition(0.0f, -panelHeight * 1.5f - 15.0f, 0.0f, true);
      p3.setPosition(0.0f, -panelHeight / 2.0f - 5.0f, 0.0f, true);
      p2.setPosition(0.0f, panelHeight / 2.0f + 5.0f, 0.0f, true);
      p1.setPosition(0.0f, panelHeight * 1.5f + 15.0f, 0.0f, true);

      panels.add(p1);
      panels.add(p2);
      panels.add(p3);
      panels.add(p4);

      p1.setRotation(Vector3.X, -90.0f, true);
      p2.setRotation(Vector3.X, -90.0f, true);
      p3.setRotation(Vector3.X, -90.0f, true);
      p4.setRotation(Vector3.X, -90.0f, true);

      doorTop = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      DoorPanel doorMid = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      doorBot = new DoorPanel(width - this.thickness,
          0.0f, anchors,
          null, railProfile.materials.surface, null);

      doorBot.setPosition(0.0f, -(panelHeight +
          10.0f), 0.0f, true);
      doorTop.setPosition(0.0f, panelHeight +
          10.0f, 0.0f, true);

      doorBot.setRotation(Vector3.Y.cpy(), -90.0f, true);
      doorMid.setRotation(Vector3.Y.cpy(), -90.0f, true);
      doorTop.setRotation(Vector3.Y.cpy(), -90.0f, true);
      panels.add(doorTop);
      panels.add(doorMid);
      panels.add(doorBot);

      // Positions are recorded bottom to top, the reverse of the order in which the bands enter
      // parts.
      positions.add(p4.getPosition().cpy());
      positions.add(p3.getPosition().cpy());
      positions.add(p2.getPosition().cpy());
      positions.add(p1.getPosition().cpy());
      break;

    case STRUCT_PLEIN:
      // A single panel covering the whole profile, with no door.
      PanelObj middlePanel = new PanelObj(this.width, this.height,
          railProfile.materials.materials.get(0));

      middlePanel.setRotation(Vector3.X, -90.0f, true);
      panels.add(middlePanel);
      positions.add(middlePanel.getPosition().cpy());
      break;

    case STRUCT_MELI:
      // Here the quarter unit comes from the width and splits the profile into a narrow column and
      // one three units wide. Example: width 1020 gives a 250 unit, a 240-wide column at x =
      // -387.5 and a 750-wide one at x = 127.5.
      panelHeight = (width - 20.0f) / 4.0f;

      p1 = new PanelObj(panelHeight - 10.0f,
          height, railProfile.materials.materials.get(0));

      p5 = new PanelObj(panelHeight * 3.0f, height,
          railProfile.materials.materials.get(1));

      p1.setPosition(-width / 4.0f * 1.5f -
          5.0f, 0.0f, 0.0f, true);
      p5.setPosition(width / 4.0f / 2.0f, 0.0f, 0.0f, true);

      panels.add(p1);
      panels.add(p5);

      p1.setRotation(Vector3.X, -90.0f, true);
      p5.setRotation(Vector3.X, -90.0f, true);

      door = new DoorPanel(height, 0.0f, anchors, null, railProfile.materials.surface,
          null);

      // The door stands at the bottom edge, a quarter width left of center (x = -255 for width
      // 1020), turned about Y and then about X.
      door.setPosition(-width / 4.0f, -height / 2.0f, 0.0f, false);
      door.setRotation(Vector3.Y.cpy(), -90.0f, true);
      door.setRotation(Vector3.X.cpy(), -90.0f, true);
      panels.add(door);
      positions.add(p5.getPosition().cpy());
      positions.add(p1.getPosition().cpy());
      break;

    case STRUCT_MELO:
      // Mirror of MELI: the narrow column moves right with material 1, the wide one left with
      // material 0, and the door goes to x = +width/4.
      panelHeight = (width - 20.0f) / 4.0f;

      p1 = new PanelObj(panelHeight - 10.0f,
          height, railProfile.materials.materials.get(1));

      p5 = new PanelObj(panelHeight * 3.0f, height,
          railProfile.materials.materials.get(0));

      p1.setPosition(width / 4.0f * 1.5f +
          5.0f, 0.0f, 0.0f, true);
      p5.setPosition(-width / 4.0f / 2.0f, 0.0f, 0.0f, true);

      panels.add(p1);
      panels.add(p5);

      p1.setRotation(Vector3.X, -90.0f, true);
      p5.setRotation(Vector3.X, -90.0f, true);

      door = new DoorPanel(height, 0.0f, anchors, null, railProfile.materials.surface,
          null);

      door.setPosition(width / 4.0f, -height / 2.0f, 0.0f, false);
      door.setRotation(Vector3.Y.cpy(), -90.0f, true);
      door.setRotation(Vector3.X.cpy(), -90.0f, true);
      panels.add(door);
      // Positions list the narrow column first here, the reverse of MELI.
      positions.add(p1.getPosition().cpy());
      positions.add(p5.getPosition().cpy());
      break;

    }

    // assign
    this.parts = panels;

    InnerArray<SimpleObj> rolls = new InnerArray<>();

    AssetManagerDisposer.primaryAssets.load("3d/profiles/parts/roulettes.g3dj",
        Session2.class);

    AssetManagerDisposer.primaryAssets.load("3d/profiles/parts/roulettes.g3dj",
        Session2.class);
    // finishLoading runs before the two render objects are made from the same model key.
    AssetManagerDisposer.primaryAssets.finishLoading();

    final NamedRenderObj roulette1 = new NamedRenderObj("3d/profiles/parts/roulettes.g3dj");
    final NamedRenderObj roulette2 = new NamedRenderObj("3d/profiles/parts/roulettes.g3dj");

    roulette1.setRotation(Vector3.Y, 180.0f, true);
    roulette2.setRotation(Vector3.Y, 180.0f, true);

    // Rollers sit on the bottom edge, 50 units plus half the doubled thickness in from each side.
    // Example: width 1000 and a doubled thickness of 20 give x = -440 and 440, at z = -5.
    roulette1.setPosition(-width * 0.5f + 50 + this.thickness * 0.5f, -height * 0.5f,
        -5.0f, true);
    roulette2.setPosition(width * 0.5f - 50 - this.thickness * 0.5f, -height * 0.5f,
        -5.0f, true);

    rolls.add(roulette1);
    rolls.add(roulette2);

    // Rollers are built for every structure, including the TEMPO and PIANO cases that add no
    // panels.
    this.rollers = rolls;
  }

  /*
   * add profile parts
   */
  private void addSplitParts(final InnerArray<SimpleObj> panels,
      final float topHeight, final float lowHeight) {
    // From the bottom the stack is the lowHeight band, a 10 gap, the topHeight band, a 10 gap,
    // then this remainder. Example: height 2000 with 170 and 1033 leaves 777; bands center at y =
    // -483.5, 128 and 611.5 and, with the gaps, fill -1000 to 1000.
    final float panelHeight = height - topHeight
        - 20.0f - lowHeight;

    PanelObj p1 = new PanelObj(width, panelHeight, railProfile.materials.materials.get(0));
    PanelObj p2 = new PanelObj(width, topHeight, railProfile.materials.materials.get(1));
    PanelObj p3 = new PanelObj(width, lowHeight, railProfile.materials.materials.get(0));

    p3.setPosition(0.0f, (lowHeight - height) / 2.0f, 0.0f, true);
    p2.setPosition(0.0f, -height / 2.0f + lowHeight + topHeight / 2.0f +
        10.0f, 0.0f, true);
    p1.setPosition(0.0f, -height / 2.0f + lowHeight + topHeight +
        20.0f + panelHeight / 2.0f, 0.0f, true);

    panels.add(p1);
    panels.add(p2);
    panels.add(p3);

    p1.setRotation(Vector3.X, -90.0f, true);
    p2.setRotation(Vector3.X, -90.0f, true);
    p3.setRotation(Vector3.X, -90.0f, true);

    DoorPanel dr1 = new DoorPanel(width - thickness, 0.0f, anchors, null,
        railProfile.materials.surface, null);

    DoorPanel dr2 = new DoorPanel(width - thickness, 0.0f, anchors, null,
        railProfile.materials.surface, null);

    // Each door sits in the middle of a 10-unit gap: in the example above dr2 lands at y = 38 and
    // dr1 at y = 218.
    dr2.setPosition(0.0f, -height / 2.0f + lowHeight +
        5.0f, 0.0f, true);
    dr1.setPosition(0.0f, -height / 2.0f + lowHeight +
        10.0f + 5.0f +
        topHeight, 0.0f, true);

    dr2.setRotation(Vector3.Y.cpy(), -90.0f, true);
    dr1.setRotation(Vector3.Y.cpy(), -90.0f, true);

    panels.add(dr1);
    panels.add(dr2);
  }

}
