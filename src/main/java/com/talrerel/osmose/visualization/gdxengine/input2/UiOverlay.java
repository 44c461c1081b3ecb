/*
 * Builds and runs a scene2d overlay holding a top toolbar and a menu toolbar. create loads icon
 * surfaces into primaryAssets and builds a skin of solid-colour and icon button styles. It then
 * creates a stage placed first in the input multiplexer and adds both toolbars to it; draw and act
 * render and advance that stage each frame. create, draw and act all do nothing while initialized
 * is false, and draw and act rely on the stage and toolbar that create builds. primaryAssets is
 * used from the static createSkin, so it is a static asset manager shared by all instances.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talrerel.cache.surface.Surface;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ToolbarLayer;
import com.talrerel.osmose.visualization.gdxengine.toolbar2.MenuToolbar;
import com.talrerel.osmose.visualization.gdxengine.toolbar2.Toolbar2;

final
public class UiOverlay
        extends AssetManagerDisposer
        implements RenderPass {
    /**
     * Receives the stage at index 0 in create, so the overlay is offered input before processors
     * added earlier.
     */
    private final InputMultiplexer inputMultiplexer;
    public Skin skin;
    public Stage stage;
    /**
     * Guards create, draw and act. It must be true before create runs, or nothing is built and the
     * later draw and act calls do nothing.
     */
    public boolean initialized;
    /**
     * Built in create; act advances its tween manager every frame.
     */
    private MenuToolbar toolbar;

    public UiOverlay(final InputMultiplexer inputMultiplexer) {
        this.inputMultiplexer = inputMultiplexer;
    }

    /**
     * Casts the surface to GdxTexture and wraps its whole texture as a single region.
     */
    private static Drawable toDrawable(final Surface icon) {
        return new TextureRegionDrawable(
                new TextureRegion(((GdxTexture) icon).texture));
    }

    /**
     * Reads toolbar and accessory icons from primaryAssets without loading them, so those paths
     * must already be loaded before this is called.
     */
    public static Skin createSkin() {
        final Skin skin = new Skin();

        // Generate a 1x1 white texture and store it in the skin named "white".
        final Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();

        // Every solid-colour drawable below is this one texture tinted through newDrawable, which
        // looks it up by the name "white".
        skin.add("white", new Texture(pixmap));
        // Create a default font
        final FreeTypeFontGenerator fontGenerator =
                new FreeTypeFontGenerator(
                        Gdx.files.internal("fonts/Montserrat-Regular.ttf"));

        // Default FreeType parameters produce the font. The generator can be disposed once the
        // font exists, because the font holds its own glyph textures.
        final BitmapFont usedFont = fontGenerator
                .generateFont(new FreeTypeFontGenerator.FreeTypeFontParameter());
        skin.add("default", new Label.LabelStyle(usedFont, Color.WHITE));

        // Dispose of the pixmap and font generator
        pixmap.dispose();
        fontGenerator.dispose();

        // Store the toolbar style and its components.
        final Button.ButtonStyle front = new Button.ButtonStyle();
        front.down = skin.newDrawable("white", Color.CLEAR);
        front.over = skin.newDrawable("white", new Color(0.8f, 0.8f, 0.8f, .2f));
        front.up = skin.newDrawable("white", new Color(.5f, .5f, .5f, .8f));

        skin.add("toolbar", front);

        final Button.ButtonStyle toolbarButtonStyle = new Button.ButtonStyle();
        toolbarButtonStyle.up = skin
                .newDrawable("white", new Color(.9f, .9f, .9f, .4f));
        toolbarButtonStyle.down = skin
                .newDrawable("white", new Color(.521f, .521f, .498f, 1f));
        toolbarButtonStyle.checked = skin
                .newDrawable("white", new Color(.705f, .721f, .733f, .8f));
        toolbarButtonStyle.over = skin
                .newDrawable("white", new Color(.8f, .8f, .8f, .2f));

        skin.add("toolbarbutton", toolbarButtonStyle);

        // Button styles built from the toolbar icons.
        final Button.ButtonStyle buttonMoveSel = new Button.ButtonStyle();

        // Each icon style uses the selected icon for both down and checked, so a checked button
        // looks the same as a pressed one.
        buttonMoveSel.up = toDrawable(primaryAssets
                .get(ToolbarLayer.moveIconPath));
        buttonMoveSel.down = toDrawable(primaryAssets
                .get(ToolbarLayer.moveSelectedIconPath));
        buttonMoveSel.checked = toDrawable(primaryAssets
                .get(ToolbarLayer.moveSelectedIconPath));

        skin.add("buttonMoveSel", buttonMoveSel);

        final Button.ButtonStyle buttonUpSel = new Button.ButtonStyle();

        buttonUpSel.up = toDrawable(primaryAssets
                .get(ToolbarLayer.upIconPath));
        buttonUpSel.down = toDrawable(primaryAssets
                .get(ToolbarLayer.upSelectedIconPath));
        buttonUpSel.checked = toDrawable(primaryAssets
                .get(ToolbarLayer.upSelectedIconPath));

        skin.add("buttonUpSel", buttonUpSel);

        final Button.ButtonStyle buttonRotateSel = new Button.ButtonStyle();

        buttonRotateSel.up = toDrawable(primaryAssets
                .get(ToolbarLayer.rotateIconPath));
        buttonRotateSel.down = toDrawable(primaryAssets
                .get(ToolbarLayer.rotateSelectedIconPath));
        buttonRotateSel.checked = toDrawable(primaryAssets
                .get(ToolbarLayer.rotateSelectedIconPath));

        skin.add("buttonRotateSel", buttonRotateSel);

        final Button.ButtonStyle buttonReplaceSel = new Button.ButtonStyle();

        buttonReplaceSel.up = toDrawable(primaryAssets
                .get(AccessoryToolbar.REPLACE_ICON));
        buttonReplaceSel.down = toDrawable(primaryAssets
                .get(AccessoryToolbar.REPLACE_SELECTED_ICON));
        buttonReplaceSel.checked = toDrawable(primaryAssets
                .get(AccessoryToolbar.REPLACE_SELECTED_ICON));

        skin.add("buttonReplaceSel", buttonReplaceSel);

        final Button.ButtonStyle buttonDeleteSel = new Button.ButtonStyle();

        buttonDeleteSel.up = toDrawable(primaryAssets
                .get(AccessoryToolbar.DELETE_ICON));
        buttonDeleteSel.down = toDrawable(primaryAssets
                .get(AccessoryToolbar.DELETE_SELECTED_ICON));
        buttonDeleteSel.checked = toDrawable(primaryAssets
                .get(AccessoryToolbar.DELETE_SELECTED_ICON));

        skin.add("buttonDeleteSel", buttonDeleteSel);

        final Button.ButtonStyle buttonColorSel = new Button.ButtonStyle();

        buttonColorSel.up = toDrawable(primaryAssets
                .get(AccessoryToolbar.COLOR_ICON));
        buttonColorSel.down = toDrawable(primaryAssets
                .get(AccessoryToolbar.COLOR_SELECTED_ICON));
        buttonColorSel.checked = toDrawable(primaryAssets
                .get(AccessoryToolbar.COLOR_SELECTED_ICON));

        skin.add("buttonColorSel", buttonColorSel);

        final Button.ButtonStyle buttonRotateAccSel = new Button.ButtonStyle();

        buttonRotateAccSel.up = toDrawable(primaryAssets
                .get(AccessoryToolbar.ROTATE_ICON));
        buttonRotateAccSel.down = toDrawable(primaryAssets
                .get(AccessoryToolbar.ROTATE_SELECTED_ICON));
        buttonRotateAccSel.checked = toDrawable(primaryAssets
                .get(AccessoryToolbar.ROTATE_SELECTED_ICON));

        skin.add("buttonRotateAccSel", buttonRotateAccSel);

        return skin;
    }

    @Override
    public final void create() {
        // finishLoading blocks until every queued icon is ready, so the toolbars built below can
        // read them at once.
        if (this.initialized) {
            this.primaryAssets
                    .load("3d/icons/eclatement.png", Surface.class);
            this.primaryAssets
                    .load("3d/icons/resetcamera.png", Surface.class);
            this.primaryAssets.load("3d/icons/move.png", Surface.class);
            this.primaryAssets.load("3d/icons/resize.png", Surface.class);
            this.primaryAssets.load("3d/icons/rotate.png", Surface.class);
            this.primaryAssets.load("3d/icons/test.png", Surface.class);
            this.primaryAssets.load("3d/icons/add.png", Surface.class);
            this.primaryAssets.load("3d/icons/undo.png", Surface.class);
            this.primaryAssets.load("3d/icons/redo.png", Surface.class);
            this.primaryAssets.load("3d/icons/menu.png", Surface.class);
            this.primaryAssets.finishLoading();

            this.skin = createSkin();
            this.stage = new Stage();
            // Inserting at index 0 lets the stage handle touches on the toolbars before other
            // processors see them.
            this.inputMultiplexer.addProcessor(0, this.stage);

            // The menu toolbar receives the top bar, so the top bar is created first.
            final Toolbar2 topBar = new Toolbar2(this.primaryAssets,
                    this.skin);
            this.toolbar = new MenuToolbar(this.primaryAssets,
                    this.skin,
                    topBar);

            this.stage.addActor(topBar);
            this.stage.addActor(this.toolbar);

            // Only the top bar draws with a transform, which lets it be scaled or rotated; the
            // menu toolbar draws without one.
            topBar.setTransform(true);
            this.toolbar.setTransform(false);
        }
    }

    @Override
    public final void draw() {
        if (this.initialized) {
            this.stage.draw();
        }
    }

    @Override
    public final void act() {
        if (this.initialized) {
            // Tweens advance by the raw frame delta, while the stage's delta is capped at 1/30 s.
            // For example, a 0.1 s frame moves tweens by 0.1 s but actors by about 0.033 s.
            this.toolbar.tweenManager.update(Gdx.graphics.getDeltaTime());
            this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        }
    }

    /**
     * Resize and the lifecycle callbacks below are empty, so the stage's viewport is not updated
     * here.
     */
    @Override
    public final void resize(int width, int height) {

    }

    @Override
    public final void show() {

    }

    @Override
    public final void hide() {

    }

    @Override
    public final void pause() {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void release() {

    }

}
