/*
 * Undo and redo history over a PolylineModel. execute applies an operation and records it only if
 * it changed the model and store is set. undo reverts the newest entry onto the redo stack, and
 * redo reapplies it and pushes it back. After each change, updateActions tells the bound
 * PolylineHandler which actions are possible and sends the current points. execute, undo, redo and
 * the three can checks share one lock.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture.polyline;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.ClearPolygon;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.VertexOperation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class EditHistory implements Disposable {

    public final PolylineModel model;
    public PolylineHandler listener;
    /**
     * Last action list sent to the listener; null forces the next update to send one.
     */
    public List<PolylineHandler.Action> lastActions;

    public final Object lock = new Object();
    public final LinkedList<VertexOperation> undoStack = new LinkedList<>();
    public final LinkedList<VertexOperation> redoStack = new LinkedList<>();

    public EditHistory(final PolylineModel model) {
        this.model = model;
    }

    public final void execute(final VertexOperation operation, final boolean store) {
        synchronized (lock) {
            // An operation that reports no change is not recorded, so it can't be undone and
            // leaves the redo stack intact.
            if (operation.apply(model) && store) push(operation, true);
        }
    }

    // The undo history keeps at most 40 operations
    public final void push(final VertexOperation event, final boolean cleanRedo) {
        undoStack.addFirst(event);
        // Newest entries sit at the head, so with 40 stored a 41st push drops the oldest from the
        // tail.
        if (undoStack.size() > 40) undoStack.removeLast();
        // A new edit invalidates the redo chain, while redo passes false so the remaining redo
        // entries survive.
        if (cleanRedo) redoStack.clear();
        updateActions();
    }

    /**
     * Binds the listener (null on detach) and sends it the current actions and points.
     */
    public final void init(final PolylineHandler listener) {
        this.listener = listener;
        // Reset so a newly bound listener gets the action list even if it equals what the previous
        // listener got.
        lastActions = null;
        updateActions();
    }

    public final void undo() {
        synchronized (lock) {
            if (undoStack.isEmpty()) return;
            VertexOperation operation = undoStack.removeFirst();
            operation.revert(model);
            redoStack.addFirst(operation);
            updateActions();
        }
    }

    public final void redo() {
        synchronized (lock) {
            if (redoStack.isEmpty()) return;
            VertexOperation operation = redoStack.removeFirst();
            operation.apply(model);
            push(operation, false);
        }
    }

    public final void clear() {
        execute(new ClearPolygon(), true);
    }

    public final boolean canClear() {
        synchronized (lock) {
            return !model.points.isEmpty();
        }
    }

    public final boolean canUndo() {
        synchronized (lock) {
            return !undoStack.isEmpty();
        }
    }

    public final boolean canRedo() {
        synchronized (lock) {
            return !redoStack.isEmpty();
        }
    }

    public final void updateActions() {
        if (listener == null) return;
        List<PolylineHandler.Action> actions = new ArrayList<>();
        if (canUndo()) actions.add(PolylineHandler.Action.UNDO);
        if (canRedo()) actions.add(PolylineHandler.Action.REDO);
        if (canClear()) actions.add(PolylineHandler.Action.CLEAR_ALL);
        // VALIDATE needs at least three points; two points give only CLEAR_ALL plus any undo or
        // redo.
        if (model.points.size() >= 3) actions.add(PolylineHandler.Action.VALIDATE);
        // Lists are built in a fixed order, so equals detects any change in availability;
        // applyActions fires only then, while setPoints runs on every update.
        if (!actions.equals(lastActions)) {
            lastActions = actions;
            listener.applyActions(actions.toArray(new PolylineHandler.Action[actions.size()]));
        }
        listener.setPoints(model.points);
    }

    @Override public final void dispose() {
        undoStack.clear();
        redoStack.clear();
    }

    // Points are written as "x:y;" pairs
    public static String serialize(final List<Vector2> points, final int minSize) {
        // Lists shorter than minSize give an empty string; e.g. points (1,2) and (3,4) with
        // minSize 2 give 1.0:2.0;3.0:4.0;
        StringBuilder builder = new StringBuilder(60);
        if (points.size() >= minSize)
            for (Vector2 point : points)
                builder.append(point.x).append(":").append(point.y).append(";");
        return builder.toString();
    }

    public static List<Vector2> deserialize(final String data) {
        List<Vector2> result = new ArrayList<>();
        if (data.isEmpty()) return result;
        // split drops the trailing empty piece after the last semicolon, so serialize output reads
        // back point for point.
        for (String l : data.split(";")) {
            String[] p = l.split(":");
            result.add(new Vector2(Float.parseFloat(p[0]), Float.parseFloat(p[1])));
        }
        return result;
    }
}
