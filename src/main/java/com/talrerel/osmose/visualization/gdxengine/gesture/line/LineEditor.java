/*
 * Controller for the open-line editor: it registers itself as an input processor, renders in the
 * line editor mode, sketches with LineTool and keeps the latest point list it is given.
 * disposeStage releases the snapshot list and nulls it.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.line;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.google.common.collect.Lists;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;

import java.util.List;

public final class LineEditor extends SketchController {

    /**
     * Starts empty and stays non-null, because setPoints swaps in an empty list when given null.
     */
    public List<Vector2> points = Lists.newArrayList();

    public ObservableList<LineSnapshot> snapshots;

    public LineEditor(final InputMultiplexer multiplexer, final RenderManager renderManager) {
        super(multiplexer, renderManager);
        multiplexer.addProcessor(this);
        this.snapshots = new ObservableList<>();
    }

    @Override
    public final RenderManager.RenderMode getMode() {
        return RenderManager.RenderMode.RENDER_MODE_LINE_EDITOR;
    }

    @Override public final void disposeStage() {
        super.disposeStage();
        if (snapshots != null) snapshots.dispose();
        snapshots = null;
    }

    @Override public final void afterRender() {

    }

    @Override public final SketchActor getSketch() {
        return new LineTool();
    }

    @Override public final void setPoints(final List<Vector2> points) {
        super.setPoints(points);
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // this field.
        if (points != null) this.points = points;
        else this.points = Lists.newArrayList();
    }
}
