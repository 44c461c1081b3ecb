/*
 * Passes every input event to the gesture handler of the stage's current diagram. It reads
 * stage.diagram on each call, so it follows whichever diagram setTexture has swapped in. With no
 * diagram, each method returns false, reporting the event as unhandled.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.InputProcessor;

/**
 * Forwards input events to the gesture processor of the current diagram
 * of a {@link TextureStage}.
 */
final class TextureStageInputProcessor implements InputProcessor {
    /**
     * The diagram is looked up through this stage on every event rather than cached.
     */
    final TextureStage stage;

    TextureStageInputProcessor(final TextureStage stage) {
        this.stage = stage;
    }

    @Override
    public final boolean keyDown(final int keycode) {
        // The null check must come first; && then skips the gesture call when no diagram is set.
        return stage.diagram != null && stage.diagram.gestures.keyDown(keycode);
    }

    @Override
    public final boolean keyUp(final int keycode) {
        return stage.diagram != null && stage.diagram.gestures.keyUp(keycode);
    }

    @Override
    public final boolean keyTyped(final char character) {
        return stage.diagram != null && stage.diagram.gestures.keyTyped(character);
    }

    @Override
    public final boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
        // Touch coordinates are passed on unchanged, still in screen space.
        return stage.diagram != null && stage.diagram.gestures.touchDown(screenX, screenY, pointer, button);
    }

    @Override
    public final boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        return stage.diagram != null && stage.diagram.gestures.touchUp(screenX, screenY, pointer, button);
    }

    @Override
    public final boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        return stage.diagram != null && stage.diagram.gestures.touchDragged(screenX, screenY, pointer);
    }

    @Override
    public final boolean mouseMoved(final int screenX, final int screenY) {
        return stage.diagram != null && stage.diagram.gestures.mouseMoved(screenX, screenY);
    }

    @Override
    public final boolean scrolled(final float amountX, final float amountY) {
        return stage.diagram != null && stage.diagram.gestures.scrolled(amountX, amountY);
    }
}
