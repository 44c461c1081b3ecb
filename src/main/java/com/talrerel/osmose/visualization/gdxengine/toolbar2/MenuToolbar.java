/*
 * Puts a single menu button in the top-right corner that slides a Toolbar2 into and out of view.
 * Each click alternates between tweening the toolbar's x to 0 and to the screen width, with
 * expanded recording which came last. The constructor already starts a slide-in. Tweens run on
 * tweenManager, so the owner has to update it each frame before any motion appears.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar2;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.talrerel.cache.AssetCache;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;

public final class MenuToolbar extends Table {

	private final float duration = 0.5f;
	private Toolbar2 toolbar;
	private Button menuButton;
	private AssetCache model;
	private Skin skin;

	private boolean expanded;
	public TweenManager tweenManager;

	public MenuToolbar(final AssetCache m, final Skin s, final Toolbar2 t) {
		this.model = m;
		this.skin = s;
		this.toolbar = t;

		// Integer division: a 1080-pixel-high screen gives square 108-pixel buttons.
		final int buttonSize = Gdx.graphics.getHeight() / 10;

		this.setFillParent(true);
		this.right();
		this.top();

		this.row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

		final Texture texture = ((GdxTexture) m.get("3d/icons/menu.png")).texture;
		final TextureRegion textureRegion = new TextureRegion(texture);
		final Image buttonImage = new Image(textureRegion);

		this.menuButton = new Button(buttonImage, s.get("toolbarbutton", ButtonStyle.class));

		this.menuButton.addListener(new ClickListener() {
			@Override
			public final void clicked(final InputEvent e, final float x, final float y) {
				if (MenuToolbar.this.expanded) {

					// Tween type 1 is the one ToolbarPositionAccessor handles, and a target of the
					// screen width moves the toolbar just past the right edge.
					Tween.to(MenuToolbar.this.toolbar, 1, MenuToolbar.this.duration)
							.target(Gdx.graphics.getWidth())
							.start(MenuToolbar.this.tweenManager);

					MenuToolbar.this.expanded = false;
				} else {
					slideIn();
				}
			}
		});

		this.add(this.menuButton);

		// The accessor must be registered before the slideIn call below starts the first tween on
		// a Toolbar2.
		Tween.registerAccessor(Toolbar2.class, new ToolbarPositionAccessor());

		this.tweenManager = new TweenManager();

		this.expanded = false;

		slideIn();
	}

	/**
	 * expanded changes when the tween starts, not when it finishes.
	 */
	private void slideIn() {
		Tween.to(this.toolbar, 1, this.duration).target(0).start(this.tweenManager);

		this.expanded = true;
	}
}
