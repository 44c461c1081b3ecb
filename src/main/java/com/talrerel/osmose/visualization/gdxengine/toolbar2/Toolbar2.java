/*
 * Builds a top-centered row of five icon buttons whose clicks act on the shared CommandFactory
 * instance: undo, redo, explode, the reset-camera button, which only creates a no-op command, and
 * a test button that toggles an animation. Undo and redo pop a command from one of the queue's
 * stacks and push it onto the other only if it runs without error. Each icon is read from the
 * asset cache and cast to GdxTexture, so each path has to resolve to that type. The table starts
 * off screen, and MenuToolbar slides it in through ToolbarPositionAccessor.
 */
package com.talrerel.osmose.visualization.gdxengine.toolbar2;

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
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.cache.AssetCache;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.UnreferencedObjectException;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.command.CommandFactory;
import com.talrerel.osmose.visualization.gdxengine.command.CommandQueue;
import com.talrerel.osmose.visualization.gdxengine.command2.ExplodeCommand;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.ErrorReporter;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.FurnitureNoPlaceException;

import java.io.FileNotFoundException;

public class Toolbar2 extends Table {

	/**
	 * Passed to createAnimation and then flipped, so successive clicks pass true, false, true and
	 * so on.
	 */
	boolean testEnabled = true;
	private AssetCache model = null;
	private Skin skin = null;
	private boolean dirtyFlag = false;
	private boolean busyFlag = false;
	private boolean hiddenFlag = false;
	private Button undoButton = null;
	private Button redoButton = null;
	private Button explodeButton = null;

	public Toolbar2(AssetCache m, Skin s) {
		this.model = m;
		this.skin = s;
		final int buttonSize = Gdx.graphics.getHeight() / 10;
		this.setFillParent(true);
		this.center();
		this.top();
		// These row defaults apply to every cell added below: 2 px padding top and bottom, 5 px
		// spacing and a square size of one tenth the screen height.
		this.row().pad(2, 0, 2, 0).space(5).height(buttonSize).width(buttonSize);

		{
			// undo
			final Texture texture = ((GdxTexture) m.get("3d/icons/undo.png")).texture;
			final TextureRegion textureRegion = new TextureRegion(texture);
			final Image buttonImage = new Image(textureRegion);

			final Button buttonUndoRedo = new Button(buttonImage, s.get("toolbar", ButtonStyle.class));

			buttonUndoRedo.addListener(new ClickListener() {
				@Override
				public final void clicked(final InputEvent e, final float x, final float y) {
					final CommandQueue queue = CommandFactory.instance.queue;

					// Nothing happens when undo is disabled or there is nothing to undo. The
					// reason is logged only in debug mode.
					if (!queue.undoable || queue.undoStack.isEmpty()) {
						if (queue.debug) {
							Gdx.app.debug("UNDO:", "empty");
						}
						return;
					}

					// The command leaves the undo stack before undo runs, so if undo throws, the
					// command is reported and ends up on neither stack.
					Command command = queue.undoStack.pop();
					try {
						command.undo(queue.debug);
						if (queue.debug) {
							Gdx.app.debug("UNDO:", command.toString());
						}
						// A command becomes available to redo only after a successful undo.
						queue.redoStack.add(command);

					} catch (RuntimeException exception) {
						Gdx.app.error("[UNDO] Flush error : ", exception.getMessage());
						Gdx.app.error("[UDNO] Failed to execute command : ", command.toString());
						ErrorReporter.report(exception);
					}
				}
			});
			this.add(buttonUndoRedo);
		}

		{
			// redo
			final Texture texture = ((GdxTexture) m.get("3d/icons/redo.png")).texture;
			final TextureRegion textureRegion = new TextureRegion(texture);
			final Image buttonImage = new Image(textureRegion);

			final Button buttonUndoRedo = new Button(buttonImage, s.get("toolbar", ButtonStyle.class));

			buttonUndoRedo.addListener(new ClickListener() {
				@Override
				public final void clicked(final InputEvent e, final float x, final float y) {
					final CommandQueue queue = CommandFactory.instance.queue;
					// This is the same guard as undo, checked against the redo stack.
					if (!queue.undoable || queue.redoStack.isEmpty()) {
						if (queue.debug) {
							Gdx.app.debug("REDO:", "empty");
						}
						return;
					}

					// On success the command goes back onto the undo stack. On one of the listed
					// exceptions it is logged, its stack trace is printed and it is reported, and
					// it is left off both stacks. Exceptions outside that list are not caught
					// here.
					Command command = queue.redoStack.pop();
					try {
						command.execute(queue.debug);
						if (queue.debug) {
							Gdx.app.debug("REDO:", command.toString());
						}
						queue.undoStack.add(command);
					} catch (GdxRuntimeException | UnreferencedObjectException | FileNotFoundException
							| AccessoryException | AccessoryNoPlaceException | FurnitureNoPlaceException exception) {
						Gdx.app.error("[REDO] Flush error : ", exception.getMessage());
						Gdx.app.error("[REDO] Failed to execute command : ", command.toString());
						exception.printStackTrace();
						ErrorReporter.report(exception);
					}
				}
			});
			this.add(buttonUndoRedo);
		}

		{
			// explode
			final Texture texture = ((GdxTexture) m.get("3d/icons/eclatement.png")).texture;
			final TextureRegion textureRegion = new TextureRegion(texture);
			final Image buttonImage = new Image(textureRegion);
			final Button button = new Button(buttonImage, s.get("toolbar", ButtonStyle.class));

			button.addListener(new ClickListener() {
				@Override
				public final void clicked(final InputEvent e, final float x, final float y) {
					final CommandFactory factory = CommandFactory.instance;
					// Explode is queued on the factory, built with the factory's engine, rather
					// than run inside the click.
					factory.enqueue(new ExplodeCommand(factory.engine));
				}
			});
			this.add(button);
		}

		{
			// reset camera
			final Texture texture = ((GdxTexture) m.get("3d/icons/resetcamera.png")).texture;
			final TextureRegion textureRegion = new TextureRegion(texture);
			final Image buttonImage = new Image(textureRegion);
			final Button button = new Button(buttonImage, s.get("toolbar", ButtonStyle.class));

			button.addListener(new ClickListener() {
				@Override
				public final void clicked(final InputEvent e, final float x, final float y) {
					final CommandFactory factory = CommandFactory.instance;
					factory.createNoOp();
				}
			});
			this.add(button);
		}

		{
			// test
			final Texture texture = ((GdxTexture) m.get("3d/icons/test.png")).texture;
			final TextureRegion textureRegion = new TextureRegion(texture);
			final Image buttonImage = new Image(textureRegion);
			final Button button = new Button(buttonImage, s.get("toolbar", ButtonStyle.class));

			button.addListener(new ClickListener() {
				@Override
				public final void clicked(final InputEvent e, final float x, final float y) {
					final CommandFactory factory = CommandFactory.instance;
					factory.createAnimation(null, -1L, -1L, testEnabled);
					testEnabled = !testEnabled;
				}
			});
			this.add(button);
		}

		// The table starts one screen width to the right, out of view, so MenuToolbar's initial
		// tween to x 0 slides it in.
		this.setX(this.getX() + Gdx.graphics.getWidth());
	}
}
