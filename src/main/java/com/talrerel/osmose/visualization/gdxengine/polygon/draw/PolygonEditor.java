/*
 * Sketch controller for the white-page editor mode that records editing output into two observable
 * lists. It registers itself on the input multiplexer and hands out PointTool sketches that call
 * back into it. Points placed inside the model bounds arrive through onPointAdded and go into
 * pointSink. Each setPoints call forwards the whole point list into polylineSink. disposeStage
 * clears both lists and sets them to null, and the null checks then make further callbacks do
 * nothing.
 */
package com.talrerel.osmose.visualization.gdxengine.polygon.draw;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.math.Vector2;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchActor;
import com.talrerel.osmose.visualization.gdxengine.gesture.SketchController;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;

import java.util.List;

public final class PolygonEditor extends SketchController implements PointTool.PointListener {

    public ObservableList<IntPoint> pointSink;
    public ObservableList<List<Vector2>> polylineSink;

    public PolygonEditor(
            final InputMultiplexer inputMultiplexer,
            final RenderManager renderManager) {
        super(inputMultiplexer, renderManager);
        // The controller is added as an input processor itself, besides being passed to the
        // superclass.
        inputMultiplexer.addProcessor(this);
        this.pointSink = new ObservableList<IntPoint>();
        this.polylineSink = new ObservableList<List<Vector2>>();
    }

    @Override
    public final RenderManager.RenderMode getMode() {
        return RenderManager.RenderMode.RENDER_MODE_WHITE_PAGE_EDITOR;
    }

    @Override
    public final void afterRender() {}

    @Override
    public final void disposeStage() {
        super.disposeStage();
        if (this.pointSink != null) {
            this.pointSink.clear();
        }
        this.pointSink = null;
        if (this.polylineSink != null) {
            this.polylineSink.clear();
        }
        this.polylineSink = null;
    }

    @Override
    public final SketchActor getSketch() {
        // A new PointTool is built on each call, with this editor as its listener.
        return new PointTool(this);
    }

    @Override
    public final void onPointAdded(final IntPoint pointAdded) {
        if (this.pointSink != null) {
            this.pointSink.add(pointAdded);
        }
    }

    @Override
    public final void setPoints(final List<Vector2> vector2List) {
        // The superclass handles the points first, and the sink only receives the list after that.
        super.setPoints(vector2List);
        if (this.polylineSink != null) {
            this.polylineSink.add(vector2List);
        }
    }
}
