/*
 * Turns pick tickets and object removals into furniture selection. A picked object is reduced to
 * its root furniture, and rooms count as a miss. The result drives applySelection, which sets each
 * furniture's visual selection state, and then updateSelection, which edits the selection set and
 * starts or stops camera manipulation. After each update the selection's ids are copied into an
 * observable value. scene and cameraControl must be assigned before select runs, and inputLocked
 * turns selection off entirely.
 */
package com.talrerel.osmose.visualization.gdxengine.input2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.LongArray;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Pickable;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.Referencer;
import com.talrerel.osmose.visualization.gdxengine.camera.CameraInputHandler;
import com.talrerel.osmose.visualization.gdxengine.input.TouchManipulator;
import com.talrerel.common.observable.ObservableValue;

/** Mission control for selection logic.
 */
public final class SelectionController
        extends HandlerRegistry.Handler2
        implements ObjectListener {
    public final ItemSelection selection = new ItemSelection();
    /**
     * Starts with the selection's own id array. refreshSelectedIds later replaces it with a fresh
     * copy, so observers receive a new array on each change.
     */
    public final ObservableValue<LongArray> selectedIds
            = new ObservableValue<>(selection.getIds());

    public SceneController scene;
    TouchManipulator cameraControl;
    public CameraInputHandler poiManager;
    /**
     * When true, the next select first resets all selection state with an empty pick and then
     * clears the flag.
     */
    private boolean needsReset;
    /**
     * While true, select ignores every pick and reports it as not consumed.
     */
    boolean inputLocked = false;

    SelectionController () {}

    /**
     * Edits the selection set and camera manipulation, and always ends by publishing the ids. When
     * scene.visible is true, picks add to the set or toggle items out of it. When it is false, the
     * set is replaced.
     */
    private void updateSelection(
            final Furniture2 object,
            final boolean shift) {

        if (this.scene.visible) {
            // Sélection d'objet
            if (object == null) {
                // An empty pick keeps the selection when the previous POI mode was POI_FOCUS, and
                // clears it otherwise.
                if (this.scene.interactionState.previousMode != PoiController.PoiMode.POI_FOCUS) {
                    this.selection.clear();
                }
            } else if (shift) {
                this.selection.add(object);

                // Manipulation starts at the current pointer position only if it is not already
                // active; the handle is refreshed in either case.
                if (!this.cameraControl.selected) {
                    this.cameraControl.startManipulation(Gdx.input.getX(),
                            Gdx.input.getY());
                }

                this.cameraControl.refreshHandle();
            } else if (
                    this.selection.contains(object)
                            && !object.accessoriesHidden
                            && !object.accessoriesHidden) {
                // A non-add pick of an already selected object whose accessories are not hidden
                // removes it. Manipulation then stops if the set is empty, and otherwise its
                // handle is refreshed.
                this.selection.remove(object);

                if (this.cameraControl.selected) {
                    if (!this.selection.isNotEmpty()) {
                        this.cameraControl.stopManipulation();
                    } else {
                        this.cameraControl.refreshHandle();
                    }
                }
            }
        } else {
            // The set is cleared first, except when the object has hidden accessories, or when the
            // pick is empty right after POI_FOCUS.
            if (
                    (object != null
                            && !object.accessoriesHidden
                            && !object.accessoriesHidden) ||
                    (object == null
                            && this.scene.interactionState.previousMode != PoiController.PoiMode.POI_FOCUS)) {
                this.selection.clear();
            }

            if (shift) {
                this.selection.add(object);
            }

            // With the set empty, manipulation stops unless the interaction state is opened or
            // expanded. Otherwise it restarts on the first item, unless that item is hidden or has
            // hidden accessories.
            if (this.cameraControl.enabled) {
                if (!this.selection.isNotEmpty()) {
                    if (this.scene.interactionState
                            .isOpened() || this.scene.interactionState.isExpanded()) {
                    } else {
                        this.cameraControl.stopManipulation();
                    }
                } else if (!this.selection.items.first().hidden
                        && !this.selection.items.first().accessoriesHidden) {
                    this.cameraControl.startManipulation(Gdx.input.getX(),
                            Gdx.input.getY());
                    this.cameraControl.refreshHandle();
                }
            }
        }
        // Runs on every path, so selectedIds matches the set after each call.
        refreshSelectedIds();
    }

    /**
     * Sets the Pickable state of the furniture involved. It reads the set as it stood before this
     * pick, because updateSelection has not changed it yet.
     */
    private void applySelection(
            final Furniture2 object,
            final boolean shift) {

        // An empty pick resets every furniture in the object tree to NORMAL, unless the previous
        // mode was POI_FOCUS.
        if (object == null) {

            if (this.scene.interactionState.previousMode != PoiController.PoiMode.POI_FOCUS) {

                for (final Furniture2 furniture : this.scene.objectTree.furnitures) {
                    furniture.setSelection(Pickable.Selection.NORMAL);
                }
            }

        } else {
            if (!this.scene.visible) {

                if (this.selection.items.size > 1) {
                    // On désélectionne tous les objets si on a plusieurs objets qui étaient déjà sélectionnés et qu'on sélectionne un autre objet
                    for (final Furniture2 furniture : this.selection.items) {
                        furniture.setSelection(Pickable.Selection.NORMAL);
                    }
                }

                if (shift) {
                    // When exactly one item was selected and it had hidden accessories or was
                    // hidden, the scene's selection moves to the new object. In every case that
                    // old item is then reset to NORMAL and dropped from the set.
                    if (this.selection.hasSingle()) {

                        /**
                         * Si les accessoires étaient cachés, on désélectionne l'objet précédent et on update la sélection
                         */
                        if (this.selection.items.first().accessoriesHidden) {
                            this.scene.updateSelection(object.getObjectId(), -1L, true, false);

                        }
                        /**
                         * de même pour les objets cachés
                         */
                        else if (this.selection.items.first().hidden) {
                            this.scene.selectObject(-1L, false);
                            this.scene.selectObject(object.getObjectId(), true);

                        }
                        this.selection.items.first().setSelection(Pickable.Selection.NORMAL);
                        this.selection.remove(this.selection.items.first());
                    }

                    // The interaction state's current object is handled the same way. When its
                    // accessories were hidden, the scene's selection is cleared with -1 before the
                    // new object is selected.
                    final Furniture2 singleSelected = this.scene.interactionState.currentObject;

                    if (singleSelected != null) {
                        /**
                         * Si les accessoires étaient cachés, on désélectionne l'objet précédent et on update la sélection
                         */
                        if (singleSelected.accessoriesHidden) {
                            this.scene.updateSelection(-1L, -1L, false, false);
                            this.scene.updateSelection(object.getObjectId(), -1L, true, false);
                        }
                        /**
                         * de même pour les objets cachés
                         */
                        else if (singleSelected.hidden) {
                            this.scene.selectObject(-1L, false);
                            this.scene.selectObject(object.getObjectId(), true);
                        }
                    }
                } else {
                    object.setSelection(Pickable.Selection.NORMAL);
                }
            }
            // The final state is SELECTED for an add and NORMAL otherwise, replacing whatever
            // state was set above.
            if (shift) {
                object.setSelection(Pickable.Selection.SELECTED);
            } else {
                object.setSelection(Pickable.Selection.NORMAL);
            }
        }
    }

    /**
     * Selection logic based on what was returned from a pick
     */
    public final boolean select(BasicObj maybeObject) {
        if (this.inputLocked) {
            return false;
        }

        if (this.needsReset) {
            this.applySelection(null, false);
            this.updateSelection(null, false);
            this.needsReset = false;
        }
        // Reduces the pick to its root furniture; the result is null when the root is not a
        // Furniture2.
        Furniture2 object = toSelectable(maybeObject);

        boolean skipIfMiss = false;

        // A room is treated as empty space for selection, but skipIfMiss still makes the method
        // return false.
        if (object != null) {
            skipIfMiss = object.isARoom();
            if (skipIfMiss) {
                object = null;
            }
        }

        // The flag passed here is true exactly when canAdd accepts the object, so it means "add"
        // rather than a key state.
        if (object != null && this.selection.canAdd(object, this.scene.visible)) {
            this.applySelection(object, true);
            this.updateSelection(object, true);
        } else if (object == null) {
            this.applySelection(null, false);
            this.updateSelection(null, false);
            // Manipulation is kept when the previous mode was POI_FOCUS.
            if (this.scene.interactionState.previousMode != PoiController.PoiMode.POI_FOCUS) {
                this.cameraControl.stopManipulation();
            }
        } else if (!object.accessoriesHidden
                && !object.hidden) {
            // An object the set refuses is processed as a non-add pick only when neither it nor
            // its accessories are hidden; otherwise nothing changes.
            this.applySelection(object, false);
            this.updateSelection(object, false);

            if (!this.selection.isNotEmpty()) {
                if (this.cameraControl.selected) {
                    this.cameraControl.stopManipulation();
                }
            }
        }

        return maybeObject != null && !skipIfMiss;
    }


    /**
     * When the parent's root is a room, the first composed entry is removed before ticket.parent()
     * is read again and selected. Otherwise the parent read first is selected.
     */
    @Override
    public final boolean handle(final Referencer.Ticket ticket) {
        final BasicObj parent = ticket.parent();
        if (parent != null && parent.getRootParent().isARoom()) {
            ticket.composedObjSortedMap
                    .remove(ticket.composedObjSortedMap.firstKey());
            return this.select(ticket.parent());
        } else {
            return this.select(parent);
        }
    }

    /**
     * Root parents that are not furniture are rejected through the failed cast, which is caught,
     * and null is returned.
     */
    private static Furniture2 toSelectable(final BasicObj maybeSelectable) {
        if (maybeSelectable != null) {
            try {
                return ((Furniture2) maybeSelectable.getRootParent());
            } catch (final ClassCastException e) {
                // the root parent is not selectable
            }
        }
        return null;
    }

    @Override
    public final void onObjectUpdated(
            final BasicObj object,
            final String callType,
            final long id) {

    }

    @Override
    public final void onObjectAdded(BasicObj object) {

    }

    /**
     * Removing a selected object sends it through the non-add paths of applySelection and
     * updateSelection; removing an unselected object does nothing.
     */
    @Override
    public final void onObjectRemoved(final BasicObj object) {
        if (object != null && this.selection.contains(toSelectable(object))) {
            this.applySelection(toSelectable(object), false);
            this.updateSelection(toSelectable(object), false);
        }

    }

    @Override
    public final void onAccessoryChanged(AccessoryObj accessory) {

    }


    /**
     * Locks camera control when disabled, or when a single selected item is hidden or has hidden
     * accessories. Because && binds tighter than ||, passing false always locks it.
     */
    @Override
    public final void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        this.cameraControl.locked = this.selection.hasSingle() &&
                (this.selection.items.first().hidden ||
                        this.selection.items.first().accessoriesHidden)
                || !enabled;
    }

    /**
     * Sends a null object with the add flag through updateSelection, so the POI_FOCUS rule
     * applies, before releasing selectedIds.
     */
    @Override
    public final void dispose() {
        this.updateSelection(null, true);
        if (this.selectedIds != null) {
            this.selectedIds.dispose();
        }
    }

    public final void addSelected(final Furniture2 toSelect) {
        this.selection.remove(toSelect);
        refreshSelectedIds();
    }

    /**
     * Marks every item NOT_SELECTED and empties the set. It then resets ids to the single value -1
     * while holding the selection's lock, and publishes that.
     */
    public final void clearSelection() {
        for (final Furniture2 furniture : selection.items) {
            furniture.setSelection(Pickable.Selection.NOT_SELECTED);
        }
        selection.items.clear();
        synchronized (selection) {
            selection.ids.clear();
            selection.ids.add(-1L);
        }
        refreshSelectedIds();
    }

    /**
     * Publishes a fresh copy, so the observed value changes identity on every refresh.
     */
    private void refreshSelectedIds() {
        this.selectedIds.set(new LongArray(this.selection.getIds()));
    }
}
