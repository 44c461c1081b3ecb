/*
 * Builds a two-row table of labels from a PoiMenu once, at construction.
 */
package com.talrerel.osmose.visualization.gdxengine.ui;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talrerel.osmose.visualization.gdxengine.scene.PoiMenu;

/**
 * Shows a menu's anchor and accessory, one line each.
 */
public final class PoiMenuView extends Table {

  public final PoiMenu menu;

  public PoiMenuView(final Skin skin, final PoiMenu menu, final BitmapFont font,
      final TextureAtlas atlas, final Label.LabelStyle style) {
    super(skin);
    this.menu = menu;
    // A copy, so setting the font leaves the caller's shared style unchanged.
    final Label.LabelStyle lineStyle = new Label.LabelStyle(style);
    lineStyle.font = font;
    // The text is fixed here: a later change to menu.anchor isn't shown, and a null one reads
    // "null".
    add(new Label(String.valueOf(menu.anchor), lineStyle)).row();
    add(new Label(String.valueOf(menu.accessory), lineStyle)).row();
  }
}
