/*
 * Editor controller for the fill shape: it registers itself as an input processor, reports its
 * render mode and sketches with FillTool. Action arrays given to applyActions are republished
 * through an observable value. When the public dirty flag is raised, a pixmap and the serialized
 * form of the stage diagram are appended to an observable snapshot list after the next render.
 * Mode changes keep a pending request only while the controller stays active, and disposeStage
 * releases both observables.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.fill;

import com.badlogic.gdx.InputMultiplexer;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.common.observable.ObservableValue;
import com.talrerel.osmose.callbacks.UpdateListener;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchController;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;

public final class FillEditor extends SketchController {

    /**
     * Raised by callers to request one snapshot; afterRender clears it once the snapshot is taken.
     */
    public boolean dirty;

    public ObservableList<ImageSnapshot> snapshots;

    public ObservableValue<PolylineHandler.Action[]> actions;

    public FillEditor(final InputMultiplexer multiplexer, final RenderManager renderManager) {
        super(multiplexer, renderManager);
        multiplexer.addProcessor(this);
        this.snapshots = new ObservableList<>();
        this.actions = new ObservableValue<>();
    }

    @Override
    public final RenderManager.RenderMode getMode() {
        return RenderManager.RenderMode.RENDER_MODE_EDITOR;
    }

    @Override public final void disposeStage() {
        super.disposeStage();
        if (actions != null) actions.dispose();
        if (snapshots != null) snapshots.dispose();
        actions = null;
        snapshots = null;
    }

    // Publishes a snapshot of the rendered shape once after it was requested
    @Override public final void afterRender() {
        // A missing diagram returns without clearing the flag, so the request waits for a later
        // frame that has one.
        if (!dirty || stage.diagram == null) return;
        dirty = false;
        snapshots.add(new ImageSnapshot(stage.diagram.toPixmap(true), stage.diagram.serialize()));
    }

    @Override public final void onModeChangedWithTransition(
            final RenderManager.RenderMode oldMode,
            final RenderManager.RenderMode newMode,
            final UpdateListener updateListener
    ) {
        super.onModeChangedWithTransition(oldMode, newMode, updateListener);
        dirty = dirty && active;
    }

    @Override public final void applyActions(final PolylineHandler.Action... actions) {
        super.applyActions(actions);
        this.actions.set(actions);
    }

    @Override public final SketchActor getSketch() {
        return new FillTool();
    }

}
