package com.talrerel.osmose.visualization.gdxengine.toolbar;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/** A short text shown for a moment next to a toolbar button (the skin's default label style). */
public class Tooltip extends Label {
  private static final float SHOW_SECONDS = 1f;

  public Tooltip(final Skin skin) {
    super("", skin);
    setVisible(false);
  }

  /** Shows the current text at the given stage position, then hides it again. */
  public void showAt(final int x, final int y) {
    clearActions();
    setPosition(x, y);
    setVisible(true);
    toFront();
    addAction(Actions.sequence(Actions.delay(SHOW_SECONDS), Actions.visible(false)));
  }
}
