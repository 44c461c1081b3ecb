/*
 * A scene2d actor that displays a polygon held in a PolylineModel and lets the user edit it with
 * touch gestures. Gesture callbacks from TouchGestureHandler convert screen positions to model
 * (pixmap) coordinates, pick vertices, and turn each completed drag into a SetVertex operation
 * recorded in EditHistory. Whenever the model reports a change, onChanged re-triangulates the
 * screen-space outline so the renderer can fill it. Pan and scroll gestures move and zoom the
 * stage's OrthographicCamera, clamped to bounds centred on the position captured by resetView.
 * toPixmap rasterises the polygon at model size, and serialize exports the points.
 */
package com.talrerel.osmose.visualization.gdxengine.gesture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.EarClippingTriangulator;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ShortArray;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.EditHistory;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineHandler;
import com.talrerel.osmose.visualization.gdxengine.gesture.polyline.PolylineModel;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.SelectVertex;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.SetVertex;
import com.talrerel.osmose.visualization.gdxengine.vertex.edit.VertexOperation;

import java.util.ArrayList;
import java.util.List;

public abstract class SketchActor extends Actor implements Disposable, PolylineModel.Listener, TouchGestureHandler.GestureListener {
	/**
	 * The actor passes itself, as a PolylineModel.Listener, so model changes reach onChanged and
	 * rebuild the cached triangles.
	 */
	protected final PolylineModel model = new PolylineModel(this);
	final EditHistory history = new EditHistory(model);
	/** Original pixmap size. */
	protected final Vector2 modelSize = new Vector2();

	/**
	 * Camera position captured by resetView; the clamp range is centred on it, and toModelCoords
	 * undoes camera movement measured from it.
	 */
	private final Vector3 cameraOrigin = new Vector3();
	/**
	 * Half the actor size, set in setBounds; it is the pivot for zoom in both toModelCoords and
	 * rotate.
	 */
	private final Vector2 center = new Vector2();
	private final Vector2 scrollPoint = new Vector2();
	/**
	 * Camera clamp range, recomputed by updateCameraBounds whenever the zoom or the origin
	 * changes.
	 */
	private int minX, maxX;
	private int minY, maxY;
	protected final EarClippingTriangulator triangulator = new EarClippingTriangulator();
	/**
	 * -1 means no vertex is selected; set by press and at drag START, and cleared by release and
	 * cancel.
	 */
	private int selectedIndex = -1;
	/**
	 * Holds a vertex's coordinates from drag START until END fills in the new ones and pushes it
	 * to history.
	 */
	private SetVertex currentStroke;

	/**
	 * Screen-space x,y pairs and triangle indices for the renderer; both are null while the closed
	 * outline has fewer than 3 points.
	 */
	private float[] vertices;
	private short[] triangles;

	final TouchGestureHandler gestures = new TouchGestureHandler(this);
	private final PolylineRenderer renderer = createRenderer();

	/**
	 * Create the PolylineRenderer subclass that will draw the polygon.
	 *
	 * @implNote Called within the super constructor, do not reference any other fields in the subclass from here.
	 */
	protected abstract PolylineRenderer createRenderer();

	protected abstract void onVertexTouched(int i);

	protected abstract void onVertexDragged(int i, Vector2 p1);

	/**
	 * A non-null stage must be a PolylineHandler or the cast throws; on removal the null stage is
	 * still handed to history.init.
	 */
	@Override public final void setStage(Stage stage) {
		super.setStage(stage);
		if (stage != null) {
			renderer.resetRenderer();
			resetView();
		}
		history.init((PolylineHandler)stage);
	}

	/**
	 * Zoom is the model-to-actor width ratio, e.g. a 1024-wide model in a 512-wide actor gives 2;
	 * the triangles are rebuilt because screen points depend on the actor size.
	 */
	@Override public final void setBounds(float x, float y, float width, float height) {
		super.setBounds(x, y, width, height);
		model.setZoom(modelSize.x / width);
		center.set(width / 2f, height / 2f);
		if (getStage() != null) {
			resetView();
		}

		updateTriangles();
	}

	@Override public final void draw(Batch batch, float parentAlpha) {
		// Screen points are recomputed from the model every frame, while the vertices and
		// triangles come from the last updateTriangles.
		renderer.draw(batch, this, toScreenPoints(model.getClosedPoints()), vertices, triangles);
	}

	/**
	 * Only the zoom ratio is updated here; the cached triangles are rebuilt on the next setBounds
	 * or model change.
	 */
	public final void setModelSize(int width, int height) {
		modelSize.set(width, height);
		model.setZoom(modelSize.x / getWidth());
	}

	/**
	 * Does nothing when there is nothing to undo; otherwise the gesture handler is reset before
	 * history steps back.
	 */
	public final void undo() {
		if (history.canUndo()) {
			gestures.reset();
			history.undo();
		}
	}

	public final void redo() {
		if (history.canRedo()) {
			gestures.reset();
			history.redo();
		}
	}

	public final void clear() {
		history.clear();
	}

	/**
	 * Requires a stage. setToOrtho(false) re-centres the camera on the viewport, and that position
	 * becomes the new origin for the clamp bounds.
	 */
	public final void resetView() {
		((OrthographicCamera)getStage().getCamera()).zoom = 1f;
		((OrthographicCamera)getStage().getCamera()).setToOrtho(false);
		cameraOrigin.set(getStage().getCamera().position);
		updateCameraBounds();
	}

	/** @return a new Pixmap with the current polygon geometry drawn in black on a white background. */
	public final Pixmap toPixmap(boolean flipY) {
		// The points are in model coordinates, so they map directly onto a pixmap of modelSize.
		List<Vector2> points = model.getClosedPoints();
		int width = (int)modelSize.x;
		int height = (int)modelSize.y;
		Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pixmap.setColor(Color.WHITE);
		pixmap.fill();
		if (points.size() >= 3) {
			float[] vertices = new float[points.size() * 2];
			for (int i = 0; i < points.size(); i++) {
				Vector2 v = points.get(i);
				vertices[i * 2] = v.x;
				// fillTriangle below flips y again, so with height 100 and v.y 30 the fill lands
				// on row 70 when flipY is false and on row 30 when it is true; negative rows are
				// clamped to 0.
				vertices[i * 2 + 1] = flipY ? (height - v.y) : v.y;
			}
			// libGDX's triangulator returns indices into the x,y pairs in a ShortArray that it
			// reuses on later calls, which is why the results are copied out here and in
			// updateTriangles.
			ShortArray tmpTriangles = triangulator.computeTriangles(vertices);
			short[] triangles = tmpTriangles.toArray();
			pixmap.setColor(Color.BLACK);
			for (int i = 0; i < triangles.length / 3; i++) {
				// Each triangle index is doubled to reach the x slot of its pair in the
				// interleaved array; y is the next slot.
				short a = (short)(triangles[i * 3] * 2);
				short b = (short)(triangles[i * 3 + 1] * 2);
				short c = (short)(triangles[i * 3 + 2] * 2);
				pixmap.fillTriangle(
						((int)vertices[a]), ((int)Math.max(0, height - vertices[a + 1])),
						((int)vertices[b]), ((int)Math.max(0, height - vertices[b + 1])),
						((int)vertices[c]), ((int)Math.max(0, height - vertices[c + 1])));
			}
		}
		return pixmap;
	}

	public final String serialize() {
		return EditHistory.serialize(history.model.points, 3);
	}

	private void updateTriangles() {
		List<Vector2> points = toScreenPoints(model.getClosedPoints());
		// A closed outline needs at least 3 points to enclose an area; below that the renderer
		// receives nulls.
		if (points.size() < 3) {
			vertices = null;
			triangles = null;
			return;
		} else {
			vertices = new float[points.size() * 2];
			for (int i = 0; i < points.size(); i++) {
				Vector2 v = points.get(i);
				vertices[i * 2] = v.x;
				vertices[i * 2 + 1] = v.y;
			}
			ShortArray tmpTriangles = triangulator.computeTriangles(vertices);
			triangles = new short[tmpTriangles.size];
			System.arraycopy(tmpTriangles.toArray(), 0, triangles, 0, tmpTriangles.size);
		}
	}

	protected final void addAction(VertexOperation action, boolean undoable) {
		history.execute(action, undoable);
	}

	/**
	 * Stores the index that model.indexOfPoint returns for the touch, which dragPhase and release
	 * later read or clear.
	 */
	@Override public final void press(int x, int y) {
		Vector2 p = toModelCoords(x, y);
		selectedIndex = model.indexOfPoint(p);
	}

	/**
	 * A tap reports the index found at the point, with the model point, through onVertexDragged;
	 * the index is not checked here.
	 */
	@Override public final void tap(int x, int y) {
		Vector2 p = toModelCoords(x, y);
		onVertexDragged(model.indexOfPoint(p), p);
	}

	@Override public final void longPress(int x, int y) {
		Vector2 p = toModelCoords(x, y);
		onVertexTouched(model.indexOfPoint(p));
	}

	/**
	 * p is the current position, and dp is the gesture's gdx,gdy converted as a position, which
	 * START uses to pick the vertex; the method returns false when no vertex is selected.
	 */
	@Override public final boolean dragPhase(TouchGestureHandler.DragPhase phase, int gx, int gy, int gdx, int gdy) {
		Vector2 p = toModelCoords(gx, gy);
		Vector2 dp = toModelCoords(gdx, gdy);

		if (phase.equals(TouchGestureHandler.DragPhase.START)) {
			selectedIndex = model.indexOfPoint(dp);
		}

		if (selectedIndex != -1) {
			switch (phase) {
				case START: {
					Vector2 current = model.getPoint(selectedIndex);
					// The stroke starts with the vertex's current coordinates, truncated to int.
					currentStroke = new SetVertex(selectedIndex, (int)current.x, (int)current.y);
				} break;

				case END: {
					currentStroke.newX = (int)p.x;
					currentStroke.newY = (int)p.y;
					// Only this completed stroke is pushed as undoable; if cancel clears
					// currentStroke first, no stroke is pushed.
					history.push(currentStroke, true);
					currentStroke = null;
				} break;

				default: break;
			}
			// Every phase with a selection, START and END included, also runs a non-undoable
			// SelectVertex at the current point.
			addAction(new SelectVertex(selectedIndex, (int)p.x, (int)p.y), false);

			return true;
		}
		return false;
	}

	@Override public final  void pan(int gdx, int gdy) {
		// The delta is scaled by zoom so the movement matches on-screen distance, e.g. at zoom 2 a
		// 10-pixel drag moves the camera 20 units.
		float zoom = ((OrthographicCamera)getStage().getCamera()).zoom;
		getStage().getCamera().translate(gdx * zoom, gdy * zoom, 0f);
		clampCamera();
	}

	@Override public final void rotate(int x, int y, int direction) {
		scrollPoint.set(x, y);
		// direction/1000 is added to the zoom, which is clamped to [0.2, 2.0]; from 1.0, a
		// direction of 150 gives 1.15.
		float zoom = (float)Math.max(0.2f, Math.min(2.0f, ((OrthographicCamera)getStage().getCamera()).zoom + direction / 1000.0));
		// This is the change after clamping, so at either limit the camera is not shifted.
		float deltaZoom = zoom - ((OrthographicCamera)getStage().getCamera()).zoom;
		((OrthographicCamera)getStage().getCamera()).zoom = zoom;

		// The camera is shifted by the pointer's offset from centre, scaled by the zoom change,
		// with y negated.
		float deltaX = Vector2Utils.deltaX(center, scrollPoint);
		float deltaY = -Vector2Utils.deltaY(center, scrollPoint);
		getStage().getCamera().translate(deltaX * deltaZoom, deltaY * deltaZoom, 0f);

		model.scale = zoom;
		model.updateRadius();

		// The clamp range depends on zoom, so it is recomputed and the camera is clamped again.
		updateCameraBounds();
	}

	@Override public final void release() {
		selectedIndex = -1;
	}

	/**
	 * Unlike release, this also drops a pending stroke, so a later END will not push it.
	 */
	@Override public final void cancel() {
		currentStroke = null;
		selectedIndex = -1;
	}

	@Override public final void onChanged() {
		updateTriangles();
	}

	/**
	 * The point is scaled about the centre by zoom, then shifted by the camera's displacement from
	 * cameraOrigin, then scaled to model size. With centre x 200, zoom 2 and local x 250, the
	 * first step gives 300; with an unmoved camera, a 400-wide actor and an 800-wide model, the
	 * result is 600.
	 */
	private Vector2 toModelCoords(int screenX, int screenY) {
		Vector2 p = parentToLocalCoordinates(new Vector2(screenX, screenY));
		float zoom = ((OrthographicCamera)getStage().getCamera()).zoom;
		p.x = center.x - zoom * (center.x - p.x);
		p.y = center.y - zoom * (center.y - p.y);
		Vector3 c = getStage().getCamera().position;
		p.x -= cameraOrigin.x - c.x;
		p.y -= cameraOrigin.y - c.y;
		p.x = p.x * modelSize.x / getWidth();
		p.y = p.y * modelSize.y / getHeight();
		return p;
	}

	/**
	 * Only rescales from model to actor size; camera zoom and position are not applied here.
	 */
	private Vector2 toScreenCoords(Vector2 v) {
		Vector2 out = new Vector2();
		out.x = v.x * getWidth() / modelSize.x;
		out.y = v.y * getHeight() / modelSize.y;
		return out;
	}

	private List<Vector2> toScreenPoints(List<Vector2> points) {
		List<Vector2> out = new ArrayList<Vector2>(points.size());
		for (Vector2 p : points) {
			out.add(toScreenCoords(p));
		}
		return out;
	}

	private void updateCameraBounds() {
		float zoom = ((OrthographicCamera)getStage().getCamera()).zoom;
		//When zoomed out, let the origin be a bit off center
		float zoomOutOffsetX = (getWidth() / zoom - getWidth()) / 4f;
		float zoomOutOffsetY = (getHeight() / zoom - getHeight()) / 4f;
		minX = (int)(cameraOrigin.x - (double)getWidth() * 0.3f * zoom - zoomOutOffsetX);
		maxX = (int)(cameraOrigin.x + (double)getWidth() * 0.3f * zoom + zoomOutOffsetX);
		minY = (int)(cameraOrigin.y - (double)getHeight() * 0.3f * zoom - zoomOutOffsetY);
		maxY = (int)(cameraOrigin.y + (double)getHeight() * 0.3f * zoom + zoomOutOffsetY);
		clampCamera();
	}

	private void clampCamera() {
		// The position vector is changed in place.
		Vector3 pos = getStage().getCamera().position;
		pos.x = Math.max(minX, Math.min(maxX, pos.x));
		pos.y = Math.max(minY, Math.min(maxY, pos.y));
	}

	@Override public void dispose() {
		if (model != null) {
			model.dispose();
		}
		if (history != null) {
			history.dispose();
		}
		if (renderer != null) {
			renderer.dispose();
		}
		if (gestures != null) {
			gestures.dispose();
		}
	}
}
