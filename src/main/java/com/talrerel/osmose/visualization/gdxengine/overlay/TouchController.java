/*
 * Turns raw touches into picks. A release within touchSlop of the press is a tap, a half-second
 * hold in config mode is a long press, and a press during idle editing picks at once. Each pick
 * tries 2D objects, then a 3D ray, updates the scene selection by interaction mode, and hands the
 * ticket to the registered handlers. touchDown, touchDragged, touchUp and the timer task share
 * pressed, tapEnabled, longPressed and touchOrigin.
 */
package com.talrerel.osmose.visualization.gdxengine.overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.ComposedObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.input2.HandlerRegistry;
import com.talrerel.osmose.visualization.gdxengine.input2.ItemSelection;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;

public final class TouchController implements InputProcessor, Disposable {
    private final HandlerRegistry handlers;
    private final Camera2 projector;
    /**
     * Tap tolerance in screen coordinates; it is static, so each constructor overwrites it from
     * the screen density and the last one built wins.
     */
    public static int touchSlop;

    /**
     * Must be assigned before the first primary press, since isIdleEditing reads selection.items.
     */
    public ItemSelection selection;
    private RenderManager renderSettings;

    private SceneController interfaceState;

    private boolean pressed;
    private boolean longPressed;
    private final Vector2 touchOrigin;
    private boolean tapEnabled;
    private final LongPressTask longPressTask;

    static {
        TouchController.touchSlop = 5;
    }

    public TouchController(final Camera2 projector, final RenderManager renderSettings, final SceneController interfaceState) {
        this.touchOrigin = new Vector2();
        this.tapEnabled = true;
        this.renderSettings = renderSettings;
        this.interfaceState = interfaceState;
        // Slop grows with density, from 5 up to 30; DENSITY_ERROR matches no case and keeps the
        // previous value.
        switch (VisualizationListener.screenDensity) {
            case DENSITY_0_75: {
                TouchController.touchSlop = 5;
                break;
            }
            case DENSITY_1: {
                TouchController.touchSlop = 10;
                break;
            }
            case DENSITY_1_5: {
                TouchController.touchSlop = 15;
                break;
            }
            case DENSITY_2: {
                TouchController.touchSlop = 20;
                break;
            }
            case DENSITY_3: {
                TouchController.touchSlop = 30;
                break;
            }
            case DENSITY_4: {
                TouchController.touchSlop = 30;
                break;
            }
            case GWT: {
                TouchController.touchSlop = 15;
                break;
            }
        }
        this.handlers = new HandlerRegistry();
        this.projector = projector;
        this.longPressTask = new LongPressTask();
    }

    public static boolean isWithin(final int value, final int reference, final int tolerance) {
        return Math.abs(value - reference) <= tolerance;
    }

    private boolean isEnterConfigMode() {
        return this.interfaceState.interactionState.displayMode.isEnterConfigWithoutButton();
    }

    private boolean isAddPoiMode() {
        return this.interfaceState.interactionState.displayMode == PoiController.DisplayMode.ADD_POI_AND_ACCESSORY_MENU;
    }

    /**
     * No item selected outside viewer mode: touches pick on press rather than on release.
     */
    private boolean isIdleEditing() {
        return this.selection.items.size == 0 && this.renderSettings.mode != RenderManager.RenderMode.RENDER_MODE_VIEWER;
    }

    public final void addHandler(final HandlerRegistry.Handler2 handler) {
        this.handlers.register(handler);
    }

    @Override
    public final boolean touchDown(final int touchX, final int touchY, final int pointer, final int button) {
        // Only the first pointer with the primary button starts a gesture; its origin is recorded
        // for the slop checks in touchDragged and touchUp.
        if (pointer == 0 && button == 0) {
            this.tapEnabled = true;
            this.touchOrigin.set(touchX, touchY);
            this.pressed = true;
            if (this.isEnterConfigMode()) {
                final LongPressTask longPressTask = this.longPressTask;
                longPressTask.touchX = touchX;
                longPressTask.touchY = touchY;
                // A single task is reused, and the isScheduled check stops a second press from
                // scheduling it twice.
                if (!longPressTask.isScheduled()) {
                    Timer.schedule(longPressTask, 0.5f);
                }
            }
            if (this.isIdleEditing()) {
                this.pickAt(touchX, touchY);
                // tapEnabled is cleared so the release does not pick the same spot again.
                this.tapEnabled = false;
            }
        }
        if (pointer == 1) {
            this.longPressTask.cancel();
        }
        return false;
    }

    private void dispatchPick(final Referencer.Ticket ticket) {
        // Handlers are tried in the registry's iteration order; disabled ones are skipped and the
        // first that returns true consumes the ticket.
        for (final HandlerRegistry.Handler2 handler : this.handlers.handlers) {
            if (handler.enabled && handler.handle(ticket)) {
                break;
            }
        }
    }

    @Override
    public final boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
        if (this.isEnterConfigMode()) {
            this.longPressTask.cancel();
        }
        // A release picks only if the gesture is still a tap on the first pointer and primary
        // button, within slop on both axes, and not idle editing, which already picked on press.
        if (!this.tapEnabled || !this.pressed || pointer != 0 || button != 0 || !isWithin(screenX, (int)this.touchOrigin.x, TouchController.touchSlop) || !isWithin(screenY, (int)this.touchOrigin.y, TouchController.touchSlop) || this.isIdleEditing()) {
            return false;
        }
        this.pickAt(screenX, screenY);
        return true;
    }

    public final void pickAt(final int x, final int y) {
        // y is flipped against the screen height for the 2D pick: on a 1080-high screen y = 100
        // becomes 980, while the 3D ray takes the raw y.
        Referencer.Ticket ticket = Referencer.getInstance().pickObj2D(new Vector2(x, Gdx.graphics.getHeight() - y), true);
        // nothing hit in 2D: fall back to a ray pick in the 3D scene
        if (ticket.objSortedMap.isEmpty() && ticket.composedObjSortedMap.isEmpty()) {
            ticket = Referencer.getInstance().pickObj(this.projector.getPickRay((float)x, y), true);
        }
        if (this.isEnterConfigMode()) {
            final ComposedObj parent = ticket.parent();
            // A long press on furniture hides its accessories and turns on bounds tracking; the
            // flag is cleared either way.
            if (this.longPressed) {
                if (parent != null && parent.getRootParent() instanceof Furniture2) {
                    this.interfaceState.objectTree.boundsTracker.setEnabled(true);
                    ((Furniture2)parent.getRootParent()).accessoriesHidden = true;
                    this.interfaceState.updateRenderState(true);
                }
                this.longPressed = false;
            }
            else if (parent == null) {
                this.interfaceState.objectTree.registry.clear();
                this.interfaceState.updateSelection(-1L, -1L, false, false);
            }
        }
        else {
            final ComposedObj parent = ticket.parent();
            // In add-POI mode, while the interface is not active, a tap on furniture whose
            // accessories are shown selects that furniture by its object id.
            if (parent != null && parent.getRootParent() instanceof Furniture2 && !((Furniture2)parent.getRootParent()).accessoriesHidden && this.isAddPoiMode() && !this.interfaceState.active) {
                this.interfaceState.updateSelection(((Furniture2)parent.getRootParent()).getObjectId(), -1L, true, false);
            }
            else if ((parent == null && this.isAddPoiMode()) || (parent == null && !this.isAddPoiMode() && this.interfaceState.interactionState.currentMode != PoiController.PoiMode.POI_FOCUS)) {
                this.interfaceState.objectTree.registry.clear();
                this.interfaceState.updateSelection(-1L, -1L, false, false);
            }
        }
        this.dispatchPick(ticket);
    }

    @Override
    public final boolean touchDragged(final int screenX, final int screenY, final int pointer) {
        // Once the first pointer moves beyond slop on either axis the press stops counting as a
        // tap, and a pending long press is dropped.
        if (this.pressed && pointer == 0 && (!isWithin(screenX, (int)this.touchOrigin.x, TouchController.touchSlop) || !isWithin(screenY, (int)this.touchOrigin.y, TouchController.touchSlop))) {
            this.pressed = false;
            if (this.isEnterConfigMode()) {
                this.longPressTask.cancel();
                this.longPressed = false;
            }
        }
        return false;
    }

    @Override
    public final void dispose() {
        if (this.handlers != null) {
            this.handlers.dispose();
        }
    }

    @Override
    public final boolean keyDown(final int keycode) {
        return false;
    }

    @Override
    public final boolean keyTyped(final char character) {
        return false;
    }

    @Override
    public final boolean keyUp(final int keycode) {
        return false;
    }

    @Override
    public final boolean mouseMoved(final int screenX, final int screenY) {
        return false;
    }

    @Override
    public final boolean scrolled(final float amountX, final float amountY) {
        return false;
    }

    public final class LongPressTask extends Timer.Task {
        int touchX;
        int touchY;

        @Override
        public final void run() {
            // Acts only if the first finger is still down and no second finger is touching.
            if (Gdx.input.isTouched(0) && !Gdx.input.isTouched(1)) {
                // longPressed is set before pickAt so that pickAt takes the long-press branch;
                // clearing tapEnabled stops the release from picking again.
                TouchController.this.longPressed = true;
                TouchController.this.pickAt(this.touchX, this.touchY);
                TouchController.this.tapEnabled = false;
            }
        }
    }
}
