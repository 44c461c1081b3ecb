/*
 * Shows the measured size of either one Furniture2 target or a bare bounding box as a grey
 * wireframe box with three screen-space labels for length, height and depth, plus a switch that
 * toggles between two sets of figures. setTarget or setDimensions chooses the source and formats
 * the label strings once. After that, update runs each frame: while visible it calls refreshFrame,
 * which runs selectVisibleEdges and then updateLayout. selectVisibleEdges picks the box edges
 * facing the camera, and updateLayout places the labels, the switch and the line meshes. The line
 * geometry is cached between frames and is rebuilt only after hideAll, setTarget or setDimensions
 * clears it.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.core.graphics.math.vector.vec4.Color2;
import com.talrerel.core.graphics.math.vector.vec4.ColorConstants;
import com.talrerel.cache.surface.Surface;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.render.SceneRenderer;
import com.talrerel.osmose.visualization.gdxengine.basics3d.helpers.Text2D;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.toolbar2.DimensionSwitch;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.PhysicsType;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;
import com.talrerel.osmose.visualization.gdxengine.render.renderers.models.primitives.Lines3D;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Displays a pretty bit of information to the user
 * to summarize a dimensionedModel size.
 * <br/> Expands on {@link ComposedObj}
 */
public class DimensionedObj extends ComposedObj {

  /**
   * Asset keys looked up in AssetManagerDisposer.primaryAssets by the constructor, so both images
   * must already be loaded there before an instance is created.
   */
  public static final String flipHorsToutPath = VisualizationListener.iconFolder + "flip_2_horsTout.png";
  public static final String flipNormalPath = VisualizationListener.iconFolder + "flip_2_normal.png";
  /**
   * Shared by the label font and by every dimension line mesh, so changing it recolours text and
   * lines together.
   */
  private static final Color2 greyColor = new Color2(0.549f, 0.549f, 0.549f, 1f);
  /**
   * Supplies the camera used for edge selection and for every screen projection.
   */
  private final CameraInputHandler context;
  /**
   * Pixel size chosen from the screen density in the constructor and fixed afterwards, because the
   * font is loaded with it only once.
   */
  private final int fontSize;
  /**
   * The two sources are exclusive: setTarget nulls boundingBox and setDimensions nulls target, and
   * the target branch wins whenever target is set.
   */
  public Furniture2 target;
  /**
   * While true, updateLayout leaves the three labels where they were instead of placing them
   * again.
   */
  public boolean labelsLocked;
  /**
   * Copy of the box given to setDimensions, stretched so it reaches y = 0.
   */
  public BoundingBox boundingBox;
  private ImageObj floorDimension;
  private ImageObj wallDimension;
  /**
   * Decides which suffixes and letters updateLabels writes. It is replaced by the caller's unit in
   * setDimensions and by the target's unit in setTarget.
   */
  private Model3D.DimensionUnit unit = Model3D.DimensionUnit.METRIC;
  private Surface flipHorsToutTexture;
  private Surface flipNormalTexture;
  private Surface grilleTexture;
  /**
   * Holds the sanitized millimetre sizes after setDimensions but the target's center after
   * setTarget. selectVisibleEdges also passes it to resize the enclosing box.
   */
  private Vector3 dimensions;
  private String dimensionLength;
  private String dimensionHeight;
  private String dimensionDepth;
  /**
   * Copy of the target's own target vector, formatted into the overall strings without any unit
   * factor.
   */
  private Vector3 offset;
  /**
   * Overall figures are set only by setTarget, so after a setDimensions call they keep their
   * previous values.
   */
  private String overallLength;
  private String overallHeight;
  private String overallDepth;
  /**
   * Holds the two cached Lines3D meshes used in DIMENSION mode.
   */
  private LineBoxObj dimensionLines;
  /**
   * Holds the cached segment list used in OVERALL mode.
   */
  private LineBoxGroupObj overallLines;
  private SceneRenderer font;
  private Text2D lengthLabel;
  private Text2D heightLabel;
  private Text2D depthLabel;
  private DimensionSwitch flipView;
  /**
   * Local copy of flipView.dimensionMode. It is read back at the end of every updateLayout, so a
   * click on the switch takes effect on the following frame.
   */
  private DisplayMode mode;
  /**
   * Multiplier applied to all three labels at the start of each layout pass.
   */
  public float labelScale;

  /**
   * @param context parent cameraInputHandler reference
   */
  public DimensionedObj(CameraInputHandler context) {
    super();
    this.context = context;
    // The overlay takes no part in physics or picking, so it never blocks selection of the scene
    // objects under it.
    setPhysicalSupport(false);
    setPhysicMode(PhysicsType.NO_PHYSIC);
    setSelectable(false);
    // Cast to Surface, so the asset stored under each path must be of that type or the constructor
    // throws ClassCastException.
    flipHorsToutTexture = (Surface) AssetManagerDisposer.primaryAssets.get(
        flipHorsToutPath);
    flipNormalTexture = (Surface) AssetManagerDisposer.primaryAssets.get(
        flipNormalPath);
    // Maps each screen density bucket to a font pixel size; for example DENSITY_2 gives 42 and any
    // bucket not listed falls back to 22, the same as DENSITY_1.
    switch (VisualizationListener.screenDensity) {
      case DENSITY_0_75:
        fontSize = 13;
        break;
      case DENSITY_1:
        fontSize = 22;
        break;
      case DENSITY_1_5:
      case GWT:
        fontSize = 32;
        break;
      case DENSITY_2:
        fontSize = 42;
        break;
      case DENSITY_3:
      case DENSITY_4:
        fontSize = 52;
        break;
      default:
        fontSize = 22;
        break;
    }

    // The grid image that covers the floor and wall planes created in setDimensions.
    grilleTexture = new GdxTexture("3d/textures/grille.png");
    dimensions = new Vector3();
    offset = new Vector3();
    dimensionLines = new LineBoxObj();
    addChild(dimensionLines);
    overallLines = new LineBoxGroupObj();
    addChild(overallLines);
    // One grey font with a border, loaded at fontSize, that all three labels share. remove resets
    // it.
    font = EnginePlugInManager.getDefault()
        .getElementLoader()
        .loadWithSettings(
         "fonts/Montserrat-Regular.ttf",
         SceneRenderer.RenderSettings.create(
                fontSize,
                greyColor,
                2,
                ColorConstants.BORDER
            )
        );
    // Labels start empty and get their text from updateLabels once a target or box is set.
    lengthLabel = new Text2D("", font);
    addChild(lengthLabel);
    heightLabel = new Text2D("", font);
    addChild(heightLabel);
    depthLabel = new Text2D("", font);
    addChild(depthLabel);
    // The switch flips its own dimensionMode when used; this object only reads it back at the end
    // of each layout pass.
    flipView = new DimensionSwitch(
        flipHorsToutTexture, flipNormalTexture);
    addChild(flipView);
    // Starts in whatever mode the switch reports, and stays hidden until update finds the object
    // visible.
    mode = flipView.dimensionMode;
    // Hidden until a source is set and the frame loop shows it.
    hide();
    labelScale = 1;
  }

  /**
   * Used to setup the instances for some 2D planes linked to a boundingbox to
   * represent the base grid and the wall, and also synchronize the
   * dimension labels. You must provide a boundingBox
   * to correctly use this method.
   *
   * @param _bb                 boundingBox use to place the planes, set in
   *                            order to reorient them according to the
   *                            geometrical center of the bounding box.
   * @param _showWall           parameter indicating that the boundingBox center
   *                            must lay on x,z plane and that a wall plane is
   *                            placed behind it.
   * @param _u                  unit of the item used to determine the user
   *                            dimension readable number
   * @param _overallDimensions the exact dimensions vector, in millimeters
   */
  public final void setDimensions(
      BoundingBox _bb,
      boolean _showWall,
      Model3D.DimensionUnit _u,
      Vector3 _overallDimensions
  ) {
    // Works on a copy, so later stretching never alters the caller's box.
    boundingBox = new BoundingBox(_bb);
    // Pulls a floating box down to the floor; for example min.y = 0.5 is extended to the point
    // (min.x, 0, min.z), so min.y becomes 0 and the floor grid lies at y = 0.
    if (boundingBox.min.y > 0.0f) {
      boundingBox.ext(boundingBox.min.x, 0.0f, boundingBox.min.z);
    }
    unit = _u;

    // Center of the stretched box; center.y minus half the height equals min.y, the box bottom
    // where the floor grid goes.
    Vector3 center = new Vector3();
    boundingBox.getCenter(center);

    // Drops any plane from an earlier call, so repeated calls never stack grids.
    if (floorDimension != null) {
      removeChild(floorDimension);
      floorDimension = null;
    }
    // Floor grid covering width by depth, placed at the bottom of the box with Y as its first
    // vector argument.
    floorDimension = new ImageObj(
        Vector32.UNIT_Y, center.cpy().add(
        0.0f, -boundingBox.getHeight() / 2, 0.0f),
        boundingBox.getWidth(), boundingBox.getDepth(),
        grilleTexture, "Floor Dimension"
    );
    floorDimension.addToScene();
    addChild(floorDimension);

    // Extending to the center's (x, 0, z) projection makes the box cross y = 0 even when it lies
    // wholly below it, so the wall spans the floor line.
    if (_showWall) {
      boundingBox.ext(
          boundingBox.getCenter(new Vector3()).scl(1, 0, 1)
      );
      // Center must be read again because the extension above may have moved it.
      boundingBox.getCenter(center);

      if (wallDimension != null) {
        removeChild(wallDimension);
        wallDimension = null;
      }
      // Wall grid covering width by height, placed at center.z minus half the depth, which is the
      // box's minimum-z side.
      wallDimension = new ImageObj(
          Vector32.UNIT_Z, center.cpy().add(
          0.0f, 0.0f, -boundingBox.getDepth() / 2),
          boundingBox.getWidth(), boundingBox.getHeight(),
          grilleTexture, "Wall Dimension"
      );
      wallDimension.addToScene();
      addChild(wallDimension);
    }

    // Clearing the target makes updateLayout and hasContent use the bounding-box branch. Clearing
    // the line caches forces a rebuild for the new box on the next frame.
    target = null;
    dimensionLines.clearAll();
    overallLines.clearAll();
    // Forces both the local mode and the switch back to DIMENSION so the per-model figures show
    // first.
    mode = DisplayMode.DIMENSION;
    flipView.dimensionMode = DisplayMode.DIMENSION;

    // The factor stays 0 for REBEL, so all three REBEL figures are formatted from zero.
    float Factor = 0.0f;
    // Sanitized in place, so the caller's vector may be changed.
    Geometry.sanitize(_overallDimensions);
    dimensions.set(_overallDimensions);

    // Millimetres times 0.1 give centimetres and times 0.0393701 give inches.
    switch (_u) {
      case METRIC:
        Factor = 0.1f; // cm
        break;
      case IMPERIAL:
        Factor = 0.0393701f; // in
        break;
      default:
      case REBEL:
        break;
    }

    // Rounds half up to one decimal and drops trailing zeros; for example 1234 mm becomes 123.4 cm
    // and shows "123.4", while 1200 mm becomes 120.0, is stripped to 1.2E+2 and shows "120"
    // because of toPlainString. In inches, 1000 mm becomes 39.3701 and shows "39.4".
    dimensionLength = new BigDecimal(dimensions.x * Factor)
        .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
        .toPlainString();
    dimensionHeight = new BigDecimal(dimensions.y * Factor)
        .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
        .toPlainString();
    dimensionDepth = new BigDecimal(dimensions.z * Factor)
        .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
        .toPlainString();

    // Writes the new strings into the labels right away instead of waiting for the next layout
    // pass.
    updateLabels(unit);
  }

  /**
   * Chooses the overall or the dimension strings by mode and the letters and suffix by unit. A
   * unit with no case here leaves the texts as they were. A null string shows as "null".
   */
  private void updateLabels(Model3D.DimensionUnit unit) {
    // The parameter shadows the field; every call in this class passes the field itself.
    switch (mode) {
      case OVERALL:
        switch (unit) {
          case METRIC:
            lengthLabel.setText("L: " + overallLength + " cm");
            heightLabel.setText("H: " + overallHeight + " cm");
            depthLabel.setText("P: " + overallDepth + " cm");
            break;
          case IMPERIAL:
            lengthLabel.setText("W: " + overallLength + " in");
            heightLabel.setText("H: " + overallHeight + " in");
            depthLabel.setText("D: " + overallDepth + " in");
            break;
          case REBEL:
            lengthLabel.setText("Year: " + overallLength + " LY");
            heightLabel.setText("Year: " + overallHeight + " LY");
            depthLabel.setText("Year: " + overallDepth + " LY");
            break;
        }
        break;
      case DIMENSION:
        switch (unit) {
          case METRIC:
            lengthLabel.setText("L: " + dimensionLength + " cm");
            heightLabel.setText("H: " + dimensionHeight + " cm");
            depthLabel.setText("P: " + dimensionDepth + " cm");
            break;
          case IMPERIAL:
            lengthLabel.setText("W: " + dimensionLength + " in");
            heightLabel.setText("H: " + dimensionHeight + " in");
            depthLabel.setText("D: " + dimensionDepth + " in");
            break;
          case REBEL:
            lengthLabel.setText("Year: " + dimensionLength + " LY");
            heightLabel.setText("Year: " + dimensionHeight + " LY");
            depthLabel.setText("Year: " + dimensionDepth + " LY");
            break;
        }
        break;
    }
  }

  /**
   * check if the astel has graphics that need to be displayed.
   *
   * @return boolean to show the dimensionedModel
   */
  public final boolean hasContent() {
    // Returns true when a target is set with a non-zero center, or when a box is set and the
    // stored dimensions are non-zero. A fresh instance with neither returns false.
    return !(target == null || Geometry.isZero(target.getCenter()))
        || !(boundingBox == null || Geometry.isZero(dimensions));
  }

  /**
   * Sets the model whose dimensions are displayed.
   *
   * @param _instance to show linked to the dimensioned_model Object
   */
  public final void setTarget(Furniture2 _instance) {
    // A null argument is ignored and the current source, labels and caches stay unchanged.
    if (_instance != null) {
      target = _instance;
      // Drops the box source and its grids, because the target now defines the box.
      boundingBox = null;
      if (floorDimension != null) {
        removeChild(floorDimension);
        floorDimension = null;
      }
      if (wallDimension != null) {
        removeChild(wallDimension);
        wallDimension = null;
      }
      // Labels take the target's unit, not the unit last given to setDimensions.
      unit = _instance.dimensionUnit;
      dimensionLines.clearAll();
      overallLines.clearAll();
      mode = DisplayMode.DIMENSION;
      flipView.dimensionMode = DisplayMode.DIMENSION;

      // The target null check always passes here. A target with no children skips this block, so
      // the dimension strings keep their earlier values.
      if (target != null && target.getChildren().size > 0) {
        // The target's center is taken as the size to display.
        dimensions.set(target.getCenter());
        Vector3 extent = target.getExtent();

        // The first branch converts the center when the extent is unusable (invalid or zero). The
        // second uses a valid extent as it stands, with no unit factor. If neither applies, the
        // strings are left empty.
        if (Geometry.isValid(dimensions) &&
            (!Geometry.isValid(extent) ||
                Geometry.isZero(extent))) {

          // Uses the same millimetre factors as setDimensions: 0.1 for centimetres and 0.0393701
          // for inches. A unit with no case leaves the strings unchanged.
          switch (target.dimensionUnit) {
            case METRIC:
              dimensionLength = new BigDecimal(
                  dimensions.x * 0.1f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              dimensionHeight = new BigDecimal(
                  dimensions.y * 0.1f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              dimensionDepth = new BigDecimal(
                  dimensions.z * 0.1f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              break;
            case IMPERIAL:
              dimensionLength = new BigDecimal(
                  dimensions.x * 0.0393701f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              dimensionHeight = new BigDecimal(
                  dimensions.y * 0.0393701f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              dimensionDepth = new BigDecimal(
                  dimensions.z * 0.0393701f)
                  .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
                  .toPlainString();
              break;
            case REBEL:
              dimensionLength = "3275";
              dimensionHeight = "3275";
              dimensionDepth = "3275";
              break;
            default:
              break;
          }

        } else if (Geometry.isValid(extent)) {

          // The extent is rounded to one decimal with no unit conversion, and REBEL substitutes a
          // fixed figure for every axis.
          dimensionLength = new BigDecimal(
              target.dimensionUnit == Model3D.DimensionUnit.REBEL ? 3275 : extent.x)
              .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
              .toPlainString();
          dimensionHeight = new BigDecimal(
              target.dimensionUnit == Model3D.DimensionUnit.REBEL ? 3275 : extent.y)
              .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
              .toPlainString();
          dimensionDepth = new BigDecimal(
              target.dimensionUnit == Model3D.DimensionUnit.REBEL ? 3275 : extent.z)
              .setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros()
              .toPlainString();

        } else {
          // Empty strings make the labels show only their letter and suffix.
          dimensionLength = "";
          dimensionHeight = "";
          dimensionDepth = "";
        }
      }

      // The overall figures come from the instance's own target vector, not from its center or
      // extent.
      offset.set(_instance.target);
      // The same one-decimal rounding as above; for example 45.25 rounds half up to "45.3".
      overallLength = new BigDecimal(offset.x).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
      overallHeight = new BigDecimal(offset.y).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();
      overallDepth = new BigDecimal(offset.z).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString();

      // Texts follow the current mode, which is DIMENSION right after this call.
      updateLabels(unit);
    }
  }

  /**
   * calculate the position of a label next to the matching linesegment.
   *
   * @param labelLine      linesegment anchor for the label
   * @param modelCenter2D center 2d position label needs to restrain
   * @param camera         camera used to project positions on the screen
   * @param textLabel      the label, a {@link Text2D} Object
   * @return 2d position at which the lable should be placed
   */
  private static Vector2 placeLabel(
      Segment labelLine,
      Vector2 modelCenter2D,
      PerspectiveCamera camera,
      Text2D textLabel
  ) {
    // Starts from the segment midpoint projected to screen pixels. PerspectiveCamera.project
    // overwrites the vector it is given.
    Vector3 Anchor$ = new Vector3();
    // The start point is copied first, so add and scl leave the segment itself unchanged.
    Anchor$.set(labelLine.start.cpy().add(labelLine.end).scl(.5f));
    camera.project(Anchor$);

    // Only the label's width and height survive, because setPosition below replaces the x and y
    // built here from its offset.
    Rectangle textLabelBound =
        new Rectangle(
            textLabel.offset.x - textLabel.width / 2,
            textLabel.offset.y - textLabel.height / 2,
            textLabel.width,
            textLabel.height
        );
    Vector2 labelPosition = new Vector2(Anchor$.x, Anchor$.y);
    // Places the rectangle's lower-left corner one label height below the anchor, so the rectangle
    // hangs down from the midpoint.
    textLabelBound.setPosition(
        labelPosition.x,
        labelPosition.y - textLabelBound.height
    );

    // Screen vector from the model center out to the midpoint, which later sets the push
    // direction.
    Vector2 direction = labelPosition.cpy().sub(modelCenter2D);

    // Endpoints are copied before projection because project writes into its argument, and the
    // segment must stay in world space.
    Anchor$.set(
        camera.project(labelLine.start.cpy())
    );
    Vector2 lineStart2D = new Vector2(Anchor$.x, Anchor$.y);
    Anchor$.set(
        camera.project(labelLine.end.cpy())
    );
    Vector2 lineEnd2D = new Vector2(Anchor$.x, Anchor$.y);

    // Gets a screen point that depends on the projected segment, the label rectangle and the
    // outward direction; its distance to the center is compared with the anchor's below.
    Vector2 projectionLabel = Geometry.intersectRectangle(
        lineStart2D,
        lineEnd2D,
        textLabelBound,
        direction
    );
    // If the anchor lies farther out than that point, the label moves by 1.1 times the vector from
    // the point to its nearest spot on the line. Otherwise it moves 40 pixels outward: an anchor
    // at (500,300) with the center at (400,300) gives (540,300).
    Vector2 Offset =
        labelPosition.dst(modelCenter2D) >
            projectionLabel.dst(modelCenter2D)
            ? Geometry.nearestPointOnLine(
            lineStart2D,
            lineEnd2D, projectionLabel)
            .cpy().sub(projectionLabel).scl(1.1f)
            : direction.setLength(40);

    // The result is in screen pixels, which the caller hands to the label as its offset.
    return labelPosition.add(Offset);
  }

  /**
   * updates every child of the dimensioned_model to position them in the right
   * place aka coordinates system, and also angling it in consequence, it is
   * called from {@link #refreshFrame}.
   *
   * @param _box   the three segments (x, y, z) carrying the dimension labels,
   *               null where none was found
   * @param _lines the remaining box edges
   * @param _camera        the backing object used to project the 3d into a 2d
   *                       bitmap representation, it needs position,
   *                       orientation and perspective
   */
  private void updateLayout(
      ArrayList<Segment> _box,
      ArrayList<Segment> _lines,
      PerspectiveCamera _camera
  ) {
    // Shows the object even if it was hidden, since update calls this only through refreshFrame.
    show();

    lengthLabel.setScale2(labelScale);
    heightLabel.setScale2(labelScale);
    depthLabel.setScale2(labelScale);

    // The box used here only gives the screen center for label and switch placement. The target
    // source wins over the box source, and the box branch also brings back any grids that hideAll
    // hid.
    final BoundingBox2 worldBb;
    if (target != null) {
      worldBb = target.getWorldBoundingBox();
    } else if (boundingBox != null) {
      // A missing source falls back to an empty BoundingBox2.
      worldBb = new BoundingBox2(boundingBox);
      if (floorDimension != null) {
        floorDimension.show();
      }
      if (wallDimension != null) {
        wallDimension.show();
      }
    } else {
      worldBb = new BoundingBox2();
    }

    // The projected center anchors the outward pushes of both the labels and the switch.
    Vector3 EmptyPoint = new Vector3();
    EmptyPoint.set(worldBb.computeCenter(
        new Vector3()));
    // project writes into EmptyPoint and returns it; the screen x and y are kept.
    EmptyPoint.set(_camera.project(EmptyPoint));
    Vector2 modelCenter2D = new Vector2(EmptyPoint.x, EmptyPoint.y);
    // The switch is moved only when the target's own vector is non-zero and differs from its
    // extent both exactly and approximately, that is, only when the overall figures can differ
    // from the per-model ones.
    if ((target != null && !Geometry.isZero(target.target)
        && !target.target.equals(target.getExtent()))
        && !Geometry.nearlyEquals(target.target, target.getExtent())) {
      // Component-wise maximum over both segment ends of every non-null segment in both lists
      // gives the box corner with the largest x, y and z.
      EmptyPoint.set(Float.NEGATIVE_INFINITY,
                     Float.NEGATIVE_INFINITY,
                     Float.NEGATIVE_INFINITY
      );
      for (Segment _obj : _box) {
        if (_obj == null) {
          continue;
        }
        EmptyPoint.set(
            _obj.start.x > EmptyPoint.x ? _obj.start.x : EmptyPoint.x,
            _obj.start.y > EmptyPoint.y ? _obj.start.y : EmptyPoint.y,
            _obj.start.z > EmptyPoint.z ? _obj.start.z : EmptyPoint.z
                      );
        EmptyPoint.set(
            _obj.end.x > EmptyPoint.x ? _obj.end.x : EmptyPoint.x,
            _obj.end.y > EmptyPoint.y ? _obj.end.y : EmptyPoint.y,
            _obj.end.z > EmptyPoint.z ? _obj.end.z : EmptyPoint.z
                      );
      }
      for (Segment _obj : _lines) {
        if (_obj == null) {
          continue;
        }
        EmptyPoint.set(
            _obj.start.x > EmptyPoint.x ? _obj.start.x : EmptyPoint.x,
            _obj.start.y > EmptyPoint.y ? _obj.start.y : EmptyPoint.y,
            _obj.start.z > EmptyPoint.z ? _obj.start.z : EmptyPoint.z
                      );
        EmptyPoint.set(
            _obj.end.x > EmptyPoint.x ? _obj.end.x : EmptyPoint.x,
            _obj.end.y > EmptyPoint.y ? _obj.end.y : EmptyPoint.y,
            _obj.end.z > EmptyPoint.z ? _obj.end.z : EmptyPoint.z
                      );
      }
      // That maximum corner is projected to the screen to anchor the switch.
      EmptyPoint.set(_camera.project(EmptyPoint));
      Vector2 FlipCornerRestraint = new Vector2(EmptyPoint.x, EmptyPoint.y);

      // Pushes the anchor 20% further from the model center; for example a corner at (600,400)
      // with the center at (400,300) moves to (640,420).
      FlipCornerRestraint.add(FlipCornerRestraint.cpy().sub(modelCenter2D)
                                  .scl(0.2f)
      );

      // the switch would leave the screen: use the minimum corner instead
      if (FlipCornerRestraint.x + flipView.width >=
          Gdx.graphics.getWidth() ||
          FlipCornerRestraint.y + flipView.height >=
              Gdx.graphics.getHeight()) {

        // Same scan with the minimum instead, so the switch moves to the opposite corner when it
        // would cross the right or top edge of the window.
        EmptyPoint.set(Float.POSITIVE_INFINITY,
                       Float.POSITIVE_INFINITY,
                       Float.POSITIVE_INFINITY
        );
        for (Segment _obj : _box) {
          if (_obj == null) {
            continue;
          }
          EmptyPoint.set(
              _obj.start.x < EmptyPoint.x ? _obj.start.x : EmptyPoint.x,
              _obj.start.y < EmptyPoint.y ? _obj.start.y : EmptyPoint.y,
              _obj.start.z < EmptyPoint.z ? _obj.start.z : EmptyPoint.z
                        );
          EmptyPoint.set(
              _obj.end.x < EmptyPoint.x ? _obj.end.x : EmptyPoint.x,
              _obj.end.y < EmptyPoint.y ? _obj.end.y : EmptyPoint.y,
              _obj.end.z < EmptyPoint.z ? _obj.end.z : EmptyPoint.z
                        );
        }
        for (Segment _obj : _lines) {
          if (_obj == null) {
            continue;
          }
          EmptyPoint.set(
              _obj.start.x < EmptyPoint.x ? _obj.start.x : EmptyPoint.x,
              _obj.start.y < EmptyPoint.y ? _obj.start.y : EmptyPoint.y,
              _obj.start.z < EmptyPoint.z ? _obj.start.z : EmptyPoint.z
                        );
          EmptyPoint.set(
              _obj.end.x < EmptyPoint.x ? _obj.end.x : EmptyPoint.x,
              _obj.end.y < EmptyPoint.y ? _obj.end.y : EmptyPoint.y,
              _obj.end.z < EmptyPoint.z ? _obj.end.z : EmptyPoint.z
                        );
        }
        EmptyPoint.set(_camera.project(EmptyPoint));
        FlipCornerRestraint.set(EmptyPoint.x, EmptyPoint.y);

        FlipCornerRestraint.add(FlipCornerRestraint.cpy().sub(modelCenter2D)
                                    .scl(0.2f)
        );
      }
      // apply places the switch at the computed screen point, and refresh is called after it.
      if (flipView != null) {
        flipView.apply(FlipCornerRestraint.x, FlipCornerRestraint.y
        );
        flipView.refresh();
      }

    }

    // Refreshes the texts each frame so a mode picked on the switch last frame is shown.
    updateLabels(unit);

    // The three entries are always present because selectVisibleEdges puts three slots in this
    // list. A null entry means no edge was found for that axis, and its label is hidden.
    Segment segX = _box.get(0);
    Segment segY = _box.get(1);
    Segment segZ = _box.get(2);

    Vector22 Offset_$$ = new Vector22();

    // Each label's segment is copied and moved by this object's matrix before projection, so the
    // stored edges are never changed.
    if (!labelsLocked) {
      if (segX != null) {
        lengthLabel.display();
        // Turns the world-space edge into a screen point next to it, pushed away from the model
        // center.
        Vector2 positionLabel = placeLabel(
            segX.copy().transform(
                getMatrix()
            ), modelCenter2D, _camera, lengthLabel
        );
        lengthLabel.setOffsetColor(Offset_$$
                                       .setXY(
                                           positionLabel.x, positionLabel.y
                                       )
        );
      } else {
        lengthLabel.hide();
      }
      if (segY != null) {
        heightLabel.display();
        Vector2 positionLabel = placeLabel(
            segY.copy().transform(
                getMatrix()
            ), modelCenter2D, _camera, heightLabel
        );
        heightLabel.setOffsetColor(Offset_$$
                                       .setXY(
                                           positionLabel.x, positionLabel.y
                                       )
        );
      } else {
        heightLabel.hide();
      }
      if (segZ != null) {
        depthLabel.display();
        Vector2 positionLabel = placeLabel(
            segZ.copy().transform(
                getMatrix()
            ), modelCenter2D, _camera, depthLabel
        );
        depthLabel.setOffsetColor(Offset_$$
                                      .setXY(
                                          positionLabel.x, positionLabel.y
                                      )
        );
      } else {
        depthLabel.hide();
      }
    }

    // DIMENSION builds its meshes only when both are null, and OVERALL fills its list only when it
    // is empty. In either mode, edges found on later frames are ignored until something clears the
    // caches.
    if (dimensionLines != null && overallLines != null) {
      switch (mode) {
        case DIMENSION:
          overallLines.hide();
          dimensionLines.show();
          // The meshes are built once from the first frame's segments. After that they are reused
          // until hideAll, setTarget or setDimensions clears them.
          if (
              !(
                  dimensionLines.lineMeshA != null ||
                      dimensionLines.lineMeshB != null
              )
          ) {
            // build the line meshes once
            dimensionLines.clearAll();
            // The first mesh holds the three per-axis segments, skipping null axes; the second
            // holds the remaining box edges.
            dimensionLines.lineMeshA = (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
            dimensionLines.add(dimensionLines.lineMeshA);
            dimensionLines.lineMeshA.setColor(greyColor);
            dimensionLines.lineMeshA.setWidth(3.0f);
            for (Segment _obj : _box) {
              if (_obj != null) {
                dimensionLines.lineMeshA.addLine(_obj.copy());
              }
            }
            dimensionLines.lineMeshA.build();
            dimensionLines.lineMeshB = (Lines3D) RenderSettings.createSceneEntry(Lines3D.typeId);
            dimensionLines.add(dimensionLines.lineMeshB);
            dimensionLines.lineMeshB.setColor(greyColor);
            dimensionLines.lineMeshB.setWidth(3.0f);
            for (Segment _obj : _lines) {
              dimensionLines.lineMeshB.addLine(_obj.copy());
            }
            dimensionLines.lineMeshB.build();
          }
          break;
        // Switching modes only hides one set and shows the other, so cached geometry for both sets
        // can exist at the same time.
        case OVERALL:
          dimensionLines.hide();
          overallLines.show();
          // addSegments gets this frame's per-axis and remaining edges, drawn in the same grey as
          // the meshes.
          if (overallLines.lineSegments.segments.isEmpty()) {
            overallLines.lineSegments.addSegments(_box, greyColor);
            overallLines.lineSegments.addSegments(_lines, greyColor);
          }
          break;
      }
    }

    // Mode is read back from the switch last, so a click during this frame changes lines and texts
    // on the next pass.
    mode = flipView.dimensionMode;
  }

  /**
   * Hides this object and all its children.
   */
  public final void hideAll() {
    // Clearing both line caches makes the next visible frame rebuild its geometry from fresh
    // edges.
    hide();
    flipView.hide();
    dimensionLines.hide();
    dimensionLines.clearAll();
    overallLines.hide();
    overallLines.clearAll();
    lengthLabel.hide();
    heightLabel.hide();
    depthLabel.hide();
    if (floorDimension != null)
      floorDimension.hide();
    if (wallDimension != null)
      wallDimension.hide();
  }

  @Override
  public void update(CameraController _controller) {
    // Runs the parent update first, then either lays out the whole overlay again or hides it with
    // everything attached, every frame.
    super.update(_controller);

    // While invisible, hideAll runs on every call and keeps the line caches empty.
    if (getVisibility()) {
      refreshFrame();
    } else {
      hideAll();
    }
  }

  /**
   * get the linesegments of a wireframe boundingbox from the provided
   * target or bounding box, split into the dimension segments and the rest.
   *
   * @param _target sceneGraphObj to get the 3d corners defined from
   * @param _box  boundingBox used when there is no target
   * @param _strip    receives one segment per axis (x, y, z) to carry the
   *                  dimension labels, null where none was found
   * @param _lines    receives the remaining box edges
   */
  private void selectVisibleEdges(
      Furniture2 _target,
      BoundingBox _box,
      ArrayList<Segment> _strip,
      ArrayList<Segment> _lines
  ) {

    // get the vertices of the global dimension line or of the target model
    BoundingBox2 EnclosingBox;
    // Builds the box to outline from the current mode: DIMENSION resizes the target's world box
    // with the stored dimensions and zero vectors. OVERALL also passes the target's position and
    // delta scaled by a unit factor. With no target it falls back to the given box or an empty
    // one.
    if (_target != null) {
      switch (mode) {
        case DIMENSION:
          EnclosingBox = _target.getWorldBoundingBox().copy();
          EnclosingBox.resize(dimensions, new Vector3(), new Vector3());
          break;
        default:
        case OVERALL:
          EnclosingBox = _target.getWorldBoundingBox().copy();
          // 10 and 25.399986 match millimetres per centimetre and per inch; REBEL scales by
          // positive infinity, and any unit not listed keeps 1.
          float Factor = 1;
          switch (_target.dimensionUnit) {
            case REBEL:
              Factor = Float.POSITIVE_INFINITY;
              break;
            case METRIC:
              Factor = 10f;
              break;
            case IMPERIAL:
              Factor = 25.399986f;
              break;
          }
          // The world box is copied before resizing so the target's own box is never changed.
          EnclosingBox.resize(
              dimensions,
              _target.position.cpy().scl(Factor),
              _target.delta.cpy().scl(Factor)
          );
          break;
      }
    } else if (_box != null) {
      EnclosingBox = new BoundingBox2(_box);
    } else {
      EnclosingBox = new BoundingBox2();
    }

    // Uses copies of the camera's direction and position so later math cannot move the camera.
    final PerspectiveCamera _camera = context.camera;
    Vector3 _dir = _camera.direction.cpy();
    Vector3 _loc = _camera.position.cpy();

    ArrayList<BoundingBox2.BoxFace> _faces = new ArrayList<BoundingBox2.BoxFace>();
    // select the 3d faces turned toward the camera according to the view
    // direction, then we store them in a list
    for (BoundingBox2.BoxFace _face : BoundingBox2.BoxFace.values()) {
      // Keeps a face only when its plane normal points against the view direction by more than
      // 0.1. For example, a view straight down along -Y keeps a face with normal (0,1,0) (dot -1)
      // and drops the side faces (dot 0).
      if (!_face.equals(BoundingBox2.BoxFace.FACE_ERROR) &&
          EnclosingBox.getFacePlane(_face).getNormal().dot(_dir) < -0.1f) {
        _faces.add(_face);
      }
    }

    ArrayList<Segment> _visible = new ArrayList<Segment>();
    // keep only the box edges whose both ends are on the screen and on the
    // selected faces
    for (Segment _obj : EnclosingBox.edges) {
      if (_obj == null) {
        continue;
      }

      // faces each end point of the segment belongs to
      ArrayList<BoundingBox2.BoxFace> _objFaces = EnclosingBox.facesOf(_obj.start);
      ArrayList<BoundingBox2.BoxFace> _objFaces$ = EnclosingBox.facesOf(_obj.end);

      // project both end points on the screen
      Vector3 _$s = _camera.project(_obj.start.cpy());
      Vector3 _$e = _camera.project(_obj.end.cpy());

      // check the end points' faces against the selected faces
      boolean _vstart = BoundingBox2.haveCommonFace(
          _faces,
          _objFaces
      );
      boolean _vend = BoundingBox2.haveCommonFace(
          _faces,
          _objFaces$
      );

      // An edge counts as visible only if both projected ends lie inside Geometry.screenBounds and
      // each end is on a kept face.
      boolean _test = false;
      if (Geometry.screenBounds.contains(_$s.x, _$s.y) &&
          Geometry.screenBounds.contains(_$e.x, _$e.y)) {
        _test = _vstart && _vend;
      }

      // add this line to the list
      if (_test) {
        _visible.add(_obj);
      }
    }

    // we add up every segment of the EnclosingBox
    _lines.addAll(EnclosingBox.edges);

    // one pass for each axis direction, so that each direction gets a
    // segment whenever one of its edges is visible

    _strip.add(null);
    // Three fixed slots, 0 for length, 1 for height and 2 for depth, that updateLayout reads by
    // index even when they stay null.
    _strip.add(null);
    _strip.add(null);

    // Seeds for selectEdge: for each axis, the first visible edge in the box's edge list, which
    // holds four edges per axis in x, y, z order.
    ArrayList<Segment> _back = new ArrayList<Segment>();
    _back.add(null);
    _back.add(null);
    _back.add(null);

    // first visible edge along the length
    for (int _$ = 0; _$ < 4; _$++) {
      // Edges 0 to 3 run along the length; the break keeps the earliest visible one.
      if (_visible.contains(EnclosingBox.edges.get(_$))) {
        _back.set(0, EnclosingBox.edges.get(_$));
        break;
      }
    }
    // first visible edge along the height
    for (int _$ = 4; _$ < 8; _$++) {
      if (_visible.contains(EnclosingBox.edges.get(_$))) {
        _back.set(1, EnclosingBox.edges.get(_$));
        break;
      }
    }
    // first visible edge along the depth
    for (int _$ = 8; _$ < 12; _$++) {
      if (_visible.contains(EnclosingBox.edges.get(_$))) {
        _back.set(2, EnclosingBox.edges.get(_$));
        break;
      }
    }

    // pick the edges of each selected face, starting from the previous choice
    for (BoundingBox2.BoxFace _face : _faces) {
      // Each kept face chooses an edge for the two axes lying in its plane, via selectEdge from
      // its two candidates, the previous choice, the camera position and the visible list. Later
      // faces overwrite earlier choices. Finally the chosen edges are removed from the full list
      // of box edges.
      switch (_face) {
        case FACE_Z_NEG:
          _strip.set(1,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXPosZNeg,
                         EnclosingBox.edgeXNegZNeg,
                         _back.get(1),
                         _loc, _visible
                     )
          );
          _back.set(1, _strip.get(1));
          _strip.set(0,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeYNegZNeg,
                         EnclosingBox.edgeYPosZNeg,
                         _back.get(0),
                         _loc, _visible
                     )
          );
          _back.set(0, _strip.get(0));
          break;
        case FACE_Z_POS:
          _strip.set(1,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXPosZPos,
                         EnclosingBox.edgeXNegZPos,
                         _back.get(1),
                         _loc, _visible
                     )
          );
          _back.set(1, _strip.get(1));
          _strip.set(0,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeYPosZPos,
                         EnclosingBox.edgeYNegZPos,
                         _back.get(0),
                         _loc, _visible
                     )
          );
          _back.set(0, _strip.get(0));
          break;
        case FACE_Y_POS:
          _strip.set(2,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXNegYPos,
                         EnclosingBox.edgeXPosYPos,
                         _back.get(2),
                         _loc, _visible
                     )
          );
          _back.set(2, _strip.get(2));
          _strip.set(0,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeYPosZPos,
                         EnclosingBox.edgeYPosZNeg,
                         _back.get(0),
                         _loc, _visible
                     )
          );
          _back.set(0, _strip.get(0));
          break;
        case FACE_Y_NEG:
          _strip.set(2,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXNegYNeg,
                         EnclosingBox.edgeXPosYNeg,
                         _back.get(2),
                         _loc, _visible
                     )
          );
          _back.set(2, _strip.get(2));
          _strip.set(0,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeYNegZNeg,
                         EnclosingBox.edgeYNegZPos,
                         _back.get(0),
                         _loc, _visible
                     )
          );
          _back.set(0, _strip.get(0));
          break;
        case FACE_X_POS:
          _strip.set(1,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXPosZPos,
                         EnclosingBox.edgeXPosZNeg,
                         _back.get(1),
                         _loc, _visible
                     )
          );
          _back.set(1, _strip.get(1));
          _strip.set(2,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXPosYPos,
                         EnclosingBox.edgeXPosYNeg,
                         _back.get(2),
                         _loc, _visible
                     )
          );
          _back.set(2, _strip.get(2));
          break;
        case FACE_X_NEG:
          _strip.set(1,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXNegZPos,
                         EnclosingBox.edgeXNegZNeg,
                         _back.get(1),
                         _loc, _visible
                     )
          );
          _back.set(1, _strip.get(1));
          _strip.set(2,
                     BoundingBox2.selectEdge(
                         EnclosingBox.edgeXNegYPos,
                         EnclosingBox.edgeXNegYNeg,
                         _back.get(2),
                         _loc, _visible
                     )
          );
          _back.set(2, _strip.get(2));
          break;
        default:
          break;
      }
    }

    // remove the selected dimension segments from the remaining box edges
    _lines.removeAll(_strip);

  }

  /**
   * Recomputes the box edges and lays out the lines and labels.
   */
  public final void refreshFrame() {
    // Box receives the three per-axis segments and Strip the remaining edges, matching the _box
    // and _lines parameters of updateLayout. Both lists are rebuilt every frame.
    ArrayList<Segment> Box = new ArrayList<Segment>();
    ArrayList<Segment> Strip = new ArrayList<Segment>();

    // Edge selection must run first because it fills both lists that the layout pass reads.
    selectVisibleEdges(
        target, boundingBox, Box, Strip
    );
    // Uses the same camera as edge selection so the two passes agree on what is on screen.
    updateLayout(Box, Strip, context.camera);
  }

  @Override
  public void remove() {
    // References are dropped after the parent removal, and the shared font is reset last.
    super.remove();
    // After this, the label, switch and line fields are null, so the instance cannot be laid out
    // again.
    dimensionDepth = overallDepth = null;
    depthLabel = null;
    lengthLabel = null;
    overallLength = null;
    dimensionHeight = dimensionLength = null;
    heightLabel = null;
    overallHeight = null;
    flipView = null;
    overallLines = null;
    dimensionLines = null;
    target = null;
    boundingBox = null;
    flipHorsToutTexture = flipNormalTexture = null;
    // The font was loaded by this instance in its constructor, so it is reset here along with the
    // rest.
    font.reset();
  }

  /**
   * Which dimensions are displayed.
   */
  public enum DisplayMode {
    /**
     * OVERALL shows the figures from the target's own vector and DIMENSION the per-model sizes;
     * the switch and the layout pass move between them.
     */
    OVERALL, DIMENSION;

    /**
     * toggle from an enumeration member to another.
     *
     * @param _mode enum locator to change
     */
    public static DisplayMode switchDim(DisplayMode _mode) {
      // Returns the other constant, so two calls give back the original; a null argument throws
      // NullPointerException in the switch.
      switch (_mode) {
        case OVERALL:
          return DIMENSION;
        case DIMENSION:
          return OVERALL;
        default:
          return null;
      }
    }
  }

}
