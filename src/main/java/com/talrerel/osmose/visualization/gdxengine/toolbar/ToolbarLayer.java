/*
 * Render pass that owns the manipulation toolbar's scene2d stage. create loads every toolbar and
 * marker icon synchronously, builds a stage on the screen holder's orthographic camera, and puts
 * it first in the input multiplexer. It then creates the up panel, the tooltip and the move button
 * panel, and hands the panels to the TouchManipulator, and to the optional EmptyInputProcessor, as
 * overlayHandle and hint. Each frame, update advances the stage's actions and afterRender draws
 * it. create must run before update and afterRender, which use the stage without a null check.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.DimensionedObj;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.graphics.OrthographicCameraWrapper;
import com.talrerel.osmose.visualization.gdxengine.input.EmptyInputProcessor;
import com.talrerel.osmose.visualization.gdxengine.input.TouchManipulator;
import com.talrerel.osmose.visualization.gdxengine.render.widget.PoiRender;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.CameraController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.input2.UiOverlay;

public final class ToolbarLayer extends AssetManagerDisposer implements RenderPass {

  public static final String moveIconPath = VisualizationListener.iconFolder + "move.png";
  public static final String upIconPath = VisualizationListener.iconFolder + "up.png";
  public static final String rotateIconPath = VisualizationListener.iconFolder + "rotate.png";
  /**
   * The precise icons are read by MoveButtonPanel; in ROTATE mode its forward and backward slots
   * use the counter-clockwise and clockwise ones instead.
   */
  public static final String preciseForwardIconPath =
    VisualizationListener.iconFolder + "precise_forward.png";
  public static final String preciseLeftIconPath =
    VisualizationListener.iconFolder + "precise_left.png";
  public static final String preciseRightIconPath =
    VisualizationListener.iconFolder + "precise_right.png";
  public static final String preciseBackwardIconPath =
    VisualizationListener.iconFolder + "precise_backward.png";
  public static final String preciseClockwiseIconPath =
    VisualizationListener.iconFolder + "precise_clockwise.png";
  public static final String preciseCounterClockwiseIconPath =
    VisualizationListener.iconFolder + "precise_counter_clockwise.png";
  public static final String moveSelectedIconPath =
    VisualizationListener.iconFolder + "move_selected.png";
  public static final String upSelectedIconPath =
    VisualizationListener.iconFolder + "up_selected.png";
  public static final String rotateSelectedIconPath =
    VisualizationListener.iconFolder + "rotate_selected.png";

  /**
   * Shared with other input processors; the stage is inserted into it at index 0.
   */
  private final InputMultiplexer inputMultiplexer;
  private final TouchManipulator toolbarState;
  public Stage stage;
  public UpTogglePanel upPanel;
  public MoveButtonPanel moveButtons;
  public Tooltip tooltip;
  public AccessoryToolbar currentLayout;
  public Skin skin;
  private final EmptyInputProcessor references;
  public final CameraController screenHolder;
  public com.talrerel.osmose.visualization.gdxengine.camera.CameraController renderer;
  /**
   * Pixel rectangle that the up panel clamps its position to.
   */
  public final Rectangle bounds;

  public ToolbarLayer(
    final InputMultiplexer inputMultiplexer,
    final TouchManipulator toolbarState,
    final CameraController screenHolder,
    final Rectangle boundsPx,
    final EmptyInputProcessor bundle,
    final com.talrerel.osmose.visualization.gdxengine.camera.CameraController vRenderer
  ) {
    this.inputMultiplexer = inputMultiplexer;
    this.toolbarState = toolbarState;
    this.screenHolder = screenHolder;
    this.bounds = boundsPx;
    this.references = bundle;
    this.renderer = vRenderer;
  }

  @Override
  public void create() {
    // Queue the icon textures used by the overlay widgets and scene markers.
    primaryAssets.load(moveIconPath, Surface.class);
    primaryAssets.load(upIconPath, Surface.class);
    primaryAssets.load(rotateIconPath, Surface.class);
    primaryAssets.load(preciseForwardIconPath, Surface.class);
    primaryAssets.load(preciseBackwardIconPath, Surface.class);
    primaryAssets.load(preciseLeftIconPath, Surface.class);
    primaryAssets.load(preciseRightIconPath, Surface.class);
    primaryAssets.load(preciseClockwiseIconPath, Surface.class);
    primaryAssets.load(preciseCounterClockwiseIconPath, Surface.class);
    primaryAssets.load(moveSelectedIconPath, Surface.class);
    primaryAssets.load(upSelectedIconPath, Surface.class);
    primaryAssets.load(rotateSelectedIconPath, Surface.class);
    primaryAssets.load(AccessoryToolbar.REPLACE_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.REPLACE_SELECTED_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.COLOR_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.COLOR_SELECTED_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.DELETE_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.DELETE_SELECTED_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.ROTATE_ICON, Surface.class);
    primaryAssets.load(AccessoryToolbar.ROTATE_SELECTED_ICON, Surface.class);
    primaryAssets.load(BasePoint.CONFIG_ICON_PATH, Surface.class);
    primaryAssets.load(BasePoint.INFO_ICON_PATH, Surface.class);
    primaryAssets.load(PoiRender.configIconPath, Surface.class);
    primaryAssets.load(PoiRender.colorIconPath, Surface.class);
    primaryAssets.load(PoiRender.selectedIconPath, Surface.class);
    primaryAssets.load(DimensionedObj.flipHorsToutPath, Surface.class);
    primaryAssets.load(DimensionedObj.flipNormalPath, Surface.class);

    // Loads the whole queue before continuing; the panels read icons from this same cache when they
    // build buttons.
    primaryAssets.finishLoading();
    // Built after loading; the panels look up button styles such as toolbarbutton and buttonUpSel
    // in this skin.
    this.skin = UiOverlay.createSkin();

    // A ScreenViewport maps one world unit to one pixel, so panel positions and icon sizes are in
    // pixels.
    this.stage =
      new Stage(
        new ScreenViewport(((OrthographicCameraWrapper) screenHolder.orthoCamera).getCamera())
      );
    // Index 0 lets the stage see each event first; InputMultiplexer stops at the first processor
    // returning true, so a touch handled by a toolbar button doesn't reach the processors after
    // it.
    inputMultiplexer.addProcessor(0, stage);

    // The up panel must exist before the move panel, whose constructor already lays out against
    // upPanel's x and position.
    this.upPanel = new UpTogglePanel(skin, toolbarState, bounds);
    this.tooltip = new Tooltip(skin);
    this.moveButtons = new MoveButtonPanel(primaryAssets, skin, toolbarState, upPanel, tooltip);

    // The stage draws actors in insertion order, so both panels are drawn over the tooltip.
    stage.addActor(this.tooltip);
    stage.addActor(this.upPanel);
    stage.addActor(this.moveButtons);

    // With transform on, these groups apply their scale and rotation to their children when
    // drawing.
    this.upPanel.setTransform(true);
    this.moveButtons.setTransform(true);

    // Both panels are built hidden; hide(true) also disables their touch and starts a fade-out.
    // The hint is hidden only when hintEnabled is set.
    toolbarState.overlayHandle = upPanel;
    toolbarState.overlayHandle.hide(true);
    toolbarState.hint = moveButtons;
    if (toolbarState.hintEnabled) {
      toolbarState.hint.hide(true);
    }

    // The extra processor is optional; when present, it gets the same two panels.
    if (this.references != null) {
      this.references.overlayHandle = this.upPanel;
      this.references.hint = this.moveButtons;
    }
  }

  @Override
  public void show() {}

  @Override
  public void hide() {}

  @Override
  public void pause() {}

  @Override
  public void resume() {}

  @Override
  public void resize(final int width, final int height) {
    // resize can arrive before create, while the stage is still null. Passing true recentres the
    // camera so the stage origin is the bottom-left of the new size.
    if (stage != null) {
      stage.getViewport().update(width, height, true);
    }
    // While a selection is active and not locked, the manipulation is recomputed from the current
    // pointer position after the viewport change.
    if (toolbarState.selected && !toolbarState.locked) {
      toolbarState.updateManipulation(Gdx.input.getX(), Gdx.input.getY());
    }
  }

  @Override
  public void afterRender() {
    stage.draw();
  }

  @Override
  public void update() {
    // Delta is capped at 1/30 s, so after a 0.5 s stall the 0.3 s fades advance only about 0.033 s
    // in that frame instead of finishing at once.
    stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
  }

  @Override
  public void release() {}
}
