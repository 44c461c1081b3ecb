package com.talrerel.osmose.visualization.gdxengine.toolbar;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.engine.plugin.EnginePlugInManager;
import com.talrerel.engine.plugin.pipeline.Camera2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraController;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.input2.PickingController;
import com.talrerel.osmose.visualization.gdxengine.input2.PoiEventHandler;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;

import java.util.HashMap;
import java.util.Map;

/**
 * Accessory toolbar.
 */
public final class AccessoryToolbar extends Table {

    /**
     * Possible modes where buttons are usable.
     */
    public static enum AccessoryMode {
        /**
         * Delete mode.
         */
        DELETE(true, false, false),
        /**
         * Replace mode.
         */
        REPLACE(false, true, false),
        /**
         * Shade mode.
         */
        SHADE(false, false, true),
        /**
         * Default mode : free of choice.
         */
        FREE(false, false, false),
        ;

        /**
         * Each mode checks at most one of the delete, replace and shade buttons; FREE checks none.
         */
        boolean isDelete;
        boolean isReplace;
        boolean isShade;

        /**
         * @param isDelete true to check the delete button
         * @param isReplace true to check the replace button
         * @param isShade true to check the color button
         */
        AccessoryMode(final boolean isDelete, final boolean isReplace, final boolean isShade) {
            this.isDelete = isDelete;
            this.isReplace = isReplace;
            this.isShade = isShade;
        }
    }

    /**
     * Possible toolbar-display modes.
     */
    public static enum ToolbarMode {
        /**
         * Vertical list display.
         */
        VERTICAL,
        /**
         * Horizontal list display.
         */
        HORIZONTAL,
        /**
         * Circular arc display.
         */
        CIRCLE_ARC,
        ;
    }

    /**
     * Current displayed buttons state.
     */
    public static final class ToolbarState {
        public boolean enabled;
        /**
         * Delete a selected object.
         */
        public boolean delete;
        /**
         * Replace a selected object with another.
         */
        public boolean replace;
        /**
         * Shade a selected object with a new color/texture.
         */
        public boolean color;
        /**
         * Rotate an accessory.
         */
        public boolean rotate;
        /**
         * Display marks of the accessory holding this state: highlighted, focused, pinned and
         * active; activated stays set once it was ever active.
         */
        public boolean highlighted;
        public boolean focused;
        public boolean pinned;
        public boolean active;
        public boolean activated;

        /**
         * Copy another state.
         * 
         * @param that State to copy.
         */
        public final void copyFrom(final ToolbarState that) {
            // enabled is not copied.
            delete = that.delete;
            replace = that.replace;
            color = that.color;
            rotate = that.rotate;
        }
    }

    /** BTN. */
    public static final String REPLACE_ICON = VisualizationListener.iconFolder + "acc_replace.png";
    /** BTN. */
    public static final String COLOR_ICON = VisualizationListener.iconFolder + "acc_color.png";
    /** BTN. */
    public static final String ROTATE_ICON = VisualizationListener.iconFolder + "acc_rotate.png";
    /** BTN. */
    public static final String DELETE_ICON = VisualizationListener.iconFolder + "acc_delete.png";
    /** BTN. */
    public static final String REPLACE_SELECTED_ICON = VisualizationListener.iconFolder + "acc_replace_selected.png";
    /** BTN. */
    public static final String ROTATE_SELECTED_ICON = VisualizationListener.iconFolder + "acc_rotate_selected.png";
    /** BTN. */
    public static final String COLOR_SELECTED_ICON = VisualizationListener.iconFolder + "acc_color_selected.png";
    /** BTN. */
    public static final String DELETE_SELECTED_ICON = VisualizationListener.iconFolder + "acc_delete_selected.png";
    private Button deleteButton;
    private Button replaceButton;
    private Button colorButton;
    private Button rotateButton;
    public AccessoryMode mode;
    private CameraController camera;
    private Camera2.PerspectiveCamera2 projector;
    private final PickingController controller;
    private final Rectangle bounds;
    private final Vector2 position;
    private final ToolbarState state;

    private int buttonSize = 60;
    private final Skin skin;

    /**
     * @param skin skin providing the button styles
     * @param pickingController controller of the current selection
     * @param viewBounds bounds of the view
     * @param rootCameraState camera whose state the projector copies
     * @param cameraController camera controller
     */
    public AccessoryToolbar(final Skin skin, final PickingController pickingController, final Rectangle viewBounds, final Camera2.PerspectiveCamera2 rootCameraState, final CameraController cameraController) {
        this.skin = skin;
        this.controller = pickingController;
        bounds = viewBounds;
        // projector has to match the root camera's state to have a valid
        // projection to screen space
        projector = EnginePlugInManager.getDefault().getPerspectiveCamera();
        projector.setFieldOfView(rootCameraState.getFieldOfView());
        projector.setViewportWidth(rootCameraState.getViewportWidth());
        projector.setViewportHeight(rootCameraState.getViewportHeight());
        projector.setNear(rootCameraState.getNear());
        projector.setFar(rootCameraState.getFar());
        camera = cameraController;
        position = new Vector2();
        // Hidden until show() is called.
        setVisible(false);
        mode = AccessoryMode.FREE;
        state = new ToolbarState();
        final Button delButton = new Button(skin, "buttonDeleteSel");
        delButton.setName("delete");
        delButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                // Only the first pointer drives the buttons; returning false means this listener
                // gets no touchUp for other pointers.
                if (pointer != 0) {
                    return false;
                }
                // if pointer is 0 ( 1st touch )
                if (mode != AccessoryMode.DELETE) {
                    setMode(AccessoryMode.DELETE);
                    // Without both a selected pickable and model, only the button state changes.
                    if (pickingController.selectedPickable != null && pickingController.selectedItem != null) {
                        pickingController.emitPoi(PoiEventHandler.PoiDisplayType.DELETE);
                        // re-arrange the parent accessory if another of its accessories remains
                        if (pickingController.selectedPickable.getParent().getClass() == AccessoryObj.class
                                && ((AccessoryObj) pickingController.selectedPickable.getParent()).settings.autoArrange) {
                            ((AccessoryObj) pickingController.selectedPickable.getParent()).settings.dirty = true;
                            // Re-arrange only if at least one other sibling accessory that is not
                            // removed is left; a parent whose last accessory is deleted keeps its
                            // layout.
                            for (final BasicObj child : pickingController.selectedPickable.getParent().getChildren()) {
                                if (child.isAccessory() && child != pickingController.selectedPickable
                                        && !((AccessoryObj) child).removed) {
                                    ((AccessoryObj) pickingController.selectedPickable.getParent()).arrangeChildren();
                                    break;
                                }
                            }
                        }
                        // The parent accessory is selected again; a furniture parent is not an
                        // accessory, so nothing is selected for it.
                        if (pickingController.selectedPickable.getParent() instanceof AccessoryObj) {
                            pickingController.poiController.selectAccessory(
                                    SceneController.findContainerSlot((Furniture2) pickingController.selectedPickable.getParent()),
                                    (AccessoryObj) pickingController.selectedPickable.getParent(),
                                    AccessoryMode.FREE, true);
                        }
                    }
                }
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer == 0) {
                    // Delete acts at once on press, so release returns to FREE; replace and shade
                    // stay active after release.
                    setMode(AccessoryMode.FREE);
                }
                else {
                    event.cancel();
                }

            }
        });
        this.deleteButton = delButton;
        final Button replButton = new Button(skin, "buttonReplaceSel");
        replButton.setName("replace");
        replButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer != 0) {
                    return false;
                }
                // if pointer is 0 ( 1st touch )
                if (mode != AccessoryMode.REPLACE) {
                    setMode(AccessoryMode.REPLACE);
                    pickingController.showReplacePoi();
                }
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer == 0) {
                    // Replace stays checked after release, until another mode is chosen.
                    setMode(AccessoryMode.REPLACE);
                }
                else {
                    event.cancel();
                }

            }
        });
        this.replaceButton = replButton;
        final Button colButton = new Button(skin, "buttonColorSel");
        colButton.setName("color");
        colButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer != 0) {
                    return false;
                }
                // if pointer is 0 ( 1st touch )
                if (mode != AccessoryMode.SHADE) {
                    setMode(AccessoryMode.SHADE);
                    pickingController.showShadedPoi();
                }
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer == 0) {
                    setMode(AccessoryMode.SHADE);
                }
                else {
                    event.cancel();
                }
            }
        });
        this.colorButton = colButton;
        final Button rotButton = new Button(skin, "buttonRotateAccSel");
        rotButton.setName("rotate");
        rotButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer != 0) {
                    return false;
                }
                // if pointer is 0 ( 1st touch )
                if (pickingController.selectedPickable != null) {
                    // rotate a quarter turn around the center of the accessory
                    switch (((Furniture2) pickingController.selectedPickable.getRootParent()).orientation) {
                    case floor:
                    case floor_and_wall:
                        pickingController.selectedPickable.rotateAround(Vector3.Y, 90f,
                                pickingController.selectedPickable.getExternalModelBB().rotate(pickingController.selectedPickable.getRotation())
                                        .getCenter(new Vector3()).add(pickingController.selectedPickable.getPosition()), true);
                        break;
                    case wall:
                        pickingController.selectedPickable.rotateAround(Vector3.Z, 90f,
                                pickingController.selectedPickable.getExternalModelBB().rotate(pickingController.selectedPickable.getRotation())
                                        .getCenter(new Vector3()).add(pickingController.selectedPickable.getPosition()), true);
                        break;
                    default:
                        break;
                    }
                    // Bounds are refreshed and the scene notified only when a scene listener
                    // exists; the transform event below is always sent.
                    if (pickingController.poiController.host.sceneRenderer != null) {
                        ((Furniture2) pickingController.selectedPickable.getRootParent()).updateBounding(false, true);
                        pickingController.poiController.host.sceneRenderer.onAccessoryChanged(pickingController.selectedPickable);
                    }
                    final Map<Long, Model3D.Pose> transforms = new HashMap<>();
                    transforms.put(pickingController.selectedPickable.getObjectId(),
                            new Model3D.Pose(pickingController.selectedPickable.getPosition(), pickingController.selectedPickable.getRotation()));
                    pickingController.events.set(new SceneManager.Snapshot(transforms,
                            ((Furniture2) pickingController.selectedPickable.getRootParent()).getObjectId()));
                    final CameraController pickingCamera = camera;
                    // Focusing again on the current focus (focusOn keeps a copy of it) makes the
                    // picking camera apply it again after the rotation.
                    pickingCamera.focusOn(pickingCamera.getFocus());
                }
                // Rotate is a one-shot action: the button is checked only while pressed and is
                // unchecked on release.
                rotateButton.setChecked(true);
                return true;
            }

            @Override
            public void touchUp(final InputEvent event, final float x, final float y, final int pointer, final int button) {
                if (pointer == 0) {
                    rotateButton.setChecked(false);
                }
                else {
                    event.cancel();
                }
            }
        });
        this.rotateButton = rotButton;

        // The layout uses the shared icon size, not the default of 60.
        buttonSize = VisualizationListener.iconSize;
        layoutButtons();
        setOriginX(0);
        setOriginY(0);
        setX(0);
        setY(0);
    }

    /**
     * Lay out the implicit button-group according to the accessory toolbar
     * current mode.
     */
    private void layoutButtons() {
        // Remove all previous cells first; otherwise a new layout would add the buttons after the
        // old ones.
        reset();
        left().top();
        // compute amount of rows
        int rows = 0;
        if (state.delete) {
            ++rows;
        }
        if (state.replace) {
            ++rows;
        }
        if (state.color) {
            ++rows;
        }
        if (state.rotate) {
            ++rows;
        }
        // The display mode comes from the picking controller's focus state, not from this toolbar.
        switch (controller.focusState.getToolbarModeDisplay()) {
        case VERTICAL:
            layoutLinear(rows, true);
            break;
        case HORIZONTAL:
            layoutLinear(rows, false);
            break;
        case CIRCLE_ARC:
            layoutCircular(rows);
            break;
        }
    }

    /**
     * @param rows number of displayed buttons
     * @param verticalMode true for a column, false for a row
     */
    private void layoutLinear(final int rows, final boolean verticalMode) {
        // Vertical is one button wide and rows tall, horizontal the reverse. Example: 3 buttons of
        // 60 give 60x180 or 180x60.
        setSize(verticalMode ? buttonSize : buttonSize * rows, verticalMode ? rows * buttonSize : buttonSize);
        if (state.delete) {
            add(deleteButton);
            // In vertical mode each button gets its own row, but only if another button follows;
            // in horizontal mode all buttons stay on one row.
            if (verticalMode && (state.rotate || state.color || state.replace)) {
                row();
            }
        }
        if (state.replace) {
            add(replaceButton);
            if (verticalMode && (state.rotate || state.color)) {
                row();
            }
        }
        if (state.color) {
            add(colorButton);
            if (verticalMode && state.rotate) {
                row();
            }
        }
        if (state.rotate) {
            add(rotateButton);
        }
    }

    /**
     * @param rows number of displayed buttons
     */
    private void layoutCircular(final int rows) {
        // One more step than the number of buttons, so with 2 buttons the toolbar is a
        // 3*buttonSize square.
        final int radius = rows + 1;
        setSize(radius * buttonSize, radius * buttonSize);
        // radius of the circle
        final float r = radius * buttonSize;
        // capacity of the row
        final float rowCapacity = (radius * buttonSize) / radius;
        // margin so buttons are only touching circle bounds
        final float vertMargin = (rowCapacity - buttonSize);
        // distance horizontal alignment
        float horzMarginOffset = arcOffset(r, 1f, radius);
        // starting from first row
        float currentRow = 1f;
        if (state.delete) {
            add(deleteButton).left().pad(2f, horzMarginOffset, vertMargin, 0f);
            // Start a new row only when a later button will be added, so no empty row is left at
            // the bottom.
            if (state.rotate || state.color || state.replace) {
                row();
                // increase row index
                ++currentRow;
                horzMarginOffset = arcOffset(r, currentRow, radius);
            }
        }
        if (state.replace) {
            add(replaceButton).left().pad(2f, horzMarginOffset, vertMargin, 0f);
            if (state.rotate || state.color) {
                row();
                ++currentRow;
                horzMarginOffset = arcOffset(r, currentRow, radius);
            }
        }
        if (state.color) {
            add(colorButton).left().pad(2f, horzMarginOffset, vertMargin, 0f);
            if (state.rotate) {
                row();
                ++currentRow;
                horzMarginOffset = arcOffset(r, currentRow, radius);
            }
        }
        if (state.rotate) {
            // Last button: no bottom margin, since no row follows it.
            add(rotateButton).left().pad(2f, horzMarginOffset, 0, 0f);
        }
    }

    /**
     * @param r radius of the circle
     * @param next index of the row
     * @param radius number of rows of the circle
     * @return the horizontal offset of the row on the arc
     */
    private float arcOffset(final float r, final float next, final int radius) {
        // Height on the arc for row next: the chord half-width is sqrt(r² - (r -
        // next*buttonSize/radius)²), minus one button width. Example: buttonSize 60 and 2 buttons
        // give radius 3 and r 180; row 1 gives sqrt(32400 - 160²) ≈ 82.5, so the offset is ≈ 22.5.
        return (float) Math.sqrt(r * r - (r - next * buttonSize / radius) * (r - next * buttonSize / radius)) - buttonSize;
    }

    /**
     * Lay out the buttons and show the toolbar.
     */
    public final void show() {
        setTouchable(Touchable.childrenOnly);
        layoutButtons();
        if (!isVisible()) {
            setVisible(true);
        }
        // computePosition reads the selection's bounding box, so a pickable must be selected
        // before show() is called.
        position.set(computePosition());
        setX(position.x);
        setY(position.y);
        addAction(Actions.fadeIn(0.3f));
    }

    /**
     * @return a position for the toolbar which doesn't collide with the
     *         selected object bounding box
     */
    private Vector2 computePosition() {
        // Position is top left corner, not center, so we have to
        // take toolbar size into account.
        final int size = buttonSize;
        final float w = bounds.getWidth();
        final float h = bounds.getHeight();
        final float mw = getMinWidth() + size;
        final float mh = getMinHeight() + size;

        // STEP 1 - find circle encompassing selected object and stay away
        // from it.
        final BoundingBox2 bb = controller.selectedPickable.getExternalModelBB();

        projector.setUpVector(camera.up.x, camera.up.y, camera.up.z);
        // set projector direction to have step 2 working in a local space
        final Vector3 fObjSpaceP = bb.front.cpy();
        // Pitch the front point of the box about the axis perpendicular to Y and that point, so
        // the projector looks at the object the way the orbit camera does.
        Vector3 translation = fObjSpaceP.cpy().rotate(Vector3.Y.cpy().crs(fObjSpaceP).nor(), camera.orbit.pitch);
        projector.setDirection(-translation.x, -translation.y, -translation.z);

        // STEP 2 - put the camera in front of the object BB
        float boundingRadius = 0;
        if (bb.isValid()) {
            boundingRadius = bb.getDimensions().len();
        }
        // Back off far enough for the box diagonal to fit in view, scaled by the current orbit
        // zoom; an invalid box gives radius 0.
        float distToCamera = camera.fitDistance(boundingRadius) * camera.orbit.zoom;
        translation = translation.setLength(distToCamera);
        final Vector3 fworldPos = bb.getCenter(new Vector3()).add(translation);
        projector.setPosition(fworldPos.x, fworldPos.y, fworldPos.z);
        projector.update();

        // STEP 3 - encompass the BB with our minimal enclosing circle
        final Circle bounding = new Circle();
        // This writes the box center into fworldPos; the projector position was already set from
        // it, so reusing the vector does not move the camera.
        final Vector3 center = bb.getCenter(fworldPos);
        final Vector32 centerUnproj = projector.project(center.x, center.y, center.z);
        bounding.setPosition(centerUnproj.x, centerUnproj.y);
        Vector32 edgeUnproj;
        // The circle radius becomes the greatest screen distance from the projected center to any
        // box corner.
        for (final Vector3 edge : bb.getCorners()) {
            edgeUnproj = projector.project(edge.x, edge.y, edge.z);
            final float tpd = Vector2.dst(bounding.x, bounding.y, edgeUnproj.x, edgeUnproj.y);
            if (tpd > bounding.radius) {
                bounding.radius = tpd;
            }
        }
        // Shrink by the toolbar width plus one button, so the toolbar sits close to the object
        // rather than a full toolbar width beyond the circle.
        bounding.radius -= mw;

        // STEP 4 - place the toolbar to the right of the enclosing circle
        final Vector2 position = new Vector2(1, 0).nor().setLength(bounding.radius).add(bounding.x, bounding.y);
        if (controller.focusState.getToolbarModeDisplay() == ToolbarMode.HORIZONTAL) {
            // A horizontal row is only one button tall, so it is moved down by one button.
            position.y += buttonSize;
        }
        // Keep the toolbar inside the view: clamp to half a button from the left and bottom edges,
        // and pull it back by a full toolbar size once it passes half of it on the right or top.
        if (position.x < bounds.getX() + (size / 2)) {
            position.x = bounds.getX() + (size / 2);
        }
        else if (position.x > w - (mw / 2)) {
            position.x = w - mw;
        }
        if (position.y < bounds.getY() + (size / 2)) {
            position.y = bounds.getY() + (size / 2);
        }
        else if (position.y > bounds.getY() + h - (mh / 2)) {
            position.y = bounds.getY() + h - mh;
        }
        return position;
    }

    /**
     * @param newMode the new mode
     */
    public final void setMode(final AccessoryMode newMode) {
        mode = newMode;
        updateButtons();
    }

    private void updateButtons() {
        deleteButton.setChecked(mode.isDelete);
        replaceButton.setChecked(mode.isReplace);
        colorButton.setChecked(mode.isShade);
        // Rotate has no mode, so every mode change unchecks it.
        rotateButton.setChecked(false);
    }

    /**
     * @param newState the buttons to display
     */
    public final void setState(final ToolbarState newState) {
        // Only copies the flags; the buttons are laid out again only when show() is called.
        state.copyFrom(newState);
    }
}
