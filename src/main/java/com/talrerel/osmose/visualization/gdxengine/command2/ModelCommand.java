package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.talrerel.assets.texture.data.ByteTextureData;
import com.talrerel.assets.texture.data.ParsedTextureData;
import com.talrerel.assets.texture.data.TextureParameters;
import com.talrerel.cache.AssetCache;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

/**
 * Command used to load a list of {@link Model3D} whose model, configuration and shade are files.
 * Models are read through the file asset cache, shades as material groups.
 */
public class ModelCommand extends ModelLoader<File> {

    public ModelCommand(final SceneController engine) {
        super(engine);
        this.label = "CmdLoadModel";
    }

    /**
     * Builds the object of a furniture model, then gives it its configuration, points of interest
     * and pose, in the order {@link CmdLoadJson} does.
     */
    @Override
    public final Furniture2 createObject(final Model3D<File> model) {
        final Furniture2 f = createInstance(model);
        f.setOrigin(model.position.cpy());
        f.setTarget(model.size.cpy());
        f.setLocalOffset(model.rotation);
        f.pending = model.reversed;
        f.checked = model.selected;
        f.dimensionUnit = model.dimensionUnit;
        f.setMarkerAndAxes(model.markerCenter, model.axisX, model.axisY, model.axisZ, model.anchor);
        f.setModular(model.scale != null && !Geometry.isEmpty(model.scale));
        f.setPhysicMode(model.physicType);
        applyParams(f, model);
        // Rooms keep their instance origin; other objects are centered according to their
        // orientation.
        if (!model.stackable) {
            f.centerInstanceToPos(model.orientation);
        }
        release(f);
        applyModelProperties(f, model);
        return f;
    }

    /**
     * Builds an accessory, attaches it to the object whose id is the model's lastTime, and updates
     * its depth.
     */
    @Override
    public final void loadAttachment(final Model3D<File> attachment,
                                     final Map<AccessoryObj, Furniture2> assignements,
                                     final Array<AccessoryObj> attachments)
            throws AccessoryException, AccessoryNoPlaceException {
        final AccessoryObj object = createParent(attachment);
        attachments.add(object);
        // mirrorX and mirrorY are reused as the highlighted and active flags.
        if (attachment.mirrorX) {
            object.setHighlighted();
        }
        if (attachment.mirrorY) {
            object.setActive();
        }
        object.hidden2 = attachment.movable;
        applyParams(object, attachment);
        final Furniture2 owner = this.engine.objectTree.findObjectById(attachment.lastTime);
        if (owner != null && owner.isModular() && !Geometry.isEmpty(attachment.scale)) {
            object.modularEnabled = true;
        }
        release(object);
        object.setOrigin(attachment.position.cpy());
        addAccessory(owner, object, assignements, true, attachment.pose);
        object.updateDepth();
    }

    /**
     * Loads the shade's material group file, restricts it to the shade's tags and applies it to
     * the target object's slot.
     */
    @Override
    public final void applyShades(final Model3D<File> shade) throws FileNotFoundException {
        Bundle2 loadedShade = null;
        if (shade.primary != null) {
            final AssetCache cache = AssetManagerDisposer.secondaryAssets;
            final String path = assetPath(shade.primary);
            cache.loadWith(path, Bundle2.class, this.linearMipmapTexture2);
            cache.finishLoading();
            loadedShade = cache.get(path);
            if (shade.tags != null) {
                // Each tag becomes a material id the shade is restricted to.
                for (final String tag : shade.tags) {
                    loadedShade.setName(tag);
                }
            }
        }
        final Furniture2 targetObj = this.engine.objectTree.findObjectById(shade.lastTime);
        if (targetObj != null) {
            targetObj.applyShade2(loadedShade, shade.endTime, shade.shadowed);
            targetObj.setPickable(shade.visible, shade.endTime, shade.exported);
            targetObj.setSelectable2(shade.transparent, shade.endTime, shade.dynamic);
        }
    }

    /**
     * Builds the object from the model file.
     */
    public Furniture2 createInstance(final Model3D<File> model) {
        final String path = assetPath(model.primary);
        final Furniture2 f = new Furniture2(loadModelFile(path, model), model.startTime, model.label, path);
        onInstanceCreated();
        return f;
    }

    /**
     * Builds an accessory from the model file; its anchor is the model's endTime.
     */
    public AccessoryObj createParent(final Model3D<File> model) {
        final String path = assetPath(model.primary);
        final AccessoryObj accessory = new AccessoryObj(loadModelFile(path, model), model.startTime,
                model.reference, model.endTime, model.label, path);
        onInstanceCreated();
        return accessory;
    }

    /**
     * Door layout and points of interest are both read from the secondary file, when there is one.
     */
    public void applyParams(final Furniture2 instance, final Model3D<File> model) {
        if (model.secondary != null) {
            final FileHandle config = new FileHandle(model.secondary);
            instance.setSlotSet(getJson().fromJson(DoorLayout.class, config));
            instance.setTypes(model.keywords);
            instance.setAnchorNames(model.aliases);
            instance.config = getJson().fromJson(PoiContainer.class, config);
            instance.conjugateTransforms();
        }
    }

    /**
     * Last step before the object is placed: its points of interest and anchors are added.
     */
    public void release(final Furniture2 instance) {
        addPoisAndAnchors(instance);
    }

    public void addAccessory(final Furniture2 owner,
                             final AccessoryObj accessory,
                             final Map<AccessoryObj, Furniture2> attachment,
                             final boolean forceSplit,
                             final Model3D.Pose pose)
            throws AccessoryException, AccessoryNoPlaceException {
        attachAccessory(owner, accessory, attachment, forceSplit, pose);
    }

    /**
     * Gives the textures loaded so far their anisotropic filtering level.
     */
    protected final void onInstanceCreated() {
        applyTextureParams();
    }

    /**
     * Loads the model file through the file asset cache and waits for it. The model's own texture
     * settings are used when it has some, trilinear filtering otherwise.
     */
    private ModelWrapper loadModelFile(final String path, final Model3D<File> model) {
        final AssetCache cache = AssetManagerDisposer.secondaryAssets;
        if (model.material != null) {
            cache.loadWith(path, Session2.class, model.material);
        } else if (path.endsWith(".obj")) {
            // The .obj loader reads parsed texture data: the same trilinear settings in that type.
            final ParsedTextureData data = new ParsedTextureData();
            trilinear(data.parameters);
            cache.loadWith(path, Session2.class, data);
        } else if (path.endsWith(".i3db")) {
            // The .i3db loader reads the model's bytes from its byte texture data.
            final ByteTextureData data = new ByteTextureData();
            data.data = new ByteArrayInputStream(new FileHandle(path).readBytes());
            trilinear(data.parameters);
            cache.loadWith(path, Session2.class, data);
        } else {
            cache.loadWith(path, Session2.class, this.linearMipmapTextures);
        }
        cache.finishLoading();
        return cache.get(path);
    }

    /** Trilinear filtering, with mipmaps generated on load. */
    private static void trilinear(final TextureParameters parameters) {
        parameters.minFilter = TextureParameters.TextureFilter.LINEAR_MIPMAP_LINEAR;
        parameters.generateMipmaps = true;
    }

    /** All paths to the assets simply use "/". */
    private static String assetPath(final File file) {
        return file.getAbsolutePath().replace(File.separatorChar, '/');
    }
}
