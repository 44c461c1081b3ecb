/*
 * An InputProcessor that adds itself to the given multiplexer and forwards input to its stage only
 * while the RenderManager mode equals getMode(). createStage builds a TextureStage and a delegate
 * multiplexer of the stage and a TextureStageInputProcessor. Undo, redo, clear and load go through
 * stage.diagram and its EditHistory, so createStage must run first. Drawing and acting also happen
 * only while the controller is active. Mode-change callbacks recompute the active flag and drop
 * the texture when inactive.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderModeListener;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderPass;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.EditHistory;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;

import java.util.List;

public abstract class SketchController implements InputProcessor,
		SketchProvider,
		PolylineHandler,
		RenderModeListener,
		RenderPass {
	protected TextureStage stage;
	private InputProcessor inputDelegate;

	protected boolean active;

	public SketchController(InputMultiplexer inputMultiplexer, RenderManager renderManager) {
		inputMultiplexer.addProcessor(this);
		// The starting state follows the render mode current at construction; afterwards only
		// onModeChangedWithTransition changes it.
		active = renderManager.mode.equals(getMode());
	}

	public final void setPixmap(Pixmap pixmap) {
		// Each call wraps the pixmap in a new Texture.
		stage.setTexture(new Texture(pixmap));
	}

	public final void undo() {
		stage.diagram.undo();
	}

	public final void redo() {
		stage.diagram.redo();
	}

	public final void clearSketch() {
		stage.diagram.clear();
	}


	/** Loads the polygon geometry from a serialized String. */
	public final void loadSketch(String serializedPolygon) {
		// Null or empty input, or a missing stage or sketch, leaves the current sketch unchanged.
		if (stage != null && stage.diagram != null && serializedPolygon != null && !serializedPolygon.isEmpty()) {
			EditHistory history = stage.diagram.history;
			// The points are set directly on the model rather than through an operation, and then
			// the history's updateActions is called.
			history.model.setPoints(EditHistory.deserialize(serializedPolygon));
			history.updateActions();
		}
	}

	protected abstract RenderMode getMode();

	@Override public boolean keyDown(int keycode) {
		// Returns false while inactive or before createStage, so other processors in the
		// InputMultiplexer still receive the event.
		return active && inputDelegate != null && inputDelegate.keyDown(keycode);
	}

	@Override public boolean keyUp(int keycode) {
		return active && inputDelegate != null && inputDelegate.keyUp(keycode);
	}

	@Override public boolean keyTyped(char character) {
		return active && inputDelegate != null && inputDelegate.keyTyped(character);
	}

	@Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return active && inputDelegate != null && inputDelegate.touchDown(screenX, screenY, pointer, button);
	}

	@Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return active && inputDelegate != null && inputDelegate.touchUp(screenX, screenY, pointer, button);
	}

	@Override public boolean touchDragged(int screenX, int screenY, int pointer) {
		return active && inputDelegate != null && inputDelegate.touchDragged(screenX, screenY, pointer);
	}

	@Override public boolean mouseMoved(int screenX, int screenY) {
		return active && inputDelegate != null && inputDelegate.mouseMoved(screenX, screenY);
	}

	@Override public boolean scrolled(float amountX, float amountY) {
		return active && inputDelegate != null && inputDelegate.scrolled(amountX, amountY);
	}

	@Override public final void createStage() {
		// The controller is handed to the stage at creation and again as its listener.
		stage = new TextureStage(new ScreenViewport(), this);
		stage.setListener(this);
		// The stage handles input first; TextureStageInputProcessor gets events the stage does not
		// consume.
		inputDelegate = new InputMultiplexer(stage, new TextureStageInputProcessor(stage));
	}

	@Override public final	void resize(int width, int height) {
		// Passing true re-centres the camera before the diagram is laid out for the new size.
		stage.getViewport().update(width, height, true);
		stage.layoutDiagram();
	}

	@Override public final void render() {
		// afterRender runs only after a real draw, so subclasses are not called while inactive or
		// after disposeStage.
		if (active && stage != null) {
			stage.draw();
			afterRender();
		}
	}

	@Override public final void update3() {
		if (!active) return;
		// The stage advances by the frame delta only while active.
		stage.act(Gdx.graphics.getDeltaTime());
	}

	/**
	 * Empty PolylineHandler implementations that subclasses may override.
	 */
	@Override public void setPoints(List<Vector2> points) {}

	@Override public void applyActions(Action... actions) {}

	public abstract void afterRender();

	public void disposeStage() {
		// Clearing the field makes render skip drawing until createStage runs again.
		if (stage != null) {
			stage.dispose();
			stage = null;
		}
	}

	//No-op interface methods
	@Override public final void onReset() {}

	@Override public final void onShow() {}

	@Override public final void onHide() {}

	@Override public final void onPause() {}

	@Override public final void onResume() {}

	@Override public void onModeChangedWithTransition(RenderMode oldMode, RenderMode newMode, UpdateListener updateListener) {
		// Apart from the constructor, this is the only place the active flag changes.
		active = newMode.equals(getMode());
	}

	@Override public final void onModeChanged(RenderMode oldMode, RenderMode newMode) {
		// While inactive, the sketch texture is removed and this controller is set again as the
		// stage's listener.
		if (!active && stage != null) {
			//Drop the sketch texture while inactive
			stage.setTexture((Texture)null);
			stage.setListener(this);
		}
	}

	@Override public final void onReset2() {}
}
