/*
 * Builds and places a scene2d table of step buttons (forward/backward and left/right) beside the
 * up toggle panel. Each first-pointer press is forwarded to the ControlsListener while a step
 * tooltip is shown. setMode picks one of three ButtonLayout grids from the manipulation mode.
 * Every layout change goes through applyLayout, which clears the table, sizes it, computes an
 * origin from the up panel's position and slides the panel there. The mode field must be set
 * before the buttons are built, because the forward and backward icons depend on it. upActive and
 * rotateActive are set from outside and push the two-button layouts downward.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.cache.AssetCache;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.input.TouchManipulator;

/**
 * Scene2d panel of precise move buttons.
 */
@Deprecated
public final class MoveButtonPanel extends Table implements Disposable {

  /**
   * Set from outside; together with rotateActive and the current mode, it decides how many button
   * steps computeOrigin shifts the two-button layouts down.
   */
  public boolean upActive;
  public boolean rotateActive;
  public int touchY;
  public int touchX;
  /**
   * Rewritten by computeOrigin on every layout pass, then read by applyLayout and by the tooltip
   * placement to decide which side of the up panel the buttons sit on.
   */
  private boolean alignLeft = true;

  private AssetCache assets;
  private Skin skin;
  private final ControlsListener actions;
  private UpTogglePanel upPanel;
  private Button forwardButton;
  private Button backwardButton;
  private Button leftButton;
  private Button rightButton;
  /**
   * Static, so all instances share it; each constructor overwrites it with the application icon
   * size, and every cell size, offset and clamp below derives from it.
   */
  private static int buttonSize = 60;
  private TouchManipulator.Mode mode;
  private int panelWidth;
  private int panelHeight;
  /**
   * Current grid; showAt rebuilds with it, and updateSize and computeOrigin branch on it.
   */
  private ButtonLayout layout;
  private Tooltip tooltip;

  public MoveButtonPanel(
    final AssetCache assets,
    final Skin skin,
    final ControlsListener actions,
    final UpTogglePanel upPanel,
    final Tooltip tooltip
  ) {
    this.assets = assets;
    this.skin = skin;
    this.actions = actions;
    this.upPanel = upPanel;
    this.layout = ButtonLayout.FOUR_BUTTONS;
    this.tooltip = tooltip;

    this.setFillParent(true);

    // Must be set before applyLayout, since both the sizing and the origin clamps use it.
    buttonSize = VisualizationListener.iconSize;

    // Builds the grid once so the panel has content; it stays hidden until showAt.
    applyLayout(this.layout);
    this.setVisible(false);
  }

  @Override
  public void dispose() {
    // Only clears references; after this the panel must not be laid out again, since applyLayout
    // and the button factories read these fields.
    upPanel = null;
    skin = null;
    assets = null;
    forwardButton = null;
    backwardButton = null;
    leftButton = null;
    rightButton = null;
    tooltip = null;
  }

  /**
   * Grid shape: a 3x3 cross, a single column of forward/backward, or a row of left/right.
   */
  public enum ButtonLayout {
    FOUR_BUTTONS, UP_TWO_BUTTONS, SIDE_TWO_BUTTONS,
  }

  /**
   * In ROTATE mode upActive and rotateActive each add one (0 to 2); in UP mode upActive gives one;
   * a null or any other mode gives zero. For example, ROTATE with both flags set returns 2, while
   * MOVE with both set returns 0.
   */
  private int activeToggleCount() {
    return mode == null ? 0 : mode == TouchManipulator.Mode.ROTATE ?
                              (upActive ? 1 : 0) + (rotateActive ? 1 : 0) :
                              mode == TouchManipulator.Mode.UP && upActive ? 1 : 0;
  }

  private void applyLayout(final ButtonLayout l) {
    // Clears cells and children first, so repeated calls don't append a second grid.
    this.reset();
    this.layout = l;
    // Must run before computeOrigin, which reads panelWidth and panelHeight for its clamps;
    // computeOrigin in turn sets alignLeft, which is read just below.
    updateSize();
    final Vector2 p = computeOrigin(this.activeToggleCount());
    if (alignLeft) {
      this.left().top();
      // The panel starts at the up panel's x, and the moveTo at the end slides it to the computed
      // x over 0.3 s while fading in.
      this.setX(upPanel.getX());
    } else {
      this.right().top();
      this.setX(upPanel.getX() - this.getWidth() + upPanel.getMinWidth());
    }
    this.setY(p.y);
    switch (this.layout) {
      case FOUR_BUTTONS:
        layoutFourButtons();
        break;
      case UP_TWO_BUTTONS:
        layoutTwoButtons(true);
        break;
      case SIDE_TWO_BUTTONS:
        layoutTwoButtons(false);
        break;
    }
    this.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.moveTo(p.x, p.y, 0.3f)));
  }

  private void layoutFourButtons() {
    // Top row is empty then forward; the middle row is left, empty, right; the bottom row is empty
    // then backward.
    defaults().size(buttonSize, buttonSize);

    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
    add();
    // Forward and backward are rebuilt on every pass because their icons follow the current mode;
    // left and right have fixed icons and are reused once created.
    forwardButton = this.createForwardButton();
    add(forwardButton);

    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
    if (leftButton == null) {
      leftButton = this.createLeftButton();
    }
    add(leftButton);
    add();
    if (rightButton == null) {
      rightButton = this.createRightButton();
    }
    add(rightButton);
    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

    add();
    backwardButton = this.createBackwardButton();
    add(backwardButton);
  }

  /**
   * With up set, forward, an empty row and backward stack in one column; otherwise an empty first
   * row sits above left, an empty cell and right.
   */
  private void layoutTwoButtons(final boolean up) {
    defaults().size(buttonSize, buttonSize);

    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
    if (up) {
      forwardButton = this.createForwardButton();
      add(forwardButton);
      row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
      add();
      row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
      backwardButton = this.createBackwardButton();
      add(backwardButton);
    } else {
      add();
      row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
      leftButton = this.createLeftButton();
      add(leftButton);
      add();
      rightButton = this.createRightButton();
      add(rightButton);
    }
  }

  /**
   * With buttonSize 60 the cross is 190 x 190, the up column is 60 wide by 190 high, and the side
   * row is 190 wide by 125 high.
   */
  private void updateSize() {
    if (layout == ButtonLayout.FOUR_BUTTONS) {
      // three button cells plus two 5px gaps
      panelWidth = buttonSize * 3 + 10;
      panelHeight = panelWidth;
    } else {
      // up: a column of three cells (forward, gap, backward); side: an empty row over a row of
      // three (left, gap, right); 5px between cells
      panelHeight = layout == ButtonLayout.UP_TWO_BUTTONS ? buttonSize * 3 + 10 : buttonSize * 2 + 5;
      panelWidth = layout == ButtonLayout.UP_TWO_BUTTONS ? buttonSize : buttonSize * 3 + 10;
    }
  }

  private Button createForwardButton() {
    // In ROTATE mode the forward slot shows the counter-clockwise icon; the press still goes to
    // forwardPressed.
    final TextureRegion normal = new TextureRegion(
      ((GdxTexture) assets.get(
        mode == TouchManipulator.Mode.ROTATE
          ? ToolbarLayer.preciseCounterClockwiseIconPath
          : ToolbarLayer.preciseForwardIconPath
      )).texture
    );
    final Image img = new Image(normal);
    Button button = new Button(img, skin.get("toolbarbutton", Button.ButtonStyle.class));
    button.addListener(new InputListener() {
      @Override
      public boolean touchDown(final InputEvent event, final float x, final float y, int
        pointer, int button) {
        // Only the first pointer acts; returning true makes scene2d route this pointer's touchUp
        // to this listener, which clears the checked state.
        if (pointer == 0) {
          tooltip.setText("+5 mm");
          // The tooltip sits at half the panel height plus 5 px. In the cross layout with
          // alignLeft its x is getX() + buttonSize, for example 100 + 60 = 160; two-button layouts
          // use getX() when aligned left.
          tooltip.showAt(
            (int) (
              (
                layout == ButtonLayout.FOUR_BUTTONS ?
                (alignLeft ?
                  getX() :
                  getX() + buttonSize + getWidth() - upPanel.getMinWidth() - getMinWidth())
                  + buttonSize :
                (alignLeft ? getX() : getX() + getWidth() - upPanel.getMinWidth())
              )
            ),
            (int) (getY() + getHeight() / 2f + 5)
          );
          actions.forwardPressed(button);
          return true;
        }
        forwardButton.setChecked(true);
        return false;
      }

      @Override
      public void touchUp(final InputEvent event, final float x, final float y, int
        pointer, int button) {
        forwardButton.setChecked(false);
      }
    });
    return button;
  }

  private Button createBackwardButton() {
    // Mirrors the forward button: the clockwise icon in ROTATE mode, and backwardPressed on press.
    final Texture t = ((GdxTexture) assets.get(
      mode == TouchManipulator.Mode.ROTATE
        ? ToolbarLayer.preciseClockwiseIconPath
        : ToolbarLayer.preciseBackwardIconPath
    )).texture;
    final TextureRegion normal = new TextureRegion(t);
    final Image img = new Image(normal);
    Button button = new Button(img, skin.get("toolbarbutton", Button.ButtonStyle.class));
    button.addListener(
      new InputListener() {
        @Override
        public boolean touchDown(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          if (pointer == 0) {
            tooltip.setText("-5 mm");
            tooltip.showAt(
              (int) (
                (
                  layout == ButtonLayout.FOUR_BUTTONS ?
                  (alignLeft ?
                    getX() :
                    getX() + buttonSize + getWidth() - upPanel.getMinWidth() - getMinWidth())
                    + buttonSize :
                  (alignLeft ? getX() : getX() + getWidth() - upPanel.getMinWidth())
                )
              ),
              (int) (getY() + getHeight() / 2f + 5)
            );
            actions.backwardPressed(button);
            return true;
          }
          backwardButton.setChecked(true);
          return false;
        }

        @Override
        public void touchUp(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          backwardButton.setChecked(false);
        }
      }
    );
    return button;
  }

  private Button createLeftButton() {
    // The left icon doesn't depend on the mode, which is why layoutFourButtons can reuse an
    // existing instance.
    final Texture t = ((GdxTexture) assets.get(ToolbarLayer.preciseLeftIconPath)).texture;
    final TextureRegion normal = new TextureRegion(t);
    final Image img = new Image(normal);
    Button button = new Button(img, skin.get("toolbarbutton", Button.ButtonStyle.class));
    button.addListener(
      new InputListener() {
        @Override
        public boolean touchDown(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          if (pointer == 0) {
            tooltip.setText("-5 mm");
            tooltip.showAt(
              (int) (
                (
                  layout == ButtonLayout.FOUR_BUTTONS ?
                  (alignLeft ?
                    getX() :
                    getX() + buttonSize + getWidth() - upPanel.getMinWidth() - getMinWidth())
                    + buttonSize :
                  (alignLeft ? getX() : getX() + getWidth() - upPanel.getMinWidth())
                )
              ),
              (int) (getY() + getHeight() / 2f + 5)
            );
            actions.leftPressed(button);
            return true;
          }
          leftButton.setChecked(true);
          return false;
        }

        @Override
        public void touchUp(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          leftButton.setChecked(false);
        }
      }
    );
    return button;
  }

  private Button createRightButton() {
    // Like the left button, the icon is fixed, so an existing instance can be reused.
    final Texture t = ((GdxTexture) assets.get(ToolbarLayer.preciseRightIconPath)).texture;
    final TextureRegion normal = new TextureRegion(t);
    final Image img = new Image(normal);
    Button button = new Button(img, skin.get("toolbarbutton", Button.ButtonStyle.class));
    button.addListener(
      new InputListener() {
        @Override
        public boolean touchDown(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          if (pointer == 0) {
            tooltip.setText("+5 mm");
            tooltip.showAt(
              (int) (
                (
                  layout == ButtonLayout.FOUR_BUTTONS ?
                  (alignLeft ?
                    getX() :
                    getX() + buttonSize + getWidth() - upPanel.getMinWidth() - getMinWidth())
                    + buttonSize :
                  (alignLeft ? getX() : getX() + getWidth() - upPanel.getMinWidth())
                )
              ),
              (int) (getY() + getHeight() / 2f + 5)
            );
            actions.rightPressed(button);
            return true;
          }
          rightButton.setChecked(true);
          return false;
        }

        @Override
        public void touchUp(
          final InputEvent event, final float x, final float y, int pointer, int button
        ) {
          rightButton.setChecked(false);
        }
      }
    );
    return button;
  }

  /**
   * Compute the position of this panel next to the up panel.
   */
  private Vector2 computeOrigin(final int activeToggleCount) {
    int size = buttonSize;
    float w = Gdx.graphics.getWidth();
    float h = Gdx.graphics.getHeight();
    final Vector2 origin = upPanel.position;
    // The cross sits one cell plus 5 px right of the up panel. Two-button layouts sit two such
    // steps right and drop one step per active toggle. With size 60, origin (100, -200) and two
    // toggles, this gives (230, -330).
    final Vector2 p = layout == ButtonLayout.FOUR_BUTTONS
      ? new Vector2(origin.x + size + 5, origin.y)
      : new Vector2(origin.x + (size + 5) * 2, origin.y - (size + 5) * activeToggleCount);
    // Too far left clamps to half a button from the edge, keeping the panel on the up panel's
    // right.
    if (p.x < (size / 2)) {
      alignLeft = true;
      p.x = size / 2;
    } else if (
      p.x > w - (layout == ButtonLayout.FOUR_BUTTONS ? panelWidth : panelWidth + size)
    ) {
      // out of bounds, align to the left of the up button
      alignLeft = false;
      // When the panel would run off the right edge it flips to the other side of the up panel,
      // with an extra column of offset for the two-button layouts. The panel fills the screen, so
      // its width is w (getWidth() is 0 until its first layout).
      p.x =
        origin.x -
        w -
        (layout == ButtonLayout.FOUR_BUTTONS ? 5 : (5 + size));
    } else {
      alignLeft = true;
    }
    // y values are offsets below the top. Anything above -size / 2 (-30 at size 60) is pulled to
    // -30. On an 800 px screen with a 190 px cross, the lowest allowed y is 190 - 800 - 30 = -640.
    if (p.y > (-size / 2)) {
      p.y = -size / 2;
    } else if (p.y < (panelHeight - h - size / 2)) {
      p.y = panelHeight - h - size / 2;
    }
    return p;
  }

  /**
   * Placement comes from the up panel, not from x and y, which are only stored. The layout is
   * rebuilt on each call, so a mode or toggle change since the last show takes effect.
   */
  public void showAt(final int x, final int y) {
    this.touchX = x;
    this.touchY = y;
    this.setTouchable(Touchable.enabled);
    if (!this.isVisible()) {
      this.setVisible(true);
    }
    this.applyLayout(this.layout);
  }

  public void hide(final boolean fade) {
    // Touch is disabled in both branches, because a faded-out panel keeps its visible flag set at
    // alpha zero.
    this.setTouchable(Touchable.disabled);
    if (fade) {
      this.addAction(Actions.fadeOut(0.3f));
    } else {
      this.setVisible(false);
    }
  }

  public void setMode(final TouchManipulator.Mode mode) {
    // The mode is stored before relayout because the forward and backward factories read it. A
    // mode missing from the switch leaves the table empty after reset, and a null mode throws
    // NullPointerException at the switch.
    this.mode = mode;
    this.reset();
    switch (mode) {
      case MOVE:
        this.applyLayout(ButtonLayout.FOUR_BUTTONS);
        break;
      case MOVE_SIDE:
        this.applyLayout(ButtonLayout.SIDE_TWO_BUTTONS);
        break;
      case UP:
        this.applyLayout(ButtonLayout.UP_TWO_BUTTONS);
        break;
      case ROTATE:
        this.applyLayout(ButtonLayout.UP_TWO_BUTTONS);
        break;
      default:
    }
  }
}
