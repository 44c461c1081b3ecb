/*
 * Builds scene objects from Model3D descriptions whose payload is a JSON string, as the concrete
 * loader used by the ModelLoader command. createObject makes furniture and loadAttachment makes
 * accessories. Both first turn the model name into a "/" path and load its mesh through
 * loadModelFile, which picks a cache loader from the file extension. They then copy the
 * JSON-derived fields through applyJsonFields and add POIs and anchors. loadAttachment also finds
 * the owner by id and attaches to it. applyShades parses an optional scene bundle and applies it
 * to the target object, then sets that object's pickable and selectable flags.
 */
package com.talrerel.osmose.visualization.gdxengine.command2;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.talrerel.cache.AssetCache;
import com.talrerel.cache.bundle.Bundle2;
import com.talrerel.cache.session.Session2;
import com.talrerel.poi.json.PoiContainer;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.assets.texture.data.BaseTextureData;
import com.talrerel.assets.texture.data.ByteTextureData;
import com.talrerel.assets.texture.data.CubemapData;
import com.talrerel.osmose.visualization.gdxengine.basics3d.AccessoryObj;
import com.talrerel.osmose.visualization.gdxengine.basics3d.Furniture2;
import com.talrerel.osmose.visualization.gdxengine.basics3d.model.SimpleObj;
import com.talrerel.osmose.visualization.gdxengine.app.VisualizationListener;
import com.talrerel.osmose.visualization.gdxengine.assets.scene.SceneAssetLoader;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;
import com.talrerel.osmose.visualization.gdxengine.input2.SceneController;
import com.talrerel.osmose.visualization.gdxengine.interfaces.Model3D;
import com.talrerel.osmose.visualization.gdxengine.modelinstance.ModelWrapper;
import com.talrerel.osmose.visualization.gdxengine.scene.model.texture.provider.WrappedAssetsTextureProvider;
import com.talrerel.osmose.visualization.gdxengine.overlay.Geometry;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryException;
import com.talrerel.osmose.visualization.gdxengine.overlay.exceptions.AccessoryNoPlaceException;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Command used to load a list of Json {@link Model3D}.
 */
public final class CmdLoadJson extends ModelLoader<String> {


    /**
     * Constructor.
     *
     * @param engine the engine to use.
     */
    public CmdLoadJson(SceneController engine) {
        super(engine);
        this.label = "CmdLoadJson";
    }

    /**
     * Load an attachment object from a {@link Model3D} and attach it to
     * the object it refers to.
     *
     * @param attachment root model of the attachment.
     * @param assignements owner of this attachment.
     * @param attachments the loaded attachments.
     */
    @Override
    public final void loadAttachment(final Model3D<String> attachment,
                                     final Map<AccessoryObj, Furniture2> assignements,
                                     final Array<AccessoryObj> attachments)
            throws AccessoryException, AccessoryNoPlaceException {

        // All paths to the model simply use "/".
        final String modelName = attachment.name.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        // The mesh may be null when the extension is not one of the cases in loadModelFile, and
        // that null is passed into the AccessoryObj as it is.
        ModelWrapper modelProfileAttachment = loadModelFile(modelName, attachment);
        AccessoryObj object = new AccessoryObj(
                modelProfileAttachment,
                attachment.startTime,
                attachment.reference, attachment.endTime, attachment.label, modelName);

        // The object is recorded before it is attached, so ModelLoader.doUndo can still detach and
        // remove it if the attach step below throws.
        attachments.add(object);

        if (attachment.mirrorX) {
            object.setHighlighted();
        }

        if (attachment.mirrorY) {
            object.setActive();
        }

        // hidden2 is copied straight from the model's movable flag.
        object.hidden2 = attachment.movable;
        applyJsonFields(object, attachment);
        // The owner is looked up by the id held in lastTime; a null owner is not an error here,
        // because attachAccessory only logs it.
        final Furniture2 owner = this.engine.objectTree.findObjectById(attachment.lastTime);
        // Modular mode needs both a modular owner and a non-empty scale; for example, an empty
        // scale leaves modularEnabled false even on a modular owner.
        if (owner != null && owner.isModular() && !Geometry.isEmpty(attachment.scale)) {
            object.modularEnabled = true;
        }
        addPoisAndAnchors(object);
        // The position is copied so that later moves of the object do not change the vector held
        // by the model.
        object.setOrigin(attachment.position.cpy());
        // forceSplit is true on load, unlike the re-attach in ModelLoader.doUndo, which passes
        // false and no pose.
        attachAccessory(
                owner,
                object,
                assignements,
                true,
                attachment.pose
        );
        // Depth is updated after attaching because doUndo sorts accessories by depth when it
        // re-attaches them.
        object.updateDepth();
    }

    @Override
    public final void applyShades(Model3D<String> shade) {
        // This stays null when the model has no primary JSON, and null is then the shade passed to
        // the target below.
        Bundle2 loadedShade = null;
        if (shade.primary != null) {
            // The scene is parsed from the JSON string in primary, with textures resolved from the
            // secondary asset cache.
            SceneAssetLoader loader = new SceneAssetLoader(new JsonReader(), null);
            loadedShade = loader.parseScene(
                    shade.name,
                    shade.primary, new WrappedAssetsTextureProvider(
                            AssetManagerDisposer.secondaryAssets
                    )
            );
            // Each tag is applied in turn with setName on the same bundle; merged shades from
            // ModelLoader.doExecute carry the tags of every shade they combine.
            if (shade.tags != null) {
                for (String s : shade.tags) {
                    loadedShade.setName(s);
                }
            }
        }
        final Furniture2 targetObj = this.engine.objectTree.findObjectById(shade.lastTime);
        // With the debug overlay on, the shade goes to each shadable part one by one instead of
        // through applyShade2 on the whole object.
        if (targetObj != null && VisualizationListener.debugOverlay) {
            final Array<SimpleObj> simpleObjs = new Array<>();
            targetObj.collectShadables(simpleObjs);
            for (SimpleObj so : simpleObjs) {
                so.applyShade(loadedShade);
            }
        } else if (targetObj != null) {
            targetObj.applyShade2(loadedShade, shade.endTime, shade.shadowed);
        }
        // A missing target is skipped here as it is above.
        if (targetObj != null) {
            // Visibility, exported, transparent and dynamic flags are set whether or not a bundle
            // was parsed.
            targetObj.setPickable(shade.visible, shade.endTime, shade.exported);
            targetObj.setSelectable2(shade.transparent, shade.endTime, shade.dynamic);
        }
    }

    /**
     * The same secondary JSON is parsed twice, once as a DoorLayout and once as a PoiContainer;
     * nothing happens when secondary is null.
     */
    private void applyJsonFields(final Furniture2 f, final Model3D<String> model) {
        if (model.secondary != null) {
            // getJson builds its Json lazily with the custom serializers that these types need.
            f.setSlotSet(getJson().fromJson(DoorLayout.class, model.secondary));
            f.setTypes(model.keywords);
            f.setAnchorNames(model.aliases);
            f.config = getJson().fromJson(PoiContainer.class, model.secondary);
            // This runs after the slot set, types and anchor names are set, so it sees the updated
            // fields.
            f.conjugateTransforms();
        }
    }

    /**
     * Create a base for a 3D object from its model.
     *
     * @param model a JSON description of the object that will be attached.
     * @return the object that was created.
     */
    @Override
    public final Furniture2 createObject(final Model3D<String> model) {
        // All paths to the model simply use "/".
        final String modelName = model.name.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        // A null mesh from an unknown extension is passed on into Furniture2.
        ModelWrapper modelProfile = loadModelFile(modelName, model);
        final Furniture2 f = new Furniture2(
                modelProfile,
                model.startTime, model.label, modelName);
        f.setOrigin(model.position.cpy().cpy());
        // The target is copied from the model size.
        f.setTarget(model.size.cpy());
        f.setLocalOffset(model.rotation);
        f.pending = model.reversed;
        f.checked = model.selected;
        f.dimensionUnit = model.dimensionUnit;
        f.setMarkerAndAxes(
                model.markerCenter, model.axisX,
                model.axisY, model.axisZ, model.anchor
        );
        // An object is modular only when scale is non-null and Geometry.isEmpty says it is not
        // empty.
        f.setModular(model.scale != null && !Geometry.isEmpty(model.scale));
        f.setPhysicMode(model.physicType);
        applyJsonFields(f, model);
        // Stackable models (rooms, per applyModelProperties) are not centered; the others are
        // centered on their position for the given orientation.
        if (!model.stackable) {
            f.centerInstanceToPos(model.orientation);
        }

        addPoisAndAnchors(f);
        // applyModelProperties registers the object with the engine and applies its pose, so the
        // steps above run before the object is announced.
        applyModelProperties(f, model);
        return f;
    }

    private static ModelWrapper loadModelFile(final String modelName,
            final Model3D<String> model) {
        ModelWrapper modelProfile = null;
        // The extension keeps its dot, so "chair/a.obj" gives ".obj"; a name with no "." makes
        // lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException.
        final String ext = modelName.substring(modelName.lastIndexOf("."));
        final AssetCache cache = AssetManagerDisposer.secondaryAssets;
        switch (ext) {
            // The source is the primary JSON, with an empty texture template.
            case ".g3dj":
                final BaseTextureData<Session2> template = new BaseTextureData<>("");
                modelProfile = (ModelWrapper) cache.create(
                        Session2.class, modelName,
                        model.primary, new WrappedAssetsTextureProvider(
                                cache
                        ), template
                );
                break;
            // The source is the primary JSON, with the model material passed as texture data.
            case ".obj":
                modelProfile = (ModelWrapper) cache.create(
                        Session2.class, modelName,
                        model.primary, new WrappedAssetsTextureProvider(
                                cache
                        ), model.material
                );
                break;
            // Both extensions read from the name held in the CubemapData material; a material of
            // another type makes the cast throw ClassCastException.
            case ".3dx":
            case ".bm3":
                modelProfile = (ModelWrapper) cache.create(
                        Session2.class, modelName,
                        ((CubemapData) model.material).name, new WrappedAssetsTextureProvider(
                                cache
                        ), model.material
                );
                break;
            // The source is the byte data held by the material, which must be a ByteTextureData.
            case ".i3db":
                final ByteTextureData textureData = (ByteTextureData) model.material;
                // The data is reset before it is handed to the cache as the source.
                textureData.data.reset();
                modelProfile = (ModelWrapper) cache.create(
                        Session2.class, modelName,
                        textureData.data, new WrappedAssetsTextureProvider(
                                cache
                        ), model.material
                );
                break;
            // Any other extension leaves modelProfile null, and null is returned.
            default:
                break;
        }
        return modelProfile;
    }
}
