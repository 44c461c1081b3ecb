/*
 * Gathers what is needed to draw one cupboard's door and rail profiles. The metal code in the door
 * profile's file name picks the names of the four companion profiles (bottom rail, top rail,
 * traverse, horizontal). The code then loads those four and the door profile as assets, reads a
 * door-layout JSON file, derives the outlines and builds four materials. All the work happens in
 * the constructor, which either finishes with the profiles, outlines, anchors and materials set,
 * or disposes the textures it created and rethrows. A static table of per-profile offsets, keyed
 * by lower-case base name, feeds the outline translations and the public lookups.
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.cupboard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.FloatAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.talrerel.common.core.asset.profile.ProfileAsset;
import com.talrerel.common.core.geometry.plane.transform.Translation;
import com.talrerel.cache.outline.Outline;
import com.talrerel.symmetry.json.DoorLayout;
import com.talrerel.core.graphics.math.vector.vec2.Vector22;
import com.talrerel.osmose.visualization.gdxengine.attributes.ShininessTextureAttribute;
import com.talrerel.osmose.visualization.gdxengine.command2.ModelLoader;
import com.talrerel.osmose.visualization.gdxengine.input2.AssetManagerDisposer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

public final class RailProfile implements Disposable {
    public ProfileAsset bottomRail;
    public ProfileAsset topRail;
    public ProfileAsset doorProfile;
    public ProfileAsset traverse;
    public ProfileAsset horizontalProfile;
    /**
     * Width, height, depth, door count and overlap are stored exactly as passed, with no range
     * check.
     */
    public float width;
    public float height;
    public float depth;
    public int doorCount;
    public float doorOverlap;
    public float marginX;
    public float marginY;
    /**
     * firstId is the id passed in and nextId starts one above it, so firstId 100 gives nextId 101;
     * the constructor does nothing else with them.
     */
    public long firstId;
    public long nextId;
    /**
     * Parsed from anchorFile as JSON in the constructor.
     */
    public DoorLayout anchors;
    public Outline bottomRailOutline;
    public Outline topRailOutline;
    public Outline doorOutline;
    public Outline traverseOutline;
    public Outline horizontalOutline;
    /**
     * Set from the metal code in the door profile name; it also chooses the rails colour at the
     * end of the constructor.
     */
    public Metal metal;
    /**
     * One shared MaterialSet whose niche, floor, profile and rails slots are each filled by the
     * constructor.
     */
    public MaterialSet materials = new MaterialSet();
    /**
     * Starts at zero and is not changed by the constructor.
     */
    public Vector3 origin = new Vector3();
    /**
     * Built when the class loads; static, so every instance, profileFor and offsetFor read the
     * same table.
     */
    private static Map<String, Vector22> profileOffsets = createOffsets();
    /**
     * Fixed by the metal code. findPath matches these names against railFiles ignoring case, and
     * the lower-cased traverse and horizontal names must also be keys of profileOffsets because
     * offsetFor looks them up.
     */
    public String bottomRailName;
    public String topRailName;
    public String profileName;
    public String traverseName;
    public String horizontalName;
    /**
     * Every texture the constructor creates, recorded so they can be freed together on failure or
     * on dispose.
     */
    private final Array<Texture> textures = new Array<>();

    /**
     * profileFile is the door profile, railFiles the candidates searched by base name for the four
     * companion profiles, and anchorFile the door-layout JSON. The steps run in this order: metal
     * check, niche and floor textures, path resolution, asset loading, outlines, ids, then the
     * profile and rails materials. The door file's base name needs at least nine characters, and
     * railFiles must hold each companion name.
     */
    public RailProfile(float width, float height, float depth, int doorCount, float doorOverlap, long firstId,
                       File profileFile, Array<File> railFiles, File anchorFile) {
        // The base name is kept without its extension, so a door file whose base name is
        // P_OPM_Alu_eden yields P_OPM_Alu_eden, which is also the key later used for its offset.
        this.profileName = stripExtension(profileFile.getName());
        String name = this.profileName;
        // Characters 6 to 8 of the profile name (after "P_OPM_") give the metal
        String metalCode = name.substring(6, 9);
        // The comparison ignores case, so "Aci", "ACI" and "aci" all take this branch;
        // "P_OPM_Aci_p2000" gives "Aci".
        if (metalCode.equalsIgnoreCase("aci")) {
            this.profileName = name;
            bottomRailName = "P_OPM_Aci_railbas_V02";
            topRailName = "P_OPM_Aci_railhaut";
            traverseName = "P_OPM_Aci_traverse10mm_V01";
            horizontalName = "P_OPM_Aci_H_PVC";
            this.metal = Metal.ACIER;
        } else {
            // Any other code stops construction here, before any texture exists, so nothing needs
            // freeing.
            if (!metalCode.equalsIgnoreCase("alu")) {
                throw new ProfileException("Profile name does not match the expected pattern : no ACI or ALU in name");
            }
            this.profileName = name;
            bottomRailName = "P_OPM_Alu_railbas_v01l1530";
            topRailName = "P_OPM_Alu_railhaut";
            traverseName = "P_OPM_Alu_traverse10mm_V01";
            horizontalName = "P_OPM_Alu_H_V01";
            this.metal = Metal.ALU;
        }

        // Every later step can throw at runtime: texture loading, a missing companion file, asset
        // loading, JSON parsing or an offset key absent from the table. The catch at the end frees
        // the textures made so far.
        try {
        MaterialSet nicheMaterials = materials;
        nicheMaterials.niche = new Material("Material_Niche");
        nicheMaterials.niche.set(ColorAttribute.createDiffuse(1.0F, 1.0F, 1.0F, 1.0F));
        nicheMaterials.niche.set(ColorAttribute.createAmbient(1.0F, 1.0F, 1.0F, 1.0F));
        nicheMaterials.niche.set(new ColorAttribute(ColorAttribute.Emissive, 0.0F, 0.0F, 0.0F, 1.0F));
        nicheMaterials.niche.set(ColorAttribute.createSpecular(0.5F, 0.5F, 0.5F, 1.0F));
        nicheMaterials.niche.set(ColorAttribute.createReflection(0.5F, 0.5F, 0.5F, 1.0F));
        nicheMaterials.niche.set(FloatAttribute.createShininess(0.1F));
        // The true argument asks libGDX to build mipmaps, which the MipMapLinearLinear
        // minification filter set below relies on. Repeat wrapping tiles the image when texture
        // coordinates go beyond 0..1.
        TextureDescriptor<Texture> nicheDiffuse = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/diffuse.jpg"), true));
        nicheDiffuse.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        nicheDiffuse.magFilter = Texture.TextureFilter.Linear;
        nicheDiffuse.uWrap = Texture.TextureWrap.Repeat;
        nicheDiffuse.vWrap = Texture.TextureWrap.Repeat;
        // Recorded right after creation, so a failure on any later line still disposes it.
        textures.add(nicheDiffuse.texture);
        TextureDescriptor<Texture> nicheNormal = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/normal.jpg"), true));
        nicheNormal.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        nicheNormal.magFilter = Texture.TextureFilter.Linear;
        nicheNormal.uWrap = Texture.TextureWrap.Repeat;
        nicheNormal.vWrap = Texture.TextureWrap.Repeat;
        textures.add(nicheNormal.texture);
        TextureDescriptor<Texture> nicheReflection = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/mirror.jpg"), true));
        nicheReflection.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        nicheReflection.magFilter = Texture.TextureFilter.Linear;
        nicheReflection.uWrap = Texture.TextureWrap.Repeat;
        nicheReflection.vWrap = Texture.TextureWrap.Repeat;
        textures.add(nicheReflection.texture);
        TextureDescriptor<Texture> nicheSpecular = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/spec.jpg"), true));
        nicheSpecular.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        nicheSpecular.magFilter = Texture.TextureFilter.Linear;
        nicheSpecular.uWrap = Texture.TextureWrap.Repeat;
        nicheSpecular.vWrap = Texture.TextureWrap.Repeat;
        textures.add(nicheSpecular.texture);
        // All four images are attached through ShininessTextureAttribute; the reflection channel
        // uses the form without the two extra numbers.
        nicheMaterials.niche.set(new ShininessTextureAttribute(TextureAttribute.Diffuse, nicheDiffuse, 1.5F, 3.0F));
        nicheMaterials.niche.set(new ShininessTextureAttribute(TextureAttribute.Normal, nicheNormal, 1.5F, 3.0F));
        nicheMaterials.niche.set(new ShininessTextureAttribute(TextureAttribute.Reflection, nicheReflection));
        nicheMaterials.niche.set(new ShininessTextureAttribute(TextureAttribute.Specular, nicheSpecular, 1.5F, 3.0F));

        // Built the same way as the niche material, with other images and a diffuse colour
        // slightly below white.
        MaterialSet floorMaterials = materials;
        floorMaterials.floor = new Material("Material_Floor");
        floorMaterials.floor.set(ColorAttribute.createDiffuse(0.851939F, 0.851939F, 0.851939F, 1.0F));
        floorMaterials.floor.set(ColorAttribute.createAmbient(1.0F, 1.0F, 1.0F, 1.0F));
        floorMaterials.floor.set(new ColorAttribute(ColorAttribute.Emissive, 0.0F, 0.0F, 0.0F, 1.0F));
        floorMaterials.floor.set(ColorAttribute.createSpecular(0.5F, 0.5F, 0.5F, 1.0F));
        floorMaterials.floor.set(ColorAttribute.createReflection(0.5F, 0.5F, 0.5F, 1.0F));
        floorMaterials.floor.set(FloatAttribute.createShininess(0.1F));
        TextureDescriptor<Texture> floorDiffuse = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/carrelage_d.jpg"), true));
        floorDiffuse.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        floorDiffuse.magFilter = Texture.TextureFilter.Linear;
        floorDiffuse.uWrap = Texture.TextureWrap.Repeat;
        floorDiffuse.vWrap = Texture.TextureWrap.Repeat;
        textures.add(floorDiffuse.texture);
        TextureDescriptor<Texture> floorNormal = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/carrelage_n.jpg"), true));
        floorNormal.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        floorNormal.magFilter = Texture.TextureFilter.Linear;
        floorNormal.uWrap = Texture.TextureWrap.Repeat;
        floorNormal.vWrap = Texture.TextureWrap.Repeat;
        textures.add(floorNormal.texture);
        TextureDescriptor<Texture> floorReflection = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/bureau01_blur.jpg"), true));
        floorReflection.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        floorReflection.magFilter = Texture.TextureFilter.Linear;
        floorReflection.uWrap = Texture.TextureWrap.Repeat;
        floorReflection.vWrap = Texture.TextureWrap.Repeat;
        textures.add(floorReflection.texture);
        TextureDescriptor<Texture> floorSpecular = new TextureDescriptor<>(
                new Texture(Gdx.files.internal("3d/profiles/materials/miroir_dirt_03.jpg"), true));
        floorSpecular.minFilter = Texture.TextureFilter.MipMapLinearLinear;
        floorSpecular.magFilter = Texture.TextureFilter.Linear;
        floorSpecular.uWrap = Texture.TextureWrap.Repeat;
        floorSpecular.vWrap = Texture.TextureWrap.Repeat;
        textures.add(floorSpecular.texture);
        floorMaterials.floor.set(new ShininessTextureAttribute(TextureAttribute.Diffuse, floorDiffuse, 3.0F, 3.0F));
        floorMaterials.floor.set(new ShininessTextureAttribute(TextureAttribute.Normal, floorNormal, 3.0F, 3.0F));
        floorMaterials.floor.set(new ShininessTextureAttribute(TextureAttribute.Reflection, floorReflection));
        floorMaterials.floor.set(new ShininessTextureAttribute(TextureAttribute.Specular, floorSpecular, 1.3F, 2.9F));

        // The door profile uses the absolute path of the file it was given, while each companion
        // uses the path string held by its matching File in railFiles.
        String profilePath = profileFile.getAbsolutePath();
        String bottomRailPath = findPath(bottomRailName, railFiles);
        String topRailPath = findPath(topRailName, railFiles);
        String traversePath = findPath(traverseName, railFiles);
        String horizontalPath = findPath(horizontalName, railFiles);
        String anchorPath = anchorFile.getAbsolutePath();
        // findPath returns null when no file in railFiles has the expected base name; each
        // companion is checked on its own and fails with a ProfileException.
        if (bottomRailPath == null) {
            throw new ProfileException("Bottom rail profile name is not correspondig to the expected pattern");
        }
        if (topRailPath == null) {
            throw new ProfileException("Top rail profile name is not correspondig to the expected pattern");
        }
        if (traversePath == null) {
            throw new ProfileException("Horizontal door rail profile name is not correspondig to the expected pattern");
        }
        if (horizontalPath == null) {
            throw new ProfileException("Traverse door rail profile name is not correspondig to the expected pattern");
        }
        // Asset paths always use forward slashes
        String profileAssetPath = profilePath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        String bottomRailAssetPath = bottomRailPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        String topRailAssetPath = topRailPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        String traverseAssetPath = traversePath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        String horizontalAssetPath = horizontalPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        String anchorAssetPath = anchorPath.replaceAll(Matcher.quoteReplacement(File.separator), "/");
        if (anchorAssetPath == null || anchorAssetPath.isEmpty()) {
            throw new ProfileException("Cupboard anchor file empty or null");
        }
        // Rebuilds the table if it has been emptied or set to null, so the offsetFor calls below
        // find it filled.
        Map<String, Vector22> offsets = profileOffsets;
        if (offsets == null || offsets.isEmpty()) {
            profileOffsets = createOffsets();
        }
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.doorCount = doorCount;
        this.doorOverlap = doorOverlap;
        // Queues the five profiles under their slash-separated paths; get below uses the same
        // strings, so queue and fetch keys must match exactly.
        AssetManagerDisposer.primaryAssets.load(bottomRailAssetPath, ProfileAsset.class);
        AssetManagerDisposer.primaryAssets.load(topRailAssetPath, ProfileAsset.class);
        AssetManagerDisposer.primaryAssets.load(profileAssetPath, ProfileAsset.class);
        AssetManagerDisposer.primaryAssets.load(traverseAssetPath, ProfileAsset.class);
        AssetManagerDisposer.primaryAssets.load(horizontalAssetPath, ProfileAsset.class);
        // finishLoading blocks until every queued asset is loaded; the fetches below rely on it, because
        // fetching a path that is only queued would not return a loaded ProfileAsset.
        AssetManagerDisposer.primaryAssets.finishLoading();
        bottomRail = (ProfileAsset) AssetManagerDisposer.primaryAssets.get(bottomRailAssetPath);
        topRail = (ProfileAsset) AssetManagerDisposer.primaryAssets.get(topRailAssetPath);
        doorProfile = (ProfileAsset) AssetManagerDisposer.primaryAssets.get(profileAssetPath);
        traverse = (ProfileAsset) AssetManagerDisposer.primaryAssets.get(traverseAssetPath);
        horizontalProfile = (ProfileAsset) AssetManagerDisposer.primaryAssets.get(horizontalAssetPath);
        // The anchor file is read straight from the file system by absolute path, not through the
        // asset manager, and parsed into a DoorLayout by the Json instance ModelLoader builds.
        anchors = ModelLoader.createJson().fromJson(DoorLayout.class, Gdx.files.absolute(anchorAssetPath));
        // The two rails use their own outline builders with no offset, while the door, traverse
        // and horizontal outlines are shifted by offsetFor.
        bottomRailOutline = ProfileAsset.bottomRailOutline(bottomRail.data);
        topRailOutline = ProfileAsset.topRailOutline(topRail.data);
        // Example: door base name P_OPM_Alu_eden has stored offset (3, -9), so its outline is
        // translated by (-3, 9).
        doorOutline = ProfileAsset.outline(doorProfile.data, offsetFor(this.profileName));
        traverseOutline = ProfileAsset.outline(traverse.data, offsetFor(traverseName));
        horizontalOutline = ProfileAsset.outline(horizontalProfile.data, offsetFor(horizontalName));
        this.firstId = firstId;
        this.nextId = firstId + 1L;

        // Grey with stronger reflection and shininess than the niche and floor, and no textures;
        // named after the loaded door profile.
        MaterialSet profileMaterials = materials;
        String profileMaterialName = doorProfile.name;
        profileMaterials.profile = new Material(profileMaterialName);
        profileMaterials.profile.set(ColorAttribute.createDiffuse(0.4F, 0.4F, 0.4F, 1.0F));
        profileMaterials.profile.set(ColorAttribute.createAmbient(1.0F, 1.0F, 1.0F, 1.0F));
        profileMaterials.profile.set(new ColorAttribute(ColorAttribute.Emissive, 0.0F, 0.0F, 0.0F, 1.0F));
        profileMaterials.profile.set(ColorAttribute.createSpecular(0.5F, 0.5F, 0.5F, 1.0F));
        profileMaterials.profile.set(ColorAttribute.createReflection(0.8F, 0.8F, 0.8F, 1.0F));
        profileMaterials.profile.set(FloatAttribute.createShininess(0.8F));

        // Also named after the door profile, but coloured by metal: the two branches differ only
        // in diffuse colour.
        MaterialSet railMaterials = materials;
        Metal railMetal = this.metal;
        String railMaterialName = doorProfile.name;
        railMaterials.rails = new Material(railMaterialName);
        switch (railMetal) {
            case ACIER:
                railMaterials.rails.set(ColorAttribute.createDiffuse(0.12F, 0.12F, 0.12F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createAmbient(1.0F, 1.0F, 1.0F, 1.0F));
                railMaterials.rails.set(new ColorAttribute(ColorAttribute.Emissive, 0.0F, 0.0F, 0.0F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createSpecular(0.5F, 0.5F, 0.5F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createReflection(0.0F, 0.0F, 0.0F, 1.0F));
                railMaterials.rails.set(FloatAttribute.createShininess(0.1F));
                // This return ends the constructor normally from inside the try; it is the last
                // step for this metal, as is the one below for the other.
                return;
            case ALU:
                railMaterials.rails.set(ColorAttribute.createDiffuse(0.534551F, 0.519526F, 0.523228F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createAmbient(1.0F, 1.0F, 1.0F, 1.0F));
                railMaterials.rails.set(new ColorAttribute(ColorAttribute.Emissive, 0.0F, 0.0F, 0.0F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createSpecular(0.5F, 0.5F, 0.5F, 1.0F));
                railMaterials.rails.set(ColorAttribute.createReflection(0.0F, 0.0F, 0.0F, 1.0F));
                railMaterials.rails.set(FloatAttribute.createShininess(0.1F));
                return;
            default:
                throw new ProfileException("Rails material not able to be created : wrong name");
        }
        } catch (RuntimeException e) {
            disposeTextures();
            throw e;
        }
    }

    /**
     * Frees each texture, then empties the list, so a second call finds nothing left to free.
     */
    private void disposeTextures() {
        for (Texture texture : textures) {
            texture.dispose();
        }
        textures.clear();
    }

    /**
     * Cuts at the last dot only when that dot is not the first character: "a.b.c" gives "a.b",
     * ".cfg" stays ".cfg", and a name with no dot is returned unchanged.
     */
    private static String stripExtension(String fileName) {
        int lastIndexOf = fileName.lastIndexOf(".");
        if (lastIndexOf > 0) {
            return fileName.substring(0, lastIndexOf);
        }
        return fileName;
    }

    // Offsets of each known profile, keyed by lower-case profile name
    private static Map<String, Vector22> createOffsets() {
        HashMap<String, Vector22> map = new HashMap<>();
        map.put("p_opm_aci_p7000_v01", new Vector22(Float.valueOf(0.0F), Float.valueOf(-13.0F)));
        map.put("p_opm_aci_p2000", new Vector22(Float.valueOf(0.0F), Float.valueOf(-10.0F)));
        map.put("p_opm_aci_p8000", new Vector22(Float.valueOf(-5.0F), Float.valueOf(-9.0F)));
        map.put("p_opm_aci_railbas_v02", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_aci_railhaut", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_aci_traverse10mm_v01", new Vector22(Float.valueOf(0.0F), Float.valueOf(-5.0F)));
        map.put("p_opm_aci_h_pvc", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_alu_h_v01", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_alu_bahia", new Vector22(Float.valueOf(1.0F), Float.valueOf(-5.0F)));
        map.put("p_opm_alu_eden", new Vector22(Float.valueOf(3.0F), Float.valueOf(-9.0F)));
        map.put("p_opm_alu_montant_shaker", new Vector22(Float.valueOf(-1.0F), Float.valueOf(13.0F)));
        map.put("p_opm_alu_profil_fin", new Vector22(Float.valueOf(-8.0F), Float.valueOf(-12.0F)));
        map.put("p_opm_alu_railbas_v01l1530", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_alu_railhaut", new Vector22(Float.valueOf(0.0F), Float.valueOf(0.0F)));
        map.put("p_opm_alu_rio_v01", new Vector22(Float.valueOf(1.0F), Float.valueOf(0.0F)));
        map.put("p_opm_alu_s13000_v01", new Vector22(Float.valueOf(-4.0F), Float.valueOf(3.0F)));
        map.put("p_opm_alu_s9000_v01", new Vector22(Float.valueOf(-5.0F), Float.valueOf(8.0F)));
        map.put("p_opm_alu_sileo", new Vector22(Float.valueOf(1.0F), Float.valueOf(-5.0F)));
        map.put("p_opm_alu_smart_v01", new Vector22(Float.valueOf(-4.0F), Float.valueOf(-1.0F)));
        map.put("p_opm_alu_traverse10mm_v01", new Vector22(Float.valueOf(0.0F), Float.valueOf(-6.0F)));
        return map;
    }

    /** The stored offset of the named profile, or null for a profile not listed in createOffsets. */
    public static Vector22 profileFor(String name) {
        // The stripped name is lower-cased, so lookups ignore the file name's case:
        // "P_OPM_Aci_P2000.x" finds (0, -10).
        return profileOffsets.get(stripExtension(name).toLowerCase());
    }

    /**
     * Returns a translation by the negated stored offset: "P_OPM_Aci_p8000" with offset (-5, -9)
     * gives (5, 9). Unlike profileFor, an unknown name does not yield null, because copy is then
     * called on the null from get and throws a NullPointerException.
     */
    public static Translation offsetFor(String name) {
        String baseName = stripExtension(name);
        return new Translation(profileOffsets.get(baseName.toLowerCase()).copy().scale(-1.0F));
    }

    /**
     * Returns the first file whose base name equals name ignoring case, as that File's own path
     * string. Returns null when nothing matches or the array is empty.
     */
    private static String findPath(String name, Array<File> files) {
        for (File file : files) {
            if (name.equalsIgnoreCase(stripExtension(file.getName()))) {
                return file.toString();
            }
        }
        return null;
    }

    /**
     * Frees this instance's textures first, then disposes the five profile assets the constructor
     * fetched, in the order below.
     */
    @Override
    public final void dispose() {
        disposeTextures();
        traverse.dispose();
        doorProfile.dispose();
        horizontalProfile.dispose();
        topRail.dispose();
        bottomRail.dispose();
    }

    /**
     * Unchecked, so callers need not declare it; thrown for an unknown metal code or a missing
     * companion file.
     */
    public static final class ProfileException extends GdxRuntimeException {
        public ProfileException(String message) {
            super(message);
        }
    }

    /**
     * The two metal codes accepted from the door profile name; each one fixes the companion
     * profile names and the rails colour.
     */
    public enum Metal {
        ACIER,
        ALU
    }
}
