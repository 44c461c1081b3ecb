/*
 * Runs a load in fixed phases and can undo it. Models queued by sortModel go into furniture,
 * accessory and shade lists. doExecute creates every furniture object first, so accessories can
 * find their owners by id. Shades sharing primary, target and endTime are then merged into one,
 * and each merged shade is applied. Then objects without a pose are placed: room objects pull the
 * scene into their bounds, and with autoAlign the other objects are moved against a reference
 * through the constraint graph in the bounds cache. Subclasses supply createObject, loadAttachment
 * and applyShades. modelsByObject, attachments and attachmentOwners record what was loaded, and
 * doUndo uses them to detach accessories, re-attach the previous ones in depth order and remove
 * the loaded furniture.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.talrerel.cache.session.Session2;
import com.talrerel.cache.surface.Surface;
import com.talrerel.util.collections.InnerArray;
import com.talrerel.poi.json.AnchorPoi;
import com.talrerel.poi.json.BasicPoi;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.symmetry.json.DoorSlotParts;
import com.talrerel.symmetry.json.SymmetricElement;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.assets.texture.data.CompressedTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.BasicObj;
import com.talrerel.osmose.visualization.gdxengine.command.Command;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneManager;
import com.talrerel.osmose.visualization.gdxengine.input2.RenderManager;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.layout.BoundingBox2;
import com.talrerel.osmose.visualization.gdxengine.layout.Bounds;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.GdxTexture;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.RayPicker;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.ErrorReporter;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.FurnitureNoPlaceException;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Link;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Node2;
import com.talrerel.osmose.visualization.gdxengine.overlay.graph.Vertex;
import com.talrerel.osmose.visualization.gdxengine.overlay.visitors.Query;
import com.talrerel.osmose.visualization.gdxengine.render.RenderSettings;

import java.io.FileNotFoundException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base command that loads furniture, accessories and shades from {@link Model3D}s
 * and can undo the loading.
 */
public abstract class ModelLoader<T> extends Command {

    /**
     * References the object created for every {@link Model3D}.
     */
    private final Map<Furniture2, Model3D<T>> modelsByObject = new HashMap<>();

    /**
     * Accessories to attach.
     */
    private final Array<AccessoryObj> attachments = new Array<>();

    /**
     * Mapping attachments and their owners.
     */
    private final Map<AccessoryObj, Furniture2> attachmentOwners = new HashMap<>();

    /**
     * Whether we should move items so that the first becomes
     * the reference for position and stackable objects.
     */
    protected boolean autoAlign;

    /** Cache used for JSON processing. */
    private Json json;

    /**
     * Linear filter when a surface has mipmaps.
     */
    final BaseTextureData<Session2> linearMipmapTextures;

    /**
     * Linear filter when a surface has mipmaps pre-compressed.
     */
    final CompressedTextureData linearMipmapTexture2;

    /**
     * Queues filled by sortModel and read by doExecute in this order: furniture, then accessories,
     * then shades.
     */
    final Array<Model3D<T>> furnitures;
    final Array<Model3D<T>> accessories;
    final Array<Model3D<T>> shades;

    /**
     * Constructor.
     *
     * @param engine the engine to use.
     */
    public ModelLoader(final SceneController engine) {
        super(engine);
        // A failing load is rolled back through doUndo by the base command.
        this.rollbackOnError = true;

        // Reusable texture settings with trilinear minification and generated mipmaps; the same
        // settings are set up for plain and compressed data.
        this.linearMipmapTextures = new BaseTextureData<>(null);
        this.linearMipmapTextures.parameters.minFilter = TextureParameters.TextureFilter.LINEAR_MIPMAP_LINEAR;
        this.linearMipmapTextures.parameters.generateMipmaps = true;

        this.linearMipmapTexture2 = new CompressedTextureData(null);
        this.linearMipmapTexture2.parameters.minFilter = TextureParameters.TextureFilter.LINEAR_MIPMAP_LINEAR;
        this.linearMipmapTexture2.parameters.generateMipmaps = true;

        this.furnitures = new Array<>();
        this.accessories = new Array<>();
        this.shades = new Array<>();
    }

    /**
     * Builds a Json with custom serializers for the door layout and POI types, so fromJson in
     * subclasses can read those classes.
     */
    public static Json createJson() {
        final Json json = new Json();
        json.setSerializer(DoorLayout.class, DoorLayout.serializer());
        json.setSerializer(SymmetricElement.class, SymmetricElement.serializer());
        json.setSerializer(DoorSlotParts.class, DoorSlotParts.serializer());
        json.setSerializer(BasicPoi.class, BasicPoi.serializer());
        json.setSerializer(AnchorPoi.class, AnchorPoi.serializer());
        json.setSerializer(PoiContainer.class, PoiContainer.serializer());
        return json;
    }

    /**
     * Sort a model according to its type to load them furniture > accessory > shades later
     *
     * @param model the model to sort
     */
    public final void sortModel(final Model3D<T> model) {
        // Models of any other type are ignored and never loaded.
        switch (model.type) {
            case furniture:
                furnitures.add(model);
                return;
            case accessory:
                accessories.add(model);
                return;
            case shade:
                shades.add(model);
                return;
            default:
                return;
        }
    }

    @Override
    public final void doExecute() throws AccessoryException, AccessoryNoPlaceException, FurnitureNoPlaceException, FileNotFoundException {
        /*
         * Creates the meshes
         */
        this.modelsByObject.clear();
        this.attachments.clear();
        // Each created object is mapped to its model so that the placement phase can read the
        // model's pose and undo can remove the object.
        for (Model3D<T> model3D : furnitures) {
            modelsByObject.put(
                    createObject(model3D),
                    model3D
            );
        }

        /*
         * Create the accessories
         */
        for (Model3D<T> accessory : accessories) {
            // Accessories are loaded after all furniture, because each one looks up its owner in
            // the object tree.
            loadAttachment(accessory, attachmentOwners, attachments);
        }

        /*
         * Merge shades that should be on the same model
         */
        if (shades.size > 0) {
            // Two shades merge when primary is equal and the target id (lastTime) and endTime are
            // the same; for example, three shades with two distinct keys become two.
            Array<Model3D<T>> newShades = new Array<>();
            for (Model3D<T> shadeTag : shades) {
                Model3D<T> same = null;
                for (Model3D<T> newShade : newShades) {
                    if (newShade.primary.equals(shadeTag.primary)
                            && newShade.lastTime == shadeTag.lastTime
                            && newShade.endTime == shadeTag.endTime) {
                        same = newShade;
                        break;
                    }
                }
                if (same == null) {
                    Model3D<T> addedTag = new Model3D<>(
                            shadeTag.primary, shadeTag.secondary,
                            shadeTag.name, shadeTag.type, shadeTag.reference,
                            shadeTag.startTime, shadeTag.endTime, shadeTag.shadowed,
                            shadeTag.transparent, shadeTag.visible,
                            shadeTag.dynamic, shadeTag.exported, shadeTag.label
                    );
                    // The new shade holds the same tags array as the first matching shade, so
                    // later merges add into that array.
                    addedTag.tags = shadeTag.tags;
                    addedTag.lastTime = shadeTag.lastTime;
                    newShades.add(addedTag);
                } else {
                    same.tags.addAll(shadeTag.tags);
                }
            }
            // The queue is replaced by the merged shades, so a second run sees the shades already
            // merged.
            shades.clear();
            shades.addAll(newShades);
        }

        /*
         * Add the shades to the models
         */
        for (Model3D<T> shade : shades) {
            applyShades(shade);
        }
        // Render settings are refreshed once after every shade has been applied.
        RenderSettings.update();

        /*
         * First we need to add all objects at once
         * to be able to put this ones on the others.
         */
        if (!modelsByObject.isEmpty()) {
            final Array<Furniture2> positionned = new Array<>();
            // HashMap key order is not load order, so placement and the autoAlign reference depend
            // on that iteration order.
            Set<? extends Furniture2> models = modelsByObject.keySet();
            for (Furniture2 model : models) {
                // Only models without a pose are placed automatically; posed ones were positioned
                // in applyModelProperties.
                if (this.modelsByObject.get(model).pose == null) {
                    if (engine.renderMode.mode == RenderManager.RenderMode.RENDER_MODE_WHITE_PAGE_VIEWER
                    || engine.renderMode.mode == RenderManager.RenderMode.RENDER_MODE_AR
                    || engine.renderMode.mode == RenderManager.RenderMode.RENDER_MODE_CORNER_POINTER) {
                        // In these three render modes, a lone furniture with no room is aligned to
                        // the anchor; otherwise objects are placed on the floor when an AR engine
                        // is on, or placed in the usual way.
                        if (engine.objectTree.furnitures.size == 1 && !engine.objectTree.hasRoom()) {
                            engine.objectTree.alignToAnchor();
                        } else if (engine.objectTree.furnitures.size > 1 && engine.arController.arEngine) {
                            // Place the object where the picking ray hits the floor, then find a free spot
                            final SceneManager tree = engine.objectTree;
                            Vector3 hit = new Vector3();
                            if (RayPicker.intersectCameraPlane(tree.context.camera,
                                    new Plane(Vector3.Y, Vector3.Zero), hit)) {
                                model.setPosition(hit.x, hit.y, hit.z, false);
                                try {
                                    // The free spot is searched from the hit point; when none is
                                    // found, the exception is only printed and the model stays at
                                    // the hit point.
                                    Vector3 free = tree.computePlacement(model, tree.hasRoom(), hit);
                                    model.setPosition(free.x, free.y, free.z, false);
                                } catch (FurnitureNoPlaceException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            engine.objectTree.placeObject(model);
                        }
                    } else {
                        engine.objectTree.placeObject(model);
                    }
                }
                positionned.add(model);
                // Bounds are refreshed before the room check below, which reads world bounding
                // boxes.
                model.updateBounding(true, true);
                // The room check runs only when a room is the single loaded object, and it then
                // covers every furniture already in the tree.
                if (model.isARoom() && models.size() == 1) {
                    // Move every object inside the room, failing for those that cannot fit
                    final SceneManager tree = engine.objectTree;
                    BoundingBox2 roomBox = tree.roomObject.getWorldBoundingBox();
                    for (Furniture2 item : tree.furnitures) {
                        BoundingBox2 itemBox = item.getWorldBoundingBox();
                        if (!roomBox.contains(itemBox)) {
                            // An item outside the room that is not wall-oriented fails the whole
                            // load at once.
                            if (item.orientation != Model3D.Orientation.wall) {
                                throw new FurnitureNoPlaceException(item);
                            }
                            Vector3 shift = tree.computeStackOffset(item, itemBox, roomBox);
                            // If the box is still not inside after the offset, the item is moved
                            // by the negated offset and the load fails with that item.
                            if (!roomBox.contains(itemBox)) {
                                shift.scl(-1);
                                item.setPosition(shift.x, shift.y, shift.z, true);
                                throw new FurnitureNoPlaceException(item);
                            }
                            continue;
                        }
                        // An item that lies inside but whose top rises above the room's top gets a
                        // stacking offset, and the result is not checked again.
                        if (itemBox.getMax().z > roomBox.getMax().z) {
                            tree.computeStackOffset(item, itemBox, roomBox);
                        }
                    }
                }

            }
            if(autoAlign) {
                // The reference is the first object placed in this loop, not necessarily the first
                // model queued.
                final Furniture2 reference = positionned.first();
                this.engine.objectTree.boundsCache.constraints.setItem(reference);
                // centerPos is turned into the offset from the reference's centered position and
                // then used as the reference's new position.
                this.engine.objectTree.boundsCache.centerPos.sub(reference.getCenteredPos());

                reference.setPosition(this.engine.objectTree.boundsCache.centerPos.x,
                        this.engine.objectTree.boundsCache.centerPos.y,
                        this.engine.objectTree.boundsCache.centerPos.z,
                        true);
                BoundingBox2 bbox = reference.getBbox();
                // refIndex is the reference's degree in the constraint graph; the object with the
                // higher degree stays put in each pair below.
                int refIndex = this.engine.objectTree.boundsCache.currentEntry.countDegree(reference, this.engine.objectTree.boundsCache.constraints);

                final Array<Furniture2> toAlign;
                toAlign = new Array<>(this.engine.objectTree.boundsCache.currentEntry.collectNeighbors(this.engine.objectTree.boundsCache.constraints, reference));
                Vector3 move = new Vector3();
                Vector3 otherMove = new Vector3();

                for (Furniture2 otherObject : toAlign) {
                    if (otherObject == reference) {
                        continue;
                    }
                    BoundingBox2 otherBbox = otherObject.getBbox();
                    int otherIndex = this.engine.objectTree.boundsCache.currentEntry.countDegree(otherObject, this.engine.objectTree.boundsCache.constraints);

                    move.set(Vector3.Zero);

                    // A GETTER query visit finds the graph node of otherObject; visited flags are
                    // reset first so the traversal reaches every node.
                    Query q = this.engine.objectTree.boundsCache.currentEntry;
                    Node2 n = this.engine.objectTree.boundsCache.constraints;

                    q.reset();
                    q.mode = Query.Mode.GETTER;
                    q.target = otherObject;
                    n.resetVisited();
                    n.visit(q);

                    // move takes the value of a link from this node to the reference; when several
                    // links match, the last one wins.
                    for (Link l : q.foundNode.getLinks()) {
                        if ((((Vertex) l.right).getItem() != otherObject && ((Vertex) l.right).getItem() == reference)
                                || (((Vertex) l.left).getItem() != otherObject && ((Vertex) l.left).getItem() == reference)) {
                            move.set((Vector3) l.value);
                        }
                    }


                    //We check if said object is still linked
                    //somehow to the reference
                    if (move.isZero()) {
                        break;
                    }

                    // The move is at least half of the reference's bounding diagonal; for example,
                    // dimensions (2, 2, 1) give a diagonal of 3 and a minimum of 1.5.
                    if (move.len() < bbox.getDimensions().len() / 2) {
                        move.setLength(bbox.getDimensions().len() / 2);
                    }

                    if (bbox.intersects(otherBbox, false)) {
                        // When the boxes overlap, the object with fewer constraints is pushed by
                        // move; on a tie or a lower reference degree, the reference is pushed by
                        // the reversed move.
                        if(refIndex > otherIndex)
                        q.propagateMove(move, otherObject, this.engine.objectTree.boundsCache.constraints, false, move);
                        else {
                            otherMove.set(move).scl(-1);
                            q.propagateMove(otherMove, reference, this.engine.objectTree.boundsCache.constraints, false, otherMove);
                        }
                    }

                    Vector3 abut = bbox.distanceTo((Bounds) otherBbox);
                    // The gap is shortened by 0.5 so that objects end up near each other, not
                    // touching; for example, a gap of length 2 becomes 1.5.
                    abut.setLength(abut.len() - 0.5f);

                    if (Geometry.isSignificant(abut)) {
                        // Axes the object cannot move along are zeroed: y for floor objects, z for
                        // wall objects, and both for floor_and_wall.
                        switch (otherObject.orientation) {
                            case floor:
                                abut.y = 0;
                                break;
                            case wall:
                                abut.z = 0;
                                break;
                            case floor_and_wall:
                                abut.y = 0;
                                abut.z = 0;
                                break;
                        }
                        if(refIndex > otherIndex) {
                            q.propagateMove(abut.scl(-1), otherObject, this.engine.objectTree.boundsCache.constraints, true, move);
                        } else {
                            // scl(-1) changes move in place, so the reversed vector is also what
                            // move holds afterwards.
                            q.propagateMove(abut, reference, this.engine.objectTree.boundsCache.constraints, true, move.scl(-1));
                        }
                    }
                }
            }

            // Listeners are told the final positions of every placed object, including the ones
            // moved by alignment.
            engine.objectTree.notifyPositions(positionned);
        }
        // Interaction state is reset and the AR background re-synced after the scene has changed.
        engine.interactionState.reset();
        this.engine.arController.syncBackground(true);
        // Attached accessories are to be removed to be re-added
        for (AccessoryObj accessoryObj : attachmentOwners.keySet()) {
            // Every accessory in the owner map is removed from the scene; doUndo later re-attaches
            // them to the recorded owners.
            accessoryObj.remove();
        }
    }

    /**
     * Add properties that come from {@link Model3D}.
     *
     * @param f     the object.
     * @param model its model.
     */
    protected final void applyModelProperties(final Furniture2 f, Model3D model) {
        // A stackable model is flagged as a room, and rooms skip the pose and are placed at fixed
        // height.
        f.setAsRoom(model.stackable);
        f.setOrientation(model.orientation);
        f.orderIndex = model.priority;
        // The engine is told of the object before it is posed, so listeners see it at its initial
        // position.
        engine.onObjectAdded((BasicObj) f);
        if (!f.isARoom()) {
            Model3D.Pose pose = model.pose;
            if (pose != null) {
                Vector3 p = pose.position;
                // The pose position and a copy of its rotation are applied with the last argument
                // false.
                f.setPosition(p.x, p.y, p.z, false);
                f.setRotation(pose.rotation.cpy(), false);
            }
        } else {
            // Rooms are placed below the floor level
            f.setPosition(0, -5, 0, false);
        }
    }

    /**
     * Attach an accessory. Should be overridden per usage.
     *
     * @param owner      the object.
     * @param accessory  the accessory.
     * @param attachment the attachments.
     * @param forceSplit if we need to force the attachment.
     * @param pose       if there's something that defines where the accessory
     *                   must be placed.
     * @throws AccessoryException if there's a problem with the accessory.
     */
    public void attachAccessory(final Furniture2 owner,
                                final AccessoryObj accessory,
                                final Map<AccessoryObj, Furniture2> attachment,
                                final boolean forceSplit,
                                Model3D.Pose pose)
            throws AccessoryException, AccessoryNoPlaceException {
        // A null owner only logs an error, so the accessory stays unattached and no exception
        // reaches the caller.
        if (owner != null) {
            // When the owner refuses the accessory, the load fails with AccessoryNoPlaceException;
            // only a successful add is reported to the engine.
            if (!owner.addAccessory(accessory, engine, attachment, forceSplit, pose)) {
                throw new AccessoryNoPlaceException(accessory, owner);
            } else {
                engine.onObjectAdded(accessory);
            }
        } else {
            Gdx.app.error("Accessory load error", "No model to support this accessory.");
        }
    }

    /**
     * Add POIs and anchors to an object.
     *
     * @param owner the object into which we put all the pois to be held.
     */
    public void addPoisAndAnchors(final Furniture2 owner) {
        owner.addPoisAndAnchors();
    }

    /**
     * Apply a shade, with its tags, to its target object.
     * @param shade the shades to apply.
     */
    public abstract void applyShades(Model3D<T> shade) throws FileNotFoundException;

    /**
     * Builds one furniture object from its model; doExecute calls it for every queued furniture
     * before any accessory is loaded.
     */
    public abstract Furniture2 createObject(Model3D<T> model);

    /**
     * Load and attach an accessory.
     *
     * @param accessory    the accessory.
     * @param assignements mapping accessory and owner.
     * @param attachments  attachments.
     */
    public abstract void loadAttachment(final Model3D<T> accessory,
                                        final Map<AccessoryObj, Furniture2> assignements,
                                        final Array<AccessoryObj> attachments)
            throws AccessoryException, AccessoryNoPlaceException;

    /**
     * The Json is built on first use and reused for every later parse by this command.
     */
    final Json getJson() {
        if (json == null) {
            json = ModelLoader.createJson();
        }
        return json;
    }

    /**
     * Apply the anisotropic filtering level to the textures linked to
     * every {@link Surface}.
     */
    static void applyTextureParams() {
        // register fills the array with every Surface held by the secondary asset cache, and each
        // one is cast to GdxTexture.
        final InnerArray<Surface> surfaces = new InnerArray<>();
        AssetManagerDisposer.secondaryAssets.register(Surface.class, surfaces);
        Iterator iterator = surfaces.newIterator();
        while (iterator.hasNext()) {
            ((GdxTexture) (Surface) iterator.next()).texture.bind();
            // Each texture is bound before the call because glTexParameterf acts on the texture
            // bound to GL_TEXTURE_2D; the value is read from index 0 of the query buffer.
            Gdx.gl20.glTexParameterf(
                    GL20.GL_TEXTURE_2D,
                    34046, // GL_TEXTURE_MAX_ANISOTROPY_EXT
                    SceneController.getQueryBuffer().get(0));
        }
    }

    /**
     * Detach the loaded accessories, re-attach the previous ones
     * and remove the loaded objects.
     */
    @Override
    public final void doUndo() {
        // Each loaded accessory that still has a root parent is detached from it, and the parent
        // is reported through onObjectEvent before the accessory is removed.
        for (AccessoryObj att : attachments) {
            if (att.getRootParent() != null) {
                final Furniture2 rootParent = (Furniture2) att.getRootParent();
                rootParent.detachChild(att.name, att.anchorId);
                engine.onObjectEvent(rootParent, att.name, att.anchorId);
            }
            att.remove();
        }

        // Re-attach attachments if there's something to attach.
        TreeSet<AccessoryObj> t = new TreeSet<AccessoryObj>(new Comparator<AccessoryObj>() {
            @Override
            public int compare(AccessoryObj o1, AccessoryObj o2) {
                // Shallower accessories come first, so parents are re-attached before their
                // children; because compare never returns 0, accessories of equal depth are all
                // kept.
                if (o1.depth < o2.depth) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });
        t.addAll(attachmentOwners.keySet());
        for (AccessoryObj so : t) {
            Furniture2 rp = attachmentOwners.get(so);
            try {
                // Accessories are re-attached without forcing a split and with no pose; each
                // failure is reported and the remaining ones are still processed.
                attachAccessory(rp, so, attachmentOwners, false, null);
            } catch (AccessoryException | AccessoryNoPlaceException e) {
                ErrorReporter.report(e);
            }
        }

        // The loaded furniture is removed from the object tree last, after its accessories have
        // been handled.
        for (Furniture2 model : modelsByObject.keySet()) {
            engine.objectTree.onObjectRemoved(model);
        }
    }

    /**
     * Must be set before doExecute runs to take effect on that load.
     */
    public final void setAutoAlign(final boolean autoAlign) {
        this.autoAlign = autoAlign;
    }


}
