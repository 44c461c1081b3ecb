/*
 * Tracks the points of interest (POIs) of the current furniture object, gives each one a display
 * state from its anchor rules, and fades their opacity with a tween manager that update advances
 * every frame. Scene callbacks (object added, accessory changed, object updated) run applyShading
 * and updateAccessoryStates, which set states on the root's secondary points. Selection runs from
 * selectPoi through focus, applyMode and close, which choose the screen bounds and switch camera
 * tracking on or off. currentObject, visiblePois, focusedPoi and currentMode are shared by almost
 * every method, and focus always saves the old mode before changing it. Adding or removing follows
 * setTarget, then confirmAdd, confirmRemove or reset; in AR render mode update also re-tests
 * occlusion by casting rays from the camera against the object's inner boxes.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Array;
import com.talrerel.common.observable.ObservableList;
import com.talrerel.common.observable.ObservableValue;
import com.talrerel.core.graphics.math.vector.vec3.Vector32;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.BasePoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.ConfigPoint;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.camera.AlphaAccessor;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.input.EmptyInputProcessor;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager.RenderMode;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.ScreenshotRenderer;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar;
import com.talrerel.osmose.visualization.gdxengine.toolbar.AccessoryToolbar.AccessoryMode;
import com.talrerel.osmose.visualization.gdxengine.toolbar.ToolbarLayer;

import java.util.Collections;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.visualization.gdxengine.scene.PoiMenu;
import com.talrerel.osmose.visualization.gdxengine.ui.UiManager;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * As an input adapter it only records the touch-down position; every touch callback returns false,
 * so the event also reaches the next processor. Most lifecycle hooks from the two interfaces are
 * empty; update and the object callbacks do the work.
 */
public class PoiController extends InputAdapter implements RenderPass,
    ObjectListener {
    /**
     * Screen coordinates of the latest touch-down, overwritten on each press.
     */
    private final Vector2 touchPoint = new Vector2();

    /**
     * One ray reused for every occlusion test, so no ray is allocated per point; it is set to the
     * camera position and a normalized direction toward the tested point.
     */
    private final Ray pickRay = new Ray();

    /**
     * Ray hits keyed by distance from the ray origin; a TreeMap keeps keys sorted, so firstKey is
     * the nearest hit, and equal distances overwrite each other. Example: a point 30 units away is
     * stored under 20; a box hit at 25 leaves the point first (visible), but a box hit at 15 comes
     * first (occluded).
     */
    private SortedMap<Float, BasicObj> hitsByDistance = new TreeMap<Float, BasicObj>();
    CameraController           context;
    /**
     * When true, opacities come from ray tests instead of accessibility, and setCurrent caches the
     * inner boxes.
     */
    public boolean             occlusionCheck;

    /**
     * Passed unchanged to ConfigPoint.attachTo during shading.
     */
    public boolean             occlusionEnabled;

    public SceneManager        scene;
    /**
     * Cached inner boxes of the current object, read by animateFocusOpacity; it must be set before
     * that runs, either by setCurrent with occlusionCheck on or by the accessory and update
     * callbacks.
     */
    private Map<Furniture2, BoundingBox2> innerBoundingBoxes;
    /**
     * Set by setTarget together with removing, always to opposite values; tickAugmentedReality
     * does nothing while either is true.
     */
    public boolean             adding;
    public boolean             removing;
    public PickingController   toolbar;
    public Furniture2                 currentObject;
    /**
     * Detection value from the previous setPoiFocused call, so the full opacity cycle runs only
     * when the state goes from detected to not detected.
     */
    private boolean            previouslyVisible          = true;
    /**
     * Chooses the branch taken by most state and animation switches, and which points setTarget
     * collects.
     */
    public DisplayMode         displayMode                = DisplayMode.FULL_POI;
    /**
     * Set to false when hidden accessories are shown again (showOrHide, hideGroup).
     */
    public final ObservableValue<Boolean> shownSignal   = new ObservableValue<Boolean>();
    /**
     * Set to false when a hidden object's base points are faded back in showOrHide.
     */
    public final ObservableValue<Boolean> hiddenSignal  = new ObservableValue<Boolean>();
    /**
     * Points whose opacity is animated; every target array is filled in this array's order, so the
     * order must match the tween targets.
     */
    public Array<BasePoint>           visiblePois                = new Array<BasePoint>();
    /**
     * Points collected by setTarget and moved into visiblePois on confirmation, but only if at
     * least one was collected.
     */
    public Array<BasePoint>           pendingPois                = new Array<BasePoint>();
    public SceneController     host;
    public TweenManager               tweenManager;
    /**
     * Set in the constructor and on each qualifying AR tick.
     */
    public boolean             dirty;
    /**
     * Final, so applyMode copies values into it instead of replacing it; defaultBounds,
     * focusedBounds and unfocusedBounds must be assigned before applyMode or selectAccessory
     * copies from them.
     */
    public final Rectangle     screenBounds;
    public Rectangle           focusedBounds;
    public Rectangle           defaultBounds;
    public Rectangle           unfocusedBounds;
    public ToolbarLayer        pickController;
    /**
     * The point currently in POI_FOCUS; focus restores its old type before replacing it.
     */
    public BasePoint                  focusedPoi;
    /**
     * Object waiting for confirmAdd or confirmRemove; compared by identity in isTarget.
     */
    public Furniture2                 pendingObject;
    /**
     * POI_CLOSE after construction; updated by focus, close, setTarget and createPoi.
     */
    public PoiMode             currentMode;
    /** Set by the POI mobility command: true while points may not be moved. */
    public boolean             poiMobilityDisabled;
    /** Set by the snap command. */
    public boolean             snapEnabled;
    /** The add menu, its 2D layer and what it is built for (the menu-state command). */
    public PoiMenu             menu;
    public UiManager           ui;
    public MenuSelection       selection;
    /**
     * Written by saveMode on every focus call.
     */
    PoiMode                    previousMode;
    RenderMode              renderMode;
    /**
     * Counts AR ticks from 0 to 9 and then wraps, so occlusion is recomputed on one tick in ten.
     */
    private int                frameCounter;
    /**
     * Created only when the debug overlay is on; selectPoi uses it in POI_DEBUG mode, so that mode
     * needs the overlay.
     */
    public EmptyInputProcessor debugHelper;

    /**
     * The scene manager comes from the host's object tree. The tween manager is owned here and
     * driven only by update.
     */
    public PoiController(final SceneController host,
            final CameraController baseController,
            final RenderMode renderMode) {
        this.context = baseController;
        this.scene = host.objectTree;
        this.host = host;
        this.tweenManager = new TweenManager();
        this.dirty = true;
        this.frameCounter = 0;

        this.renderMode = renderMode;
        this.currentMode = PoiMode.POI_CLOSE;
        // Registration is static in the tween engine, so each new controller registers the
        // Furniture2 accessor again; the tween types 1, 2 and 3 used below are handled by that
        // accessor.
        Tween.registerAccessor(Furniture2.class, new AlphaAccessor());

        // Uses the screen size at construction; onResize is empty, so a resize does not change it
        // here.
        this.screenBounds = new Rectangle(0, 0, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
        if (VisualizationListener.debugOverlay) {
            this.debugHelper = new EmptyInputProcessor(baseController);
        }
    }

    @Override
    public final void onResize(final int width,
            final int height) {
    }

    @Override
    public final void initialize() {
    }

    @Override
    public boolean touchDown(final int screenX,
            final int screenY,
            final int pointer,
            final int button) {
        // Returning false leaves the touch unconsumed, so the next input processor still receives
        // it.
        touchPoint.set(screenX, screenY);
        return false;
    }

    @Override
    public boolean touchDragged(final int screenX,
            final int screenY,
            final int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(final int screenX,
            final int screenY,
            final int pointer,
            final int button) {
        return false;
    }

    @Override
    public final void onStart() {
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onPause() {
    }

    @Override
    public final void onResume() {
    }

    @Override
    public final void onSurfaceChanged() {
    }

    @Override
    public final void onIdle() {
    }

    /**
     * Only Furniture2 objects are handled. When the scene holds exactly one furniture it becomes
     * the current object, and the added object's point states are recomputed either way.
     */
    @Override
    public final void onObjectAdded(final BasicObj object) {
        if (object instanceof Furniture2) {
            if (this.scene.furnitures.size == 1) {
                this.currentObject = this.scene.furnitures.first();
            }
            updateAccessoryStates((Furniture2) object);
        }
    }

    @Override
    public final void onObjectRemoved(final BasicObj object) {
    }

    @Override
    public final void onAccessoryChanged(final AccessoryObj accessory) {
        // The accessory's name is the anchor type and its direct parent's id is the select id;
        // both the root parent and the parent must be Furniture2, or the cast throws.
        applyShading((Furniture2) accessory.getRootParent(),
                accessory.name,
                ((Furniture2) accessory.getParent()).getObjectId(),
                accessory);
        updateAccessoryStates((Furniture2) accessory.getRootParent());
        updateModularFlags((Furniture2) accessory.getRootParent());
        // The menu or point refresh below runs only while a current object is open
        // (accessoriesHidden true).
        if (this.currentObject != null && this.currentObject.accessoriesHidden) {
            // Menu mode: a visible accessory clears its parent accessory's active flag, then the
            // focused point is refreshed. If its accessory is already the toolbar selection, only
            // the overlay state is reset; otherwise it is selected again in REPLACE mode with the
            // menu open.
            if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                if (!accessory.hidden2
                        && ((Furniture2) accessory.getParent()).getParentAccessory() != null) {
                    ((Furniture2) accessory.getParent()).getParentAccessory()
                            .clearActive();
                }
                if (this.focusedPoi != null) {
                    if (this.focusedPoi.asConfigPoint().accessory == toolbar.selectedPickable) {
                        if (toolbar.hasSelection()) {
                            toolbar.overlay.setState(toolbar.selectedPickable.state);
                            toolbar.overlay.clear();
                        }
                    } else {
                        selectAccessory(this.focusedPoi.asConfigPoint(),
                                this.focusedPoi.asConfigPoint().accessory,
                                AccessoryMode.REPLACE,
                                true);
                    }
                }
            } else {
                // Other modes: the boxes and visible points are reloaded from the current object
                // before close, so close animates the new set; in viewer mode the camera then
                // refocuses on the same point.
                if (this.focusedPoi != null) {
                    this.innerBoundingBoxes =
                            this.currentObject.getInnerOBBs();
                    setVisiblePois(this.currentObject.getBasePointsSecondary());
                    close();
                    if (this.renderMode == RenderMode.RENDER_MODE_VIEWER) {
                        host.trackingManager.focusPoi(this.focusedPoi,
                                this.currentObject,
                                false);
                    }
                }
            }
        }
    }

    @Override
    public final void onObjectUpdated(final BasicObj object,
            final String type,
            final long selectId) {
        // The object must be a Furniture2 or the cast throws. A selectId of -1 stands for the
        // object itself: for furniture with id 42 and selectId -1, shading matches points whose
        // parent id is 42.
        final Furniture2 furniture = (Furniture2) object;
        applyShading(furniture,
                type,
                selectId == -1 ? furniture.getObjectId() : selectId,
                null);
        // With the current object open, modular flags are refreshed; in FULL_POI mode the visible
        // points are reloaded and then closed, unless exactly one active point remains
        // (getSoleActiveAccessory non-null).
        if (this.currentObject != null && this.currentObject.accessoriesHidden) {
            updateModularFlags((Furniture2) object.getRootParent());
            if (this.displayMode == DisplayMode.FULL_POI) {
                this.innerBoundingBoxes =
                        this.currentObject.getInnerOBBs();
                setVisiblePois(this.currentObject.getBasePointsSecondary());
                if (getSoleActiveAccessory() == null) {
                    close();
                }
            }
        }
    }

    /**
     * Only modular roots are touched. Each secondary point is first made unrestricted, so a point
     * blocked earlier is freed once nothing overlaps it; then an ADD_ACCESSORY point inside
     * another furniture's inner box is restricted again.
     */
    public static void updateModularFlags(final Furniture2 root) {
        if (root.isModular()) {
            for (final BasePoint poi : root.getBasePointsSecondary()) {
                poi.asConfigPoint().unrestricted = true;
                if (poi.asConfigPoint().state == ConfigPoint.State.ADD_ACCESSORY) {
                    if (!isPositionFree(root,
                            poi.getWorldPosition(),
                            (Furniture2) poi.getParent())) {
                        poi.asConfigPoint().unrestricted = false;
                    }
                }
            }
        }
    }

    /**
     * True when no box except the parent's own holds the position, and also true for an empty map;
     * the parent's box is skipped so a point is not blocked by the furniture it belongs to. The
     * boxes are fetched on every call.
     */
    private static boolean isPositionFree(final Furniture2 root,
            final Vector3 position,
            final Furniture2 parent) {
        final Map<Furniture2, BoundingBox2> boxes = root.getInnerOBBs();
        for (final Furniture2 node: boxes.keySet()) {
            if (parent != node) {
                final BoundingBox2 obb = boxes.get(node);
                if (obb.contains(position)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Runs three independent checks on each secondary point. The first two attach the given
     * accessory, or null, to points whose anchor ids contain the type and whose parent's id equals
     * selectId; the third may mark the point DISABLED.
     */
    private void applyShading(final Furniture2 root,
            final String type,
            final long selectId,
            final AccessoryObj accessory) {
        final Array<BasePoint> pois =
                root.getBasePointsSecondary();
        for (final BasePoint poi : pois) {
            // The parent null check comes before the cast, so a point without a parent is skipped
            // in this check.
            if (accessory != null && poi.asConfigPoint().anchorIds.contains(type)
                    && poi.getParent() != null && ((Furniture2) poi.getParent()).getObjectId() == selectId) {
                poi.asConfigPoint()
                        .attachTo(accessory, pois, occlusionEnabled, this.displayMode);
            }
            if (accessory == null && poi.asConfigPoint().anchorIds.contains(type)
                    && ((Furniture2) poi.getParent()).getObjectId() == selectId) {
                poi.asConfigPoint().attachTo(null, pois, occlusionEnabled, this.displayMode);
            }
            // Since && binds tighter than ||, the point is disabled in either of two cases: it has
            // no anchor ids and its owner no anchor names; or it has anchor ids that do not match
            // the owner's types, with no accessory or one without anchor names.
            if (poi.owner.types != null) {
                if (poi.asConfigPoint().anchorIds.isEmpty()
                        && poi.owner.anchorNames.isEmpty()
                        || !poi.asConfigPoint().anchorIds.isEmpty()
                        && !Geometry.matchesAnchors(
                                poi.owner.types,
                                poi.asConfigPoint().anchorIds,
                                poi.asConfigPoint().locked)
                        && (poi.asConfigPoint().accessory == null
                        || poi.asConfigPoint().accessory.anchorNames.isEmpty())) {
                    poi.asConfigPoint().addRepresentation(ConfigPoint.State.DISABLED);
                }
            }
        }
    }

    /**
     * Sets a display state on every secondary point of the root, from four flags computed per
     * point and from the display mode.
     */
    private void updateAccessoryStates(final Furniture2 root) {
        final Array<BasePoint> pois =
                root.getBasePointsSecondary();
        for (final BasePoint poi : pois) {
            // True when the owner has no type list at all, or a non-empty one.
            final boolean rootHasAnchors = poi.owner.types == null
                    || !poi.owner.types.isEmpty();
            final boolean childrenHasAnchors;
            // With a placed accessory the accessory's anchor names count; otherwise the owner's.
            if (poi.asConfigPoint().hasPlacedAccessory()) {
                childrenHasAnchors = !poi.asConfigPoint().accessory.anchorNames.isEmpty();
            } else {
                childrenHasAnchors = !poi.owner.anchorNames.isEmpty();
            }
            final boolean hasActiveAccessories =
                    hasActiveAccessories(poi.asConfigPoint());
            final boolean enabledByRules =
                    isEnabledByRules(poi.asConfigPoint());
            // No placed accessory: an active point is shaded, or in menu mode disabled when its
            // parent is an accessory, with the parent pinned or unpinned by childrenHasAnchors; a
            // point allowed only by rules becomes ADD_ACCESSORY. In modes other than the two
            // listed, an active point gets no new state here.
            if (!poi.asConfigPoint().hasPlacedAccessory()) {
                if (enabledByRules || hasActiveAccessories) {
                    if (hasActiveAccessories) {
                        switch (this.displayMode) {
                            case ADD_POI_AND_ACCESSORY_MENU:
                                if (poi.getParent().isAccessory()) {
                                    poi.asConfigPoint().addRepresentation(ConfigPoint.State.DISABLED);
                                    if (childrenHasAnchors) {
                                        ((AccessoryObj) poi.getParent()).setPinned();
                                    } else {
                                        ((AccessoryObj) poi.getParent()).clearPinned();
                                    }
                                } else {
                                    poi.asConfigPoint().addRepresentation(ConfigPoint.State.SHADE);
                                }
                                break;
                            case FULL_POI:
                                poi.asConfigPoint().addRepresentation(ConfigPoint.State.SHADE);
                                break;
                            default:
                                break;
                        }
                    } else {
                        poi.asConfigPoint()
                                .addRepresentation(ConfigPoint.State.ADD_ACCESSORY);
                    }
                } else {
                    /**
                     * No child accessory + No anchor + not enabled by rule -> disabled
                     */
                    poi.asConfigPoint().addRepresentation(ConfigPoint.State.DISABLED);
                }
            } else {
                // Placed accessory in menu mode: the point itself is hidden and the accessory
                // shows the state. It is focused when rules allow and the root has anchors, and
                // pinned when rules allow and children have anchors.
                switch (this.displayMode) {
                    case ADD_POI_AND_ACCESSORY_MENU:
                        poi.asConfigPoint()
                                .addRepresentation(ConfigPoint.State.UNVISIBLE);
                        if (enabledByRules && rootHasAnchors) {
                            poi.asConfigPoint()
                                    .accessory.setFocused();
                        } else {
                            final AccessoryObj manipulated =
                                    poi.asConfigPoint()
                                            .accessory;
                            manipulated.clearFocused();
                        }
                        if (enabledByRules && childrenHasAnchors) {
                            poi.asConfigPoint()
                                    .accessory.setPinned();
                        } else {
                            final AccessoryObj manipulated =
                                    poi.asConfigPoint()
                                            .accessory;
                            manipulated.clearPinned();
                        }
                        // An accessory with no state of its own also gets DISABLED on its point.
                        if (!poi.asConfigPoint().accessory.hasState()) {
                            poi.asConfigPoint().addRepresentation(ConfigPoint.State.DISABLED);
                        }
                        break;
                    default:
                        // Other modes: CONFIG when the point can be configured again. Otherwise
                        // SHADE when it is active, or when rules allow and children have anchors
                        // (&& binds first); otherwise DISABLED.
                        if (enabledByRules && rootHasAnchors) {
                            /**
                             * If enabled by rule, you can configurate poi again
                             */
                            poi.asConfigPoint().addRepresentation(ConfigPoint.State.CONFIG);
                        } else if (hasActiveAccessories || enabledByRules
                                && childrenHasAnchors) {
                            poi.asConfigPoint().addRepresentation(ConfigPoint.State.SHADE);
                        } else {
                            poi.asConfigPoint().addRepresentation(ConfigPoint.State.DISABLED);
                        }
                        break;
                }
            }
        }
    }

    private static boolean isEnabledByRules(final ConfigPoint poi) {
        // Always false for a shade-enabled point. Otherwise true when the owner has no type list,
        // or when the point's anchor ids match the owner's types or its anchor names, with the
        // point's locked flag passed to both matches.
        final boolean enabledByRules = !poi.shadeEnabled && (
                poi.owner.types == null
                        || Geometry.matchesAnchors(
                                poi.owner.types,
                                poi.anchorIds,
                                poi.locked)
                        || Geometry.matchesAnchors(
                                poi.owner.anchorNames,
                                poi.anchorIds,
                                poi.locked)
        );
        return enabledByRules;
    }

    /**
     * Check if poi or his child is manipulated
     */
    private static boolean hasActiveAccessories(final ConfigPoint poi) {
        // Picks one of three tests: a shade point with no anchor ids is active if its owner has
        // anchor names; a point with a placed accessory is active if that accessory has anchor
        // names; any other point is active if its anchor ids match the owner's anchor names.
        final boolean hasActiveAccessories = poi.shadeEnabled && poi.anchorIds.isEmpty()
                        ? !poi.owner.anchorNames.isEmpty()
                        : poi.hasPlacedAccessory()
                                ? !poi.accessory.anchorNames.isEmpty()
                                : Geometry.matchesAnchors(
                                        poi.owner.anchorNames,
                                        poi.anchorIds,
                                        poi.locked
                                );
        return hasActiveAccessories;
    }

    @Override
    public final void update() {
        // Tweens advance by the frame delta on every frame, before the AR occlusion tick.
        this.tweenManager.update(Gdx.graphics.getDeltaTime());
        if (this.renderMode == RenderMode.RENDER_MODE_AR) {
            // The AR tick needs at least one furniture and no screenshot rendering in progress.
            if (this.scene.furnitures.size > 0
                    && host.sceneManager.getMode() == ScreenshotRenderer.RenderMode.DEACTIVATED) {
                tickAugmentedReality();
            }
        }
    }

    public final void tickAugmentedReality() {
        // No occlusion work while any tween is running, outside AR and corner-pointer modes, when
        // the current object is neither open nor expanded, or during a pending add or remove.
        if (this.tweenManager.getObjects().isEmpty()
                && (this.renderMode == RenderMode.RENDER_MODE_AR
                        || this.renderMode == RenderMode.RENDER_MODE_CORNER_POINTER)
                && (isOpened() || isExpanded()) && !this.adding && !this.removing) {
            this.dirty = true;
            // Occlusion needs visible points and occlusionCheck on; the frame counter advances
            // only while all these conditions hold.
            if (this.visiblePois.size > 0 && this.occlusionCheck) {
                // occlusion is only recomputed once every 10 frames
                if (this.frameCounter == 0) {
                    animateFocusOpacity(false);
                }
                // Example: the counter is 0, so the fade runs and the counter becomes 1; the next
                // nine ticks skip; at 10 it wraps to 0, so the eleventh tick recomputes.
                this.frameCounter++;
                if (this.frameCounter >= 10) {
                    this.frameCounter = 0;
                }
            }
        }
    }

    /**
     * Returns true only when a point was focused. In debug mode debugHelper must exist, which
     * needs the debug overlay.
     */
    public final boolean selectPoi(final BasePoint poi, final boolean fromInput) {
        if (this.currentMode == PoiMode.POI_DEBUG) {
            this.debugHelper.selection = poi;
            if (poi != null) {
                this.debugHelper.enabled = true;
                host.selectionRenderer.enable();
            } else {
                this.debugHelper.enabled = false;
                host.selectionRenderer.disable();
            }
        }
        // If we select a valid poi
        if ((poi != null && poi.poiType != PoiMode.POI_FOCUS) || ((poi != null)
                && this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU
                && poi.asConfigPoint().hasPlacedAccessory())) {
            // Homing starts only when coming from a non-focused mode, so moving between points
            // while focused does not restart it.
            if (this.currentMode != PoiMode.POI_FOCUS
                    && renderMode == RenderMode.RENDER_MODE_VIEWER && fromInput) {
                host.trackingManager.setHoming(true);
            }
            focus(poi);
            applyMode(this.currentMode);
            if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                if (!isAccessoryMenuActive() || !poi.asConfigPoint().hasPlacedAccessory()) {
                    toolbar.updateState(AccessoryMode.FREE);
                }
            }
            close();
            // currentObject must be set on this path; close, called just above, already reads it.
            if (renderMode == RenderMode.RENDER_MODE_VIEWER
                    && !currentObject.isARoom() && fromInput) {
                // The third argument to focusPoi is true only in menu mode.
                if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                    host.trackingManager.focusPoi(poi,
                            currentObject,
                            true);
                } else {
                    host.trackingManager.focusPoi(poi,
                            currentObject,
                            false);
                }
            }
            return true;
        }
        // Reached when the point is null or already focused: this path restores or clears state
        // and always returns false.
        if (this.currentObject != null) {
            if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                // Menu mode: a null point shows the accessories again and signals. An
                // already-focused point without a placed accessory moves focus to the current
                // object's container slot and stops toolbar rendering.
                if (poi == null) {
                    showOrHide(this.currentObject, true, true);
                } else if (this.currentMode == PoiMode.POI_FOCUS && !poi.asConfigPoint().hasPlacedAccessory()) {
                    final BasePoint root = (BasePoint) SceneController.findContainerSlot(
                            this.currentObject);
                    focus(root);
                    toolbar.disableRendering();
                }
            } else {
                // In focus mode the point is unfocused and bounds reapplied. A viewer input on a
                // non-room object only sets camera animation flags; any other case shows the
                // accessories again.
                if (this.currentMode == PoiMode.POI_FOCUS) {
                    focus((BasePoint) null);
                    applyMode(this.currentMode);
                    if (renderMode == RenderMode.RENDER_MODE_VIEWER
                            && !this.currentObject.isARoom() && fromInput) {
                        host.trackingManager.setAnimationFlags(true,
                                this.displayMode == DisplayMode.FULL_POI);
                    } else {
                        showOrHide(this.currentObject, true, true);
                    }
                } else if (this.currentMode == PoiMode.POI_UNVISIBLE
                        && this.currentObject.accessoriesHidden) {
                    // A hidden but open object drops its sub-selection: -1L is passed as the
                    // second id to the host.
                    host.updateSelection(this.currentObject.getObjectId(),
                            -1L,
                            false,
                            false);
                    if (renderMode == RenderMode.RENDER_MODE_VIEWER
                            && !this.currentObject.isARoom() && fromInput) {
                        host.trackingManager.setAnimationFlags(false, false);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Copies one of the stored rectangles into screenBounds; POI_DEBUG leaves it unchanged. In
     * focus mode the bounds depend on whether the current object is open.
     */
    public final void applyMode(final PoiMode mode) {
        switch (mode) {
            case POI_CLOSE:
            case POI_UNVISIBLE:
                this.screenBounds.set(this.defaultBounds);
                break;
            case POI_FOCUS:
                if (isOpened()) {
                    this.screenBounds.set(this.focusedBounds);
                } else {
                    this.screenBounds.set(this.unfocusedBounds);
                }
                break;
            default:
                break;
        }
    }

    public final void showOrHide(final Furniture2 root,
            final boolean showAccessories,
            final boolean callSignal) {
        // Focus is always cleared first, even when neither case below applies.
        focus((BasePoint) null);
        // Showing an open root: the toolbar selection is cleared in menu mode. The
        // hidden-accessory flag is reset on the root parent in menu mode and on the root itself
        // otherwise, then the points fade with tween type 2 over 0.5 s.
        if (showAccessories && root != null && root.hasAccessoriesHidden()) {
            if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                if (toolbar.hasSelection()) {
                    toolbar.deselect();
                }
                ((Furniture2) root.getRootParent()).setAccessoriesHidden(false);
            } else {
                root.accessoriesHidden = false;
            }
            final Array<BasePoint> pois =
                    root.getBasePointsSecondary();
            // One target per point, all ending at 0.
            float[] target = new float[pois.size];
            for (int count = 0; count < pois.size; count += 2) {
                target[count] = 0f;
            }
            Timeline.createParallel().push(
                    Tween.to(root, 2, 0.5f)
                            .target(target)).start(this.tweenManager);
            if (callSignal) {
                this.shownSignal.set(false);
            }
            return;
        }
        // Points already closed (a pick's reload showed the furniture's model anew) are told closed all the same.
        if (showAccessories && callSignal) {
            this.shownSignal.set(false);
        }
        // Restoring a hidden root: with no base points the flag is cleared at once; otherwise
        // every point's screen anchor is set to its current anchor position and the points fade
        // with tween type 3.
        if (!showAccessories && root != null && root.hidden) {
            final Array<BasePoint> pois = root.getBasePoints();
            if (pois.size == 0) {
                root.hidden = false;
            } else {
                float[] target = new float[pois.size];
                int count = 0;
                for (final BasePoint poi : pois) {
                    final Vector2 anchorPosition = poi.getAnchorPosition();
                    poi.screenAnchor.set(anchorPosition);
                    target[count++] = 0f;
                }
                Timeline.createParallel().push(
                        Tween.to(root, 3,
                                0.5f)
                                .target(target)).start(this.tweenManager);
            }
            if (callSignal) {
                this.hiddenSignal.set(false);
            }
        }

    }

    /**
     * Same flow as showing accessories in showOrHide, but for the object's accessory points, with
     * tween type 1 and no focus change; it does nothing unless the object is open.
     */
    private void hideGroup(final Furniture2 currentObject,
            final boolean callSignal) {
        if (currentObject != null && currentObject.accessoriesHidden) {
            if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU && toolbar.hasSelection()) {
                toolbar.deselect();
            }
            final Array<BasePoint> pois =
                    currentObject.getBasePointAccessories();

            currentObject.accessoriesHidden = false;
            float[] target = new float[pois.size];
            for (int i = 0; i < pois.size; i += 2) {
                target[i] = 0f;
            }
            Timeline.createParallel().push(
                    Tween.to(currentObject,
                            1,
                            0.5f)
                            .target(target)).start(this.tweenManager);
            if (callSignal) {
                this.shownSignal.set(false);
            }
        }
    }

    /**
     * An open object toggles its secondary points; otherwise a hidden object toggles its base
     * points; an object that is neither is left alone. A point flips only when its visibility
     * differs from the requested one, so repeated calls change nothing.
     */
    static void setChildrenVisibility(final Furniture2 object,
            final boolean visible) {
        if (object.accessoriesHidden) {
            for (final BasePoint poi : object.getBasePointsSecondary()) {
                if (poi.getVisibility() && !visible || !poi.getVisibility() && visible) {
                    poi.switchVisiblity();
                }
            }
        } else {
            if (object.hidden) {
                for (final BasePoint poi : object.getBasePoints()) {
                    if (poi.getVisibility() && !visible || !poi.getVisibility() && visible) {
                        poi.switchVisiblity();
                    }
                }
            }
        }
    }

    /**
     * Ray-tests every visible point from the camera. With fullCycle false, the elevation of each
     * non-focused point is set at once; with true, targets are collected and tweened, but only in
     * viewer render mode. Focus points always get 1.
     */
    private void animateFocusOpacity(final boolean fullCycle) {
        float[] target = new float[visiblePois.size];
        int count = 0;
        for (final BasePoint poi : visiblePois) {
            if (poi.poiType == PoiMode.POI_FOCUS) {
                target[count++] = 1f;
                continue;
            }
            final Vector32 camPos =
                    this.context.perspectiveCamera.getPosition();
            final Vector3 toTarget =
                    poi.getWorldPosition().cpy().sub(camPos.x,
                            camPos.y,
                            camPos.z).nor();
            this.pickRay.set(camPos.x, camPos.y, camPos.z,
                    toTarget.x, toTarget.y, toTarget.z);
            // Uses the cached innerBoundingBoxes, unlike computeOpacities, which fetches fresh
            // boxes.
            collectHits(this.pickRay,
                    poi,
                    this.innerBoundingBoxes);
            // firstKey cannot fail here, since collectHits always stores the tested point itself.
            if (this.hitsByDistance.get(this.hitsByDistance.firstKey()) != null
                    && this.hitsByDistance.get(this.hitsByDistance.firstKey())
                            .asBasePoint() == poi) {
                // A point counts as visible only if it is the nearest hit and its anchor position
                // is not the zero vector.
                if (!poi.getAnchorPosition()
                        .equals(new Vector2())) {
                    if (!fullCycle) {
                        poi.setElevation(1f);
                    } else {
                        target[count++] = 1f;
                    }
                } else {
                    if (fullCycle) {
                        target[count++] = 0.001f;
                    } else {
                        poi.setElevation(0.001f);
                    }
                }
            } else {
                if (fullCycle) {
                    target[count++] = 0.001f;
                } else {
                    poi.setElevation(0.001f);
                }
            }

        }
        // Tween type: menu mode uses 1 when open, else 3; other modes use 2 when open, else 3.
        if (fullCycle) {
            if (renderMode == RenderMode.RENDER_MODE_VIEWER) {
                if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
                    Timeline.createParallel().push(
                            Tween.to(currentObject,
                                    isOpened() ? 1 : 3,
                                    0.5f)
                                    .target(target))
                            .start(this.tweenManager);
                } else {
                    Timeline.createParallel().push(
                            Tween.to(currentObject,
                                    isOpened() ? 2 : 3,
                                    0.5f)
                                    .target(target))
                            .start(this.tweenManager);
                }
            }
        }
    }

    /**
     * Rebuilds the hit map for one ray. Every box hit is stored under the current object, keyed by
     * distance, and the tested point is stored 10 units nearer than its real distance; see the
     * example at the field.
     */
    private void collectHits(final Ray pickRay2,
            final BasePoint maximum,
            final Map<Furniture2, BoundingBox2> boxes) {
        this.hitsByDistance.clear();
        Vector3 position = new Vector3();
        for (final BoundingBox2 obb : boxes.values()) {
            if (obb.intersects(pickRay2, position)) {
                this.hitsByDistance.put(pickRay2.origin.dst(position), currentObject);
            }
        }
        this.hitsByDistance.put(pickRay2.origin.dst(maximum.getWorldPosition())
                - 10f, maximum);
        this.hitsByDistance.remove(-1f);
    }

    /**
     * False when there is no current object; otherwise its accessoriesHidden flag.
     */
    public final boolean isOpened() {
        return this.currentObject != null ? this.currentObject.accessoriesHidden
                : false;
    }

    /**
     * False when there is no current object; otherwise its hidden flag.
     */
    public final boolean isExpanded() {
        return this.currentObject != null ? this.currentObject.hidden
                : false;
    }

    /**
     * Does nothing without visible points. When the current object is hidden, detection hides the
     * overlay and fades base points in 0.1 s (focus points to 1, others to 0.05); losing detection
     * shows the overlay and hides all points.
     */
    public final void setPoiFocused(final boolean detected) {
        if (this.visiblePois.size > 0) {
            if (this.currentObject != null && this.currentObject.hidden) {
                if (detected) {
                    if (scene.overlay != null) {
                        scene.overlay.hide();
                    }
                    final Array<BasePoint> pois =
                            this.currentObject.getBasePoints();
                    float[] target = new float[pois.size];
                    int count = 0;
                    for (final BasePoint poi : pois) {
                        target[count++] = poi.poiType == PoiMode.POI_FOCUS ? 1f
                                : 0.05f;
                    }
                    Timeline.createParallel().push(
                            Tween.to(currentObject,
                                    3,
                                    0.1f)
                                    .target(target))
                            .start(this.tweenManager);
                } else {
                    if (scene.overlay != null) {
                        scene.overlay.show();
                    }
                    hideAll();
                }
            }
            // Example: calls with true, false, false run the full cycle only on the second call,
            // because previouslyVisible is already false at the third.
            if (this.previouslyVisible && !detected && this.occlusionCheck) {
                this.previouslyVisible = false;
                animateFocusOpacity(true);
            }
            this.previouslyVisible = detected;
        }
    }

    final void setVisiblePois(final Array<BasePoint> pois) {
        // The visible set is replaced with the given points, in their order.
        this.visiblePois.clear();
        this.visiblePois.addAll(pois);
    }

    final void setTarget(final Furniture2 object,
            final boolean adding) {
        // Focus mode is kept; any other mode becomes POI_CLOSE.
        this.currentMode = currentMode == PoiMode.POI_FOCUS ? currentMode
                : PoiMode.POI_CLOSE;
        this.adding = adding;
        this.removing = !adding;
        this.pendingObject = object;
        this.pendingPois.clear();
        // Adding in menu mode collects accessory points, adding otherwise collects secondary
        // points, and removing collects base points.
        this.pendingPois.addAll(adding && this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU
                ? object.getBasePointAccessories() : adding
                        ? object.getBasePointsSecondary() : object.getBasePoints());
    }

    /**
     * adding is cleared first; the pending object becomes current before close, which needs a
     * current object. The visible points are replaced only when some were collected.
     */
    public final void confirmAdd() {
        this.adding = false;
        if (this.pendingObject != null) {
            setCurrent(this.pendingObject);
        }
        if (this.pendingPois.size > 0) {
            setVisiblePois(this.pendingPois);
        }
        close();
        this.pendingObject = null;
        this.pendingPois.clear();
    }

    /**
     * Same as confirmAdd, but ends with hideAll instead of close.
     */
    public final void confirmRemove() {
        this.removing = false;
        if (this.pendingObject != null) {
            setCurrent(this.pendingObject);
        }
        if (this.pendingPois.size > 0) {
            setVisiblePois(this.pendingPois);
        }
        hideAll();
        this.pendingObject = null;
        this.pendingPois.clear();
    }

    final boolean isTarget(final Furniture2 object) {
        return this.pendingObject == object;
    }

    /**
     * Drops the pending add or remove without touching the current object or the visible points.
     */
    public final void reset() {
        this.pendingObject = null;
        this.pendingPois.clear();
        this.removing = false;
        this.adding = false;
    }

    /**
     * Stops only tweens that target the current object.
     */
    final void killAnimations() {
        this.tweenManager.killTarget(this.currentObject);
    }

    private void saveMode() {
        this.previousMode = this.currentMode;
    }

    /**
     * The cached boxes come from the root parent, so they cover the whole assembly; with
     * occlusionCheck off the old cache is kept.
     */
    public final void setCurrent(final Furniture2 object) {
        this.currentObject = object;
        if (this.occlusionCheck) {
            this.innerBoundingBoxes =
                    object.getRootParent().getInnerOBBs();
        }
    }

    /**
     * Returns true when an accessory with a state was handled; returns false with no toolbar or no
     * usable accessory, clearing any toolbar selection in the latter case. A null point or
     * accessory first closes the current group with a signal.
     */
    public final boolean selectAccessory(final ConfigPoint poi,
            final AccessoryObj accessory,
            final AccessoryMode mode,
            final boolean openMenu) {
        if (this.toolbar != null) {
            if (poi == null || accessory == null) {
                hideGroup(this.currentObject, true);
            }
            if (accessory != null && accessory.state != null) {
                // An accessory already selected, here or in the toolbar, is only marked SELECTED;
                // the group is not rebuilt.
                if (accessory.isSelected()
                        || toolbar.selectedPickable == accessory) {
                    accessory.setSelectionState(Pickable.Selection.SELECTED);
                } else {
                    // The old group closes without a signal, then the accessory becomes the
                    // current object, shows its accessory points and is marked open before the
                    // toolbar pick.
                    hideGroup(this.currentObject, false);
                    setCurrent(accessory);
                    setVisiblePois(
                            accessory.getBasePointAccessories());
                    accessory.accessoriesHidden = true;

                    final AccessoryMode outcome =
                            toolbar.pick(accessory, poi, mode);

                    selectPoi(poi, openMenu);
                    if (outcome == AccessoryMode.FREE) {
                        toolbar.disableRendering();
                    }
                    // These bounds override the ones set by selectPoi's applyMode call, because
                    // they run after it.
                    switch (outcome) {
                        case SHADE:
                        case REPLACE:
                            screenBounds.set(focusedBounds);
                            break;
                        case FREE:
                        case DELETE:
                            screenBounds.set(defaultBounds);
                            break;
                        default:
                            break;
                    }
                    toolbar.confirmSelection(outcome);
                }
                return true;
            } else {
                if (this.toolbar.hasSelection()) {
                    this.toolbar.deselect();
                }
            }
        }
        return false;
    }

    final void createPoi(final ConfigPoint currentPoint) {
        // The mode is switched before the descriptor is queued; the descriptor copies the point's
        // anchors, name, lock, position and rotation and uses the current object's id.
        this.currentMode = PoiMode.POI_UNVISIBLE;

        this.scene.gridHelper.descriptors.add(
                new PoiEventHandler.PoiDescriptor(
                        currentPoint.anchorIds,
                        currentPoint.anchorNames,
                        currentPoint.getName(),
                        -1L,
                        currentObject.getObjectId(),
                        null,
                        currentPoint.locked,
                        currentPoint.getPosition(),
                        currentPoint.getRotation(),
                        (currentPoint.shadeEnabled ? PoiEventHandler.PoiDisplayType.SHADE
                                : PoiEventHandler.PoiDisplayType.POI_CLASSIC)));
    }

    /**
     * A null point unfocuses. The previous mode is saved and the old point gets its type back; a
     * new point becomes the focus type and every other visible point is set to POI_CLOSE.
     */
    public final void focus(final BasePoint poi) {
        saveMode();
        if (this.focusedPoi != null) {
            this.focusedPoi.restorePoiType();
        }
        this.focusedPoi = poi;
        if (poi != null) {
            poi.setPoiType(PoiMode.POI_FOCUS);
            this.currentMode = PoiMode.POI_FOCUS;
        }

        if (this.focusedPoi != null) {
            for (final BasePoint poiItem : this.visiblePois) {
                if (poiItem.poiType != PoiMode.POI_FOCUS) {
                    poiItem.setPoiType(PoiMode.POI_CLOSE);
                }
            }

        } else {
            // Without a focus the mode is POI_UNVISIBLE when exactly one active point remains, and
            // POI_CLOSE otherwise.
            if (getSoleActiveAccessory() != null) {
                this.currentMode = PoiMode.POI_UNVISIBLE;
            } else {
                this.currentMode = PoiMode.POI_CLOSE;
            }
            // The camera, switched off while a point was open (close, hideAll), turns again; one its render mode
            // disabled (no manipulator) stays off.
            if (this.host.trackingManager != null && this.host.trackingManager.activeController != null) {
                this.host.trackingManager.enabled = true;
            }
        }
    }

    /**
     * Needs a non-null currentObject. It marks the object open and, when points are visible,
     * animates them with the open tween type; a focused mode is kept.
     */
    public final void close() {

        this.currentObject.accessoriesHidden = true;
        if (this.visiblePois.size > 0) {
            if (this.currentMode != PoiMode.POI_FOCUS) {
                this.currentMode = PoiMode.POI_CLOSE;
            }

            updateMode(true);
        }
        // The camera stays still only while a point (its chooser) is open.
        if (this.host.trackingManager != null && this.focusedPoi != null) {
            this.host.trackingManager.enabled = false;
        }
    }

    /**
     * POI_CLOSE and POI_FOCUS both fade the points; POI_UNVISIBLE only reapplies bounds; the
     * animation flag picks the tween type.
     */
    private void updateMode(final boolean animation) {
        switch (this.currentMode) {
            case POI_CLOSE:
                animateTransparency(animation);
                break;
            case POI_FOCUS:
                animateTransparency(animation);
                break;
            case POI_UNVISIBLE:
                applyMode(this.currentMode);
                break;
            default:
                Gdx.app.error(PoiController.class.getName().toUpperCase(),
                        "Unknown currentMode : "
                                + (this.currentMode != null ? this.currentMode
                                        .toString() : "null"));
                break;
        }
        // Scene bounds are recomputed on every mode update, including the unknown-mode path.
        this.scene.updateSceneBounds();

    }

    /**
     * Returns the only visible point in SHADE, ADD_ACCESSORY or CONFIG state. Example: states
     * SHADE and DISABLED give the first point; SHADE and CONFIG give null as soon as the second is
     * found; no match gives null.
     */
    public final ConfigPoint getSoleActiveAccessory() {
        ConfigPoint active = null;
        for (final BasePoint poi : this.visiblePois) {
            if (poi.asConfigPoint() != null
                    && (poi.asConfigPoint().state == ConfigPoint.State.SHADE
                    || poi.asConfigPoint().state == ConfigPoint.State.ADD_ACCESSORY
             || poi.asConfigPoint().state == ConfigPoint.State.CONFIG)) {
                if (active != null) {
                    return null;

                } else {
                    active =  poi.asConfigPoint();
                }
            }
        }
        return active;

    }

    /**
     * Needs a non-null toolbar in menu mode.
     */
    private boolean isAccessoryMenuActive() {
        return this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU
                && this.toolbar.hasSelection();
    }

    /**
     * The hidden flag is set before points update, so it always changes. Unlike close, this needs
     * a non-null trackingManager while a point is focused.
     */
    final void hideAll() {
        this.currentObject.hidden = true;
        if (this.visiblePois.size > 0) {
            // With no animation flag, updateMode fades using tween type 3.
            updateMode(false);
        }
        if (this.focusedPoi != null) {
            this.host.trackingManager.enabled = false;
        }
    }

    /**
     * Fades all visible points over 0.5 s. In menu mode the animated case uses type 1, in other
     * modes type 2; both use type 3 without animation.
     */
    private void animateTransparency(final boolean animation) {
        final float[] target = new float[visiblePois.size];
        computeOpacities(target);

        if (this.displayMode == DisplayMode.ADD_POI_AND_ACCESSORY_MENU) {
            Timeline.createParallel().push(
                    Tween.to(currentObject, animation ? 1
                            : 3, 0.5f).target(target))
                    .start(this.tweenManager);
        } else {
            Timeline.createParallel().push(
                    Tween.to(currentObject, animation ? 2
                            : 3, 0.5f).target(target))
                    .start(this.tweenManager);
        }
    }

    /**
     * Writes one entry per visible point, in order, so the array must be at least that long. Focus
     * points get 1; occluded or inaccessible points get 0.001; others get 1.
     */
    private void computeOpacities(final float[] target) {
        int i = 0;
        for (final BasePoint poi : visiblePois) {
            if (poi.poiType != PoiMode.POI_FOCUS) {
                if (this.occlusionCheck) {
                    // Boxes are fetched from the current object on each point, not from the cache.
                    final Map<Furniture2, BoundingBox2> boxes = currentObject.getInnerOBBs();
                    final Vector32 camPos = context.perspectiveCamera.getPosition();
                    final Vector3 toTarget = poi.getWorldPosition().cpy().sub(camPos.x, camPos.y, camPos.z).nor();
                    this.pickRay.set(camPos.x, camPos.y, camPos.z, toTarget.x, toTarget.y, toTarget.z);
                    collectHits(pickRay, poi, boxes);
                    if (hitsByDistance.get(hitsByDistance.firstKey()) != null
                            && hitsByDistance.get(hitsByDistance.firstKey()).asBasePoint() == poi
                            && !poi.getAnchorPosition().equals(new Vector2())) {
                        target[i++] = 1f;
                    } else {
                        target[i++] = 0.001f;
                    }
                } else {
                    target[i++] = poi.asConfigPoint() == null || poi.asConfigPoint().isAccessible() ? 1f : 0.001f;
                }
            } else {
                target[i++] = 1f;
            }
        }
    }

    /**
     * The setters change the enum constants themselves, so a change is seen by every user of that
     * constant.
     */
    public enum DisplayMode {
        FULL_POI(null, false), ADD_POI_AND_ACCESSORY_MENU(
                AccessoryToolbar.ToolbarMode.VERTICAL, false);

        private AccessoryToolbar.ToolbarMode toolbarModeDisplay;

        private boolean enterConfigWithoutButton;

        DisplayMode(final AccessoryToolbar.ToolbarMode toolbarModeDisplay, final boolean enterConfigWithoutButton) {
            this.toolbarModeDisplay = toolbarModeDisplay;
            this.enterConfigWithoutButton = enterConfigWithoutButton;
        }

        public final AccessoryToolbar.ToolbarMode getToolbarModeDisplay() {
            return this.toolbarModeDisplay;
        }

        public final void setToolbarModeDisplay(final AccessoryToolbar.ToolbarMode toolbarModeDisplay) {
            this.toolbarModeDisplay = toolbarModeDisplay;
        }

        public final boolean isEnterConfigWithoutButton() {
            return this.enterConfigWithoutButton;
        }

        public final void setEnterConfigWithoutButton(final boolean enterConfigWithoutButton) {
            this.enterConfigWithoutButton = enterConfigWithoutButton;
        }
    }

    /**
     * Used both as each point's own type and as the controller's current mode.
     */
    public enum PoiMode {
        POI_CLOSE, POI_FOCUS, POI_DEBUG, POI_UNVISIBLE
    }

    /** The catalogue item the add menu is built for, with its anchor and accessory. */
    public static final class MenuSelection {
        public Object item;
        public Pair2<?, ?> anchorPair;
        public Pair2<?, ?> accessoryPair;
    }
}
