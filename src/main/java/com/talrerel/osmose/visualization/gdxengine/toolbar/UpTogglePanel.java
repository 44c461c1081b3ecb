/*
 * Scene2d table holding a single toggle button that switches the ControlsListener between up and
 * move manipulation on a first-pointer press. upToggled is the state the button is forced back to.
 * showAt places the panel from a touch point clamped to the bounds rectangle and fades it in.
 * Every position change is mirrored into the package-visible position vector, which
 * MoveButtonPanel reads to place its buttons beside this panel.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;

/** Scene2d panel holding the up toggle button. */
public final class UpTogglePanel extends Table implements Disposable {

  /**
   * Source of truth for the button's checked look; touchDown flips it and touchUp reapplies it.
   */
  public boolean upToggled;
  public int touchY;
  public int touchX;
  /**
   * Set only around touchUp's setChecked, so the change listener lets that update through.
   */
  private boolean suppressChange;

  private Skin skin;
  private final ControlsListener actions;
  private final Rectangle bounds;
  private Button upButton;
  private static int buttonSize = 60;
  /**
   * Kept equal to the actor's x and y by the setter overrides at the end of this class.
   */
  final Vector2 position;

  public UpTogglePanel(final Skin skin, final ControlsListener actions, final Rectangle bounds) {
    this.skin = skin;
    this.actions = actions;
    this.bounds = bounds;
    this.upButton = new Button(this.skin, "buttonUpSel");
    this.upButton.setName("up");

    this.upButton.addListener(
        new ChangeListener() {
          @Override
          public void changed(final ChangeEvent event, final Actor actor) {
            // Cancelling a ChangeEvent makes scene2d's Button undo the checked change, so while
            // upToggled is true, any change fired without suppressChange is reverted.
            if (suppressChange) {
              return;
            }
            if (upToggled) {
              event.cancel();
            }
          }
        }
      );
    this.upButton.addListener(
        new InputListener() {
          @Override
          public boolean touchDown(
              final InputEvent event,
              final float x,
              final float y,
              final int pointer,
              final int button
            ) {
            if (pointer == 0) {
              // An unchecked button means up is off, so the press starts up; a checked button
              // returns to move.
              if (!upButton.isChecked()) {
                actions.startUp();
                upToggled = true;
                upButton.setChecked(true);
              } else {
                actions.startMove();
                upToggled = false;
                upButton.setChecked(false);
              }
              return true;
            }
            return false;
          }

          @Override
          public void touchUp(
              final InputEvent event,
              final float x,
              final float y,
              final int pointer,
              final int button
            ) {
            if (pointer == 0) {
              // Reapplies upToggled as the final checked state, bypassing the change listener;
              // touches from other pointers are cancelled.
              suppressChange = true;
              upButton.setChecked(upToggled);
              suppressChange = false;
            } else {
              event.cancel();
            }
          }
        }
      );

    // Static and shared by all instances; overwritten with the application icon size.
    buttonSize = VisualizationListener.iconSize;
    this.position = new Vector2(0, 0);

    this.layoutButtons();
    this.setVisible(false);
  }

  @Override
  public void dispose() {
    skin = null;
    upButton = null;
  }

  /** Lay out the single up toggle button. */
  public void layoutButtons() {
    // An empty first row sits above the button row; the x and y reset below also zeroes position
    // through the overrides.
    this.setFillParent(true);
    this.left().top();
    defaults().size(buttonSize, buttonSize);
    add();
    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
    add(upButton);
    row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);
    this.setOriginX(0);
    this.setOriginY(0);
    this.setX(0);
    this.setY(0);
  }

  /** Compute the origin of the panel. */
  private Vector2 computePosition(final int x, final int y) {
    int size = buttonSize;
    float parentWidth = bounds.getWidth();
    float parentHeight = bounds.getHeight();
    float realWidth = getMinWidth() + size;
    float realHeight = getMinHeight() + size;
    // Turns the y-down touch coordinate into a table offset. With bounds height 600, y = 100 and
    // realHeight 160 (min height 100 plus a 60 px button), p.y is 340.
    final Vector2 p = new Vector2(x, parentHeight - y - realHeight);
    // x left of the bounds plus half a button clamps to that value; x past parentWidth - realWidth
    // / 2 moves the panel so its right edge meets parentWidth.
    if (x < bounds.getX() + size / 2) {
      // out of bounds, clamp to the left edge of the bounds
      p.x = bounds.getX() + size / 2;
    } else if (x > (parentWidth - (realWidth / 2))) {
      p.x = parentWidth - realWidth;
    }
    // p.y is capped at -2 * size - bounds.y, so the 340 above becomes -120 when bounds.y is 0; the
    // lower limit is realHeight - parentHeight - size / 2, here 160 - 600 - 30 = -470.
    if (p.y > -bounds.getY() - 2 * size) {
      p.y = -2 * size - bounds.getY();
    } else if (p.y < (realHeight - parentHeight - size / 2)) {
      p.y = realHeight - parentHeight - size / 2;
    }
    return p;
  }

  public void showAt(final int x, final int y) {
    this.touchX = x;
    this.touchY = y;
    // Touch is re-enabled and the position recomputed on every call; fadeIn also restores alpha
    // after a faded hide.
    this.setTouchable(Touchable.enabled);
    if (!this.isVisible()) {
      this.setVisible(true);
    }
    final Vector2 p = computePosition(x, y);
    this.setX(p.x);
    this.setY(p.y);
    this.addAction(Actions.fadeIn(0.3f));
  }

  public void hide(final boolean fade) {
    // With fade, the visible flag stays set at alpha zero, so touch is disabled first in both
    // cases.
    this.setTouchable(Touchable.disabled);
    if (fade) {
      this.addAction(Actions.fadeOut(0.3f));
    } else {
      this.setVisible(false);
    }
  }

  @Override
  public void setPosition(final float x, final float y) {
    // Actor.setPosition writes the coordinates without going through setX and setY, so all three
    // setters mirror into position.
    super.setPosition(x, y);
    position.set(x, y);
  }

  @Override
  public void setX(final float x) {
    super.setX(x);
    position.x = x;
  }

  @Override
  public void setY(final float y) {
    super.setY(y);
    position.y = y;
  }
}
