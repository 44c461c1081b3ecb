package com.talrerel.osmose.visualization.gdxengine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * The scene's 2D layer and what its widgets are drawn with.
 */
public final class UiManager {

  /** Images of the widgets. */
  public static final class Assets {
    public TextureAtlas atlas;
  }

  public final Group layer = new Group();
  public final Assets assets = new Assets();
  public Skin skin;
  public BitmapFont font;
  public Label.LabelStyle style;
  public PoiMenuView poiMenuView;
}
