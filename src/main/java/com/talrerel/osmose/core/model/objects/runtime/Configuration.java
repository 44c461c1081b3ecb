/*
 * Holds one furniture configuration: a furniture, its structure, and the accessory and shade parts
 * placed on targets of the structure or of other accessories. Accessories are kept in three
 * indexes (by part instance, by instance id and by parent instance id) and shades in two, and the
 * private add and remove methods update all of them together with currentOptionables; shade
 * changes are also reported to the price manager. The store methods replace what already occupies
 * a location, and cleanAnchorConfiguration removes an accessory with everything attached to it.
 * rawLocationToPartInstance and partInstanceToRawLocation convert between pipe-separated location
 * strings and PartInstance values by walking the parent chain of accessories. copy and copyIn
 * duplicate the parts into another configuration, and equals, hashCode and compareTo define
 * identity and ordering.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.geometry.Quaternion2;
import com.talrerel.osmose.core.geometry.Transform;
import com.talrerel.osmose.core.geometry.Vector32;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.interfaces.Modelable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType;
import com.talrerel.osmose.core.model.interfaces.Optionable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.price.ConfigurationPrices;
import com.talrerel.osmose.core.model.objects.runtime.price.EcolixOptionnableManager;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation;
import com.talrerel.osmose.core.model.objects.server.BaseTarget;
import com.talrerel.osmose.core.model.objects.server.BaseTargetOverride;
import com.talrerel.osmose.core.model.objects.server.Document;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.PredefinedProject;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Structure;
import com.talrerel.osmose.core.model.objects.server.Theme;
import com.talrerel.osmose.core.model.objects.server.Zone;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A configuration is composed of:
 * <ul>
 * <li>a furniture and its structure
 * <li>accessories placed on the structure or on other accessories
 * <li>shades placed on the zones of the structure or of the accessories
 * </ul>
 */
@SuppressWarnings("RedundantIfStatement")
public class Configuration implements Serializable, Comparable<Configuration> {
    /**
     * Stays -1 until set; clearConfig resets it to -1, and compareTo uses it to break ties between
     * equal creation dates.
     */
    private long id = -1;

    /**
     * Instance id, -1 by default.
     */
    private long instanceId = -1;
    /**
     * The same final Transform instance is kept for the life of the configuration;
     * setTransformations passes the new value to its set method instead of replacing the field, so
     * a reference obtained from transformations() stays the one in use.
     */
    private final Transform furnitureTransformations = new Transform(new Vector32(), new Quaternion2());
    /**
     * Defaults to the construction time; compareTo ranks configurations by this value first.
     */
    private Date creation_date = new java.util.Date();
    private Furniture furniture;
    private Structure structure;
    /**
     * Absent by default; parametricInformation() calls get on this Optional, which throws when it
     * is absent, so callers check hasParametricInformation first.
     */
    private Optional<ParametricInformation> parametricInformation = Optional.absent();

    // Accessories and shades are indexed by part instance, by instance id and by parent instance id
    private final Map<PartInstance, Accessory> accessories = new ConcurrentHashMap<>();
    /**
     * Keyed by relationship().id(), the instance id of each accessory; accessoryForInstanceId and
     * cleanAnchorConfiguration look accessories up here.
     */
    private final Map<Long, Accessory> accessoriesByInstanceId = new ConcurrentHashMap<>();
    /**
     * Keyed by the parent instance id, where -1 stands for the structure; each value is a plain
     * ArrayList, and removeAccessory drops a key once its list becomes empty.
     */
    private final Map<Long, List<Accessory>> accessoriesByParentInstanceId = new ConcurrentHashMap<>();
    private final Map<PartInstance, Shade> shades = new ConcurrentHashMap<>();
    /**
     * Same layout as accessoriesByParentInstanceId, with -1 for shades placed on the structure;
     * removeShade drops a key when its list becomes empty.
     */
    private final Map<Long, List<Shade>> shadesByParentInstanceId = new ConcurrentHashMap<>();
    private PredefinedProject predefinedProject;

    /**
     * Instance states, by instance id.
     */
    private final Map<Long, InstanceState> instanceStates = new ConcurrentHashMap<>();

    /**
     * These helpers are final and receive this configuration at creation; clearAll resets the
     * theme instances instead of replacing them, and copyIn copies their state into the target's
     * own instances.
     */
    private final ThemeInstance themeInstance = new ThemeInstance(this);
    private final AssemblyThemeInstance assemblyThemeInstance = new AssemblyThemeInstance(this);
    private final ConfigurationPrices priceManager = new ConfigurationPrices(this);
    private final EcolixOptionnableManager ecolixOptionnableManager = new EcolixOptionnableManager();
    /**
     * Holds the current furniture, each stored accessory and each stored shade; setFurniture, the
     * add and remove methods and the clear methods keep it in step with the part maps.
     */
    private final Set<Optionable> currentOptionables = Sets.newHashSet();

    /**
     * Leaves id at -1 and the creation date at construction time; copy starts from this
     * constructor.
     */
    public Configuration() {
    }

    public Configuration(final long id, final Date creationDate) {
        this.id = id;
        creation_date = creationDate;
    }

    /**
     * Unlinks and drops the furniture and structure, resets both theme instances, empties the
     * ecolix manager and the optionable set, then calls clearConfig for the ids, parts and
     * instance states. The predefined project, transformations and creation date are left
     * untouched.
     */
    public void clearAll() {

        if (furniture != null) {
            furniture.linkTo(null);
        }
        furniture = null;

        if (structure != null) {
            structure.linkTo(null);
        }
        structure = null;
        parametricInformation = Optional.absent();

        themeInstance.reset(true);
        assemblyThemeInstance.reset(true);
        ecolixOptionnableManager.clear();
        currentOptionables.clear();

        clearConfig();
    }

    /**
     * Keeps the furniture, structure and themes but resets both ids to -1 and drops every
     * accessory, shade and instance state.
     */
    public void clearConfig() {
        id = -1;

        this.instanceId = -1;
        clearAccessories();
        clearShades();
        instanceStates.clear();
    }

    public boolean isRoom() {
        return structure != null && structure.isRoom();
    }

    public boolean isParametric() {
        return structure != null && structure.isParametric();
    }

    public boolean hasFurniture() {
        return furniture != null;
    }

    public boolean hasParametricInformation() {
        return parametricInformation.isPresent();
    }

    public boolean canBeDisplayed() {
        return hasFurniture() && furniture.isDisplayable();
    }

    /**
     * Needs a furniture: its accessory and shade configs are read before any other check. A
     * furniture with multiple accessories is configurable at once; otherwise the structure and
     * then each accessory is checked for overridable targets. Accessory targets count only when
     * the accessory config is configurable; shade targets count only when the shade config is
     * configurable and, if configurationNeedsPOICButton is set, the holder has an anchor model.
     */
    public final boolean isConfigurable() {

        // multiple accessories => always configurable
        if (furniture.accessoryConfig().equals(AccessoryConfig.MULTIPLE_ACCESSORIES)) {
            return true;
        }

        boolean isAccessor =
                furniture.accessoryConfig().isConfigurable;
        boolean isShaded = furniture.shadeConfig().isConfigurable;

        // Example: accessory config not configurable, shade config configurable, structure with
        // shade targets, configurationNeedsPOICButton true and no anchor document on the
        // structure: nothing returns here, and the accessory loop below decides.
        if (structure != null) {
            if (isAccessor && !structure.overridableTargets(ModifiableType.ACCESSORIES).isEmpty()) {
                return true;
            } else if (isShaded && !structure.overridableTargets(ModifiableType.SHADES).isEmpty()) {
                if (!ModelConfiguration.configurationNeedsPOICButton) {
                    return true;
                } else if (hasAnchor(structure)) {
                    return true;
                }
            }
        }

        for (Accessory accessory : accessories.values()) {
            if (isAccessor && !accessory.overridableTargets(ModifiableType.ACCESSORIES).isEmpty()) {
                return true;
            } else if (isShaded && !accessory.overridableTargets(ModifiableType.SHADES).isEmpty()) {
                if (ModelConfiguration.configurationNeedsPOICButton) {
                    if (hasAnchor(accessory)) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any model document of the holder has the file type "anchor"; a holder with no
     * models gives false.
     */
    private boolean hasAnchor(final Modelable modelable) {
        for (final Document document : modelable.models()) {
            if (document.fileType().equals("anchor")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the given configuration, then copies this configuration into it.
     */
    public void copyIn(final Configuration configuration) {

        // Clearing first unlinks the target's previous furniture and structure and empties its
        // parts, so nothing of its old state survives the copy.
        configuration.clearAll();
        configuration.setInstanceId(instanceId);
        configuration.setId(id);
        configuration.creation_date = creation_date;
        configuration.setTransformations(furnitureTransformations);
        // Furniture, structure, accessories and shades are given as copies, and the setters and
        // add methods link those copies to the target configuration.
        configuration.setFurniture(furniture == null ? null : furniture.copy());
        configuration.setStructure(structure == null ? null : structure.copy());
        // The same Optional reference is assigned, not a new one.
        configuration.parametricInformation = parametricInformation;

        configuration.clearAccessories();
        for (Map.Entry<PartInstance, Accessory> entry : accessories.entrySet()) {
            configuration.addAccessory(entry.getValue().copy());
        }

        configuration.clearShades();
        if (!shades.isEmpty()) {
            for (Map.Entry<PartInstance, Shade> entry : shades.entrySet()) {
                configuration.addShade(entry.getValue().copy());
            }
        }

        // The target configuration is passed so the copied theme state belongs to it.
        themeInstance.copyIn(configuration.themeInstance, configuration);
        assemblyThemeInstance.copyIn(configuration.assemblyThemeInstance, configuration);

        // putAll copies map entries, so both configurations then hold the same InstanceState
        // objects; changing a state through one is seen by the other.
        configuration.instanceStates.putAll(instanceStates);
    }

    /**
     * Creates an empty configuration and copies this one into it with {@link #copyIn(Configuration)}.
     *
     * @return A duplicated configuration.
     */
    public final Configuration copy() {
        Configuration configuration = new Configuration();
        copyIn(configuration);
        return configuration;
    }

    public final long instanceId() {
        return instanceId;
    }

    public final void setInstanceId(long value) {
        instanceId = value;
    }

    /**
     * May be null; isRoom, isParametric and isConfigurable check for that.
     */
    public Structure structure() {
        return structure;
    }

    /**
     * Unlinks the previous structure, if any, and links the new one to this configuration.
     */
    public void setStructure(Structure value) {
        // The old structure is unlinked before being replaced, so it no longer refers to this
        // configuration; setting the same structure again unlinks and then relinks it.
        if (this.structure != null) {
            structure.linkTo(null);
        }
        structure = value;
        if (structure != null) {
            structure.linkTo(this);
        }
    }

    public PredefinedProject predefinedProject() {
        return predefinedProject;
    }

    public void setPredefinedProject(final PredefinedProject value) {
        predefinedProject = value;
    }

    public final boolean hasLoadedPredefinedProject() {
        return predefinedProject != null && predefinedProject.isProjectLoaded();
    }

    public Furniture furniture() {
        return furniture;
    }

    /**
     * Besides linking, moves the furniture in currentOptionables so the set holds only the
     * furniture now in use.
     */
    public void setFurniture(Furniture value) {
        if (furniture != null) {
            furniture.linkTo(null);
            currentOptionables.remove(furniture);
        }
        furniture = value;
        if (furniture != null) {
            furniture.linkTo(this);
            currentOptionables.add(furniture);
        }
    }

    /**
     * Throws when no parametric information is present; see hasParametricInformation.
     */
    public ParametricInformation parametricInformation() {
        return parametricInformation.get();
    }

    public void setParametricInformation(Optional<ParametricInformation> value) {
        parametricInformation = value;
    }

    public boolean displayPrice() {
        return displayPrice(false);
    }

    /**
     * @param isProdConfig true to use the furniture's own display flag instead of the total price
     * @return Tells if we should display the price
     */
    public boolean displayPrice(final boolean isProdConfig) {
        if (isProdConfig) {
            return hasFurniture() && furniture().displayPrice();
        }

        return prices().total().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * Accessory part prices are ignored when the assembly theme carries a price; shade part prices
     * when the theme carries a price or an ecolix price is linked to the current theme; every
     * other model type keeps its part prices.
     */
    public boolean ignorePartPrices(final ModelType modelType) {
        switch (modelType) {
            case accessory:
                return assemblyThemeInstance.hasThemeWithPrice();
            case shade:
                if (themeInstance.hasThemeWithPrice()) {
                    return true;
                }
                return hasEcolixPrice();
            default:
                return false;
        }
    }

    /**
     * Needs a current theme; the ecolix manager is asked for a price linked to that theme.
     */
    public boolean hasEcolixPrice() {
        return themeInstance.theme().isPresent()
                && ecolixOptionnableManager.linkedPrice(themeInstance.theme().get()).isPresent();
    }

    /**
     * Gives an empty string when there is no furniture.
     */
    public final String reference() {
        return hasFurniture() ? furniture.reference() : "";
    }

    public final ThemeInstance themeInstance() {
        return themeInstance;
    }

    public final AssemblyThemeInstance assemblyThemeInstance() {
        return assemblyThemeInstance;
    }

    public final ConfigurationPrices prices() {
        return priceManager;
    }

    public final EcolixOptionnableManager ecolix() {
        return ecolixOptionnableManager;
    }

    public final Set<Optionable> currentOptionables() {
        return currentOptionables;
    }

    /**
     * Never returns null: a missing state is created and stored on first request, so even a lookup
     * adds an entry to instanceStates.
     */
    public final InstanceState instanceState(final long id) {
        InstanceState state = instanceStates.get(id);
        if (state == null) {
            state = new InstanceState();
            instanceStates.put(id, state);
        }
        return state;
    }

    public long getId() {
        return id;
    }

    public void setId(long value) {
        id = value;
    }

    public Date getCreationDate() {
        return creation_date;
    }

    public void setCreationDate(Date value) {
        creation_date = value;
    }

    /**
     * Transformations
     */
    public Transform transformations() {
        return furnitureTransformations;
    }

    /**
     * Safe setter.
     * <p>
     * Copies the given transformations into the local instance.
     */
    public void setTransformations(final Transform value) {
        furnitureTransformations.set(value);
    }

    /**
     * Gets the name or the guidance of a target, overridden by the furniture or by the accessory when they
     * define an override for it.
     *
     * @param target     The target
     * @param accessory  The accessory whose override may be used, or null
     * @param targetName true for the guidance, false for the name
     * @return the overridden value, or the raw value of the target
     */
    public final String targetValue(BaseTarget target, Accessory accessory, final boolean targetName) {
        // Only the exact Zone class marks a shade target; any other target class is handled as an
        // accessory location.
        final boolean isShade = target.getClass() == Zone.class;

        // recovers default value of target
        final String rawTargetValue = targetName ? target.rawGuidance().orNull() : target.rawName();

        // gets furniture override
        String currentModelShadeOverride = null;
        // Needs a furniture. The furniture override is read first; the accessory override may then
        // replace it.
        BaseTargetOverride targetOverride = targetOverride(furniture, target, isShade);
        if (targetOverride != null) {
            currentModelShadeOverride = targetName ? targetOverride.guidance() : targetOverride.name();
        }

        // gets accessory override
        boolean loop = false;

        // The accessory is consulted when the furniture has no override, or when the furniture
        // does not force its own renaming for this kind of target. Example: furniture override
        // "A", accessory override "B" on a zone: with overrideZoneRenaming true the result is "A",
        // with it false the result is "B".
        if (accessory != null) {
            if (currentModelShadeOverride == null)
                loop = true;
            else if (isShade) {

                loop = !furniture.overrideZoneRenaming;

            } else {

                loop = !furniture.overrideLocationRenaming;
            }
        }

        String accessoryOverride = null;

        if (loop && accessory != null) {

            targetOverride = targetOverride(accessory, target, isShade);
            if (targetOverride != null) {

                accessoryOverride = targetName ? targetOverride.guidance() : targetOverride.name();
            }

            // A null accessory value never hides the furniture value.
            if (accessoryOverride != null) {
                currentModelShadeOverride = accessoryOverride;
            }
        }

        if (currentModelShadeOverride != null) {
            return currentModelShadeOverride;
        }

        return rawTargetValue;
    }

    /**
     * Looks up the override stored under the pair of modifiable type and target id; null when the
     * overrider defines none for that target.
     */
    private BaseTargetOverride targetOverride(TargetOverrider overrider, BaseTarget target, final boolean isShade) {
        final BaseTargetOverride targetOverride = overrider
                .targetOverrides()
                .get(new Pair2<>(
                        isShade ? ModifiableType.SHADES : ModifiableType.ACCESSORIES,
                        target.id()));
        return targetOverride;
    }

    /**
     * Finds the stored part for the same part instance and compares it with equals, so an equal
     * but distinct object also counts; part types other than accessory and shade always give
     * false.
     */
    public final boolean contains(final FurniturePart modifiable) {
        switch (modifiable.partType()) {
            case accessory:
                return modifiable.equals(accessories.get(modifiable.relationship()));
            case shade:
                return modifiable.equals(shades.get(modifiable.relationship()));
            default:
                return false;
        }
    }

    /**
     * -1 stands for the structure unless noStructure is set; any other id, or -1 with noStructure,
     * is looked up among accessories and gives null when absent. Example: (-1, false) gives the
     * structure, (7, false) the accessory with instance id 7 or null.
     */
    public Modifiable modifiableForInstanceId(long instanceId, boolean noStructure) {
        return (!noStructure && instanceId == -1) ? structure : accessoryForInstanceId(instanceId).orNull();
    }

    //
    // Multi instances logic
    //

    public Map<PartInstance, Accessory> accessories() {
        return accessories;
    }

    public Optional<Accessory> accessoryForInstanceId(long id) {
        return Optional.fromNullable(accessoriesByInstanceId.get(id));
    }

    /**
     * Returns a new list of the parent's child accessories whose first location target, read as an
     * anchor, is one of the given targets; a parent with no children gives an empty list.
     */
    public List<Accessory> accessoriesOnLocation(long parentInstanceId, List<PartInstance.PartTarget> targets) {
        final Collection<Accessory> instances =
                accessoriesByParentInstanceId.get(parentInstanceId);
        final List<Accessory> list = Lists.newArrayList();
        if (instances == null) return list;
        for (final Accessory accessory : instances) {
            if (targets.contains(accessory.relationship().location().firstTargetAsAnchor())) {
                list.add(accessory);
            }
        }
        return list;
    }

    /**
     * Returns the live index list, or an immutable empty list when the parent has none; callers
     * that remove accessories while iterating copy it first, as cleanAnchorConfiguration does.
     */
    public List<Accessory> accessoriesOnParent(long parentInstanceId) {
        final List<Accessory> instances = accessoriesByParentInstanceId.get(parentInstanceId);
        return instances == null ? Collections.<Accessory>emptyList() : instances;
    }

    /**
     * Returns the first child of the parent whose compatibility target id equals the anchor id, or
     * absent.
     */
    public final Optional<Accessory> accessoryOnParentAndLocation(long parentInstanceId, long anchorId) {
        for (final Accessory accessory : accessoriesOnParent(parentInstanceId)) {
            if (accessory.relationship().compatibility().targetId == anchorId) {
                return Optional.fromNullable(accessory);
            }
        }
        return Optional.absent();
    }

    /**
     * Removes the accessories displayed on the same location as the given one, with everything attached to
     * them, then adds the given accessory to the configuration.
     *
     * @return the removed parts
     */
    public List<FurniturePart> storeDisplayedAccessory(final Accessory instance) {

        // accessoriesOnLocation returns a fresh list, so removing subtrees inside this loop does
        // not disturb the iteration.
        List<FurniturePart> toClean = Lists.newArrayList();

        // Every accessory on the new instance's parent that sits on any of its targets is removed
        // with its shades and child accessories; the removed parts are collected for the caller
        // before the new accessory is added.
        for (final Accessory displayedInstance : accessoriesOnLocation(
                instance.relationship().location().parentId, instance.relationship().location().targets)) {

            cleanAnchorConfiguration(displayedInstance.relationship().id(), toClean);
        }
        addAccessory(instance);

        return toClean;
    }

    public Map<PartInstance, Shade> shades() {
        return shades;
    }

    /**
     * The live map of shade lists by parent instance id.
     */
    public Map<Long, List<Shade>> shadesByParentId() {
        return shadesByParentInstanceId;
    }

    public List<Shade> shadesOnParent(long parentInstanceId) {
        final List<Shade> instances = shadesByParentInstanceId.get(parentInstanceId);
        return instances == null ? Collections.<Shade>emptyList() : instances;
    }

    /**
     * Returns the first shade on the parent whose compatibility target id equals the zone id, or
     * absent.
     */
    public final Optional<Shade> shadeOnParentAndZone(long parentInstanceId, long zoneId) {
        for (final Shade shade : shadesOnParent(parentInstanceId)) {
            if (shade.relationship().compatibility().targetId == zoneId) {
                return Optional.fromNullable(shade);
            }
        }
        return Optional.absent();
    }

    /**
     * Replaces the shade stored for the same part instance, if any, with the given one.
     *
     * @param shade The {@link Shade} instance to store.
     * @return a list holding the replaced shade, if there was one.
     */
    public List<FurniturePart> storeDisplayedShade(final Shade shade) {
        List<FurniturePart> toClean = Lists.newArrayList();

        // Only a shade stored under an equal part instance is replaced; shades on other zones of
        // the same parent stay.
        final Shade existingShade = shades.get(shade.relationship());

        if (existingShade != null) {

            // Removing before adding reports the old shade to the price manager before the new
            // one.
            removeShade(existingShade);
            toClean.add(existingShade);
        }

        addShade(shade);

        return toClean;
    }

    public void cleanAnchorConfiguration(final long instanceId) {
        // The list of removed parts is built and then discarded.
        cleanAnchorConfiguration(instanceId, Lists.newArrayList());
    }

    /**
     * Removes the accessory with the given instance id, its shades and, recursively, its child accessories.
     * Every removed part is added to the given list.
     */
    private void cleanAnchorConfiguration(final long instanceId, final List<FurniturePart> toClean) {

        final Accessory accessory = accessoriesByInstanceId.get(instanceId);

        if (accessory == null) {
            return;
        }

        final List<Shade> shadeToRemove = Lists.newArrayList();
        // Shades are found by scanning all shade keys for this accessory as parent, gathered first
        // and removed afterwards.
        for (final Map.Entry<PartInstance, Shade> entry : shades.entrySet()) {

            if (entry.getKey().location().parentId == accessory.relationship().id()) {
                shadeToRemove.add(entry.getValue());
            }
        }
        for (final Shade shade : shadeToRemove) {

            removeShade(shade);
            toClean.add(shade);
        }

        final List<Accessory> accessories = accessoriesByParentInstanceId.get(instanceId);

        if (accessories != null) {

            // The child list is copied because each recursive call removes the child from this
            // very list, and may drop the list from the index once it is empty.
            for (final Accessory childAccessory : Lists.newArrayList(accessories)) {
                cleanAnchorConfiguration(childAccessory.relationship().id(), toClean);
            }
        }
        removeAccessory(accessory);
        toClean.add(accessory);

    }

    /**
     * Compares the base part id, not the instance id: true when any stored part of the same type
     * comes from the same base part, wherever it is placed.
     */
    public boolean isBasePartInConfiguration(final FurniturePart modelRelationship) {
        switch (modelRelationship.partType()) {
            case accessory:
                for (final Accessory accessory : accessories.values()) {
                    if (accessory.id() == modelRelationship.id()) {
                        return true;
                    }
                }
                break;
            case shade:
                for (final Shade shade : shades.values()) {
                    if (shade.id() == modelRelationship.id()) {
                        return true;
                    }
                }
                break;
            default:
        }
        return false;
    }

    /**
     * Links the accessory, then records it in the three indexes and in currentOptionables; unlike
     * addShade it sends no price notification.
     */
    private void addAccessory(final Accessory accessory) {

        accessory.linkTo(this);

        accessories.put(accessory.relationship(), accessory);
        accessoriesByInstanceId.put(accessory.relationship().id(), accessory);

        List<Accessory> anchorInstances =
                accessoriesByParentInstanceId.get(accessory.relationship().location().parentId);
        // A parent's list is created on its first child.
        if (anchorInstances == null) {
            anchorInstances = Lists.newArrayListWithCapacity(3);
            accessoriesByParentInstanceId.put(accessory.relationship().location().parentId, anchorInstances);
        }
        anchorInstances.add(accessory);

        currentOptionables.add(accessory);
    }

    /**
     * Removes the accessory from the three indexes and from currentOptionables; an empty parent
     * list is dropped so accessoriesOnParent falls back to the shared empty list.
     */
    private void removeAccessory(final Accessory accessory) {

        accessories.remove(accessory.relationship());

        accessoriesByInstanceId.remove(accessory.relationship().id());
        final List<Accessory> anchorChildren =
                accessoriesByParentInstanceId.get(accessory.relationship().location().parentId);
        if (anchorChildren != null) {
            anchorChildren.remove(accessory);
            if (anchorChildren.isEmpty()) {
                accessoriesByParentInstanceId.remove(accessory.relationship().location().parentId);
            }
        }
        currentOptionables.remove(accessory);
    }

    private void clearAccessories() {
        // Accessories are taken out of currentOptionables before the maps are emptied, since
        // afterwards they can no longer be found.
        for (final Accessory currentAccessory : accessories.values()) {
            currentOptionables.remove(currentAccessory);
        }
        accessories.clear();
        accessoriesByInstanceId.clear();
        accessoriesByParentInstanceId.clear();
    }

    /**
     * Each location is paired with the instance id of its holder, -1 for the structure.
     */
    public final List<Pair2<Long, AssemblyLocation>> locationsAndParentIds() {
        return targetsAndParentIds(ModifiableType.ACCESSORIES);
    }

    /**
     * The shade is indexed before the price manager is told it was added.
     */
    private void addShade(final Shade shade) {

        shade.linkTo(this);

        shades.put(shade.relationship(), shade);

        List<Shade> shadeInstances = shadesByParentInstanceId.get(shade.relationship().location().parentId);
        if (shadeInstances == null) {
            shadeInstances = Lists.newArrayListWithCapacity(3);
            shadesByParentInstanceId.put(shade.relationship().location().parentId, shadeInstances);
        }
        shadeInstances.add(shade);

        priceManager.configurables().notifyItemAdded(shade);

        currentOptionables.add(shade);
    }

    /**
     * Reverses addShade: both indexes, the price manager and currentOptionables are updated.
     */
    public final void removeShade(final Shade shade) {

        shades.remove(shade.relationship());

        final List<Shade> instances = shadesByParentInstanceId.get(shade.relationship().location().parentId);
        if (instances != null) {
            instances.remove(shade);
            if (instances.isEmpty()) {
                shadesByParentInstanceId.remove(shade.relationship().location().parentId);
            }
        }

        priceManager.configurables().notifyItemRemoved(shade);

        currentOptionables.remove(shade);
    }

    private void clearShades() {
        // Nothing to notify when no shade is stored.
        if (shades.isEmpty()) {
            return;
        }

        // Each shade is reported as removed before the maps are emptied.
        for (final Shade currentShade : shades.values()) {

            priceManager.configurables().notifyItemRemoved(currentShade);

            currentOptionables.remove(currentShade);
        }
        shades.clear();
        shadesByParentInstanceId.clear();
    }

    /**
     * Each zone is paired with the instance id of its holder, -1 for the structure.
     */
    public final List<Pair2<Long, Zone>> zonesAndParentIds() {
        return targetsAndParentIds(ModifiableType.SHADES);
    }

    /**
     * Lists the targets of the given type on the structure and on every accessory, each with the instance id
     * of its parent (-1 for the structure).
     */
    @SuppressWarnings("unchecked")
    private <T extends BaseTarget> List<Pair2<Long, T>> targetsAndParentIds(final ModifiableType shadesOrAccessories) {
        // The unchecked casts depend on allTargets returning targets of type T for the given
        // modifiable type; structure targets come first with parent id -1, then each accessory's
        // targets with that accessory's instance id, in the map's iteration order.
        List<Pair2<Long, T>> targets = Lists.newArrayList();
        if (structure != null) {
            for (final BaseTarget target : structure.allTargets(shadesOrAccessories)) {
                targets.add(new Pair2<>(-1L, (T) target));
            }
        }
        for (final Accessory accessory : accessories.values()) {
            final long parentId = accessory.relationship().id();
            for (final BaseTarget target : accessory.allTargets(shadesOrAccessories)) {
                targets.add(new Pair2<>(parentId, (T) target));
            }
        }

        return targets;
    }

    /**
     * Converts a raw location into a {@link PartInstance}.
     *
     * @param rawLocation A location given by the raw id, split by pipes, like this
     *                    "id1|id2|id3|...|point/zone number".
     * @return A new {@link PartInstance} instance for the specified parameters.
     */
    public final PartInstance rawLocationToPartInstance(final ModifiableType modifiableType, final String rawLocation) {

        // Needs a furniture, whose assembly id (accessories) or dressing id (shades) becomes the
        // compatibility id, -1 when absent.
        if (rawLocation == null) {
            throw new IllegalArgumentException("Location is null");
        } else if (rawLocation.isEmpty()) {
            throw new IllegalArgumentException("Location is empty");
        }

        // Every chunk but the last names an anchor to follow from the structure downward; the last
        // chunk names the target on the final parent.
        final String[] locationChunks = rawLocation.split("\\|");

        final long compatibilityId = modifiableType
                .equals(ModifiableType.ACCESSORIES) ? furniture.assemblyId().or(-1L) : furniture.getDressingId().or(-1L);

        final String targetRawValue = locationChunks[locationChunks.length - 1];

        long locationLevel = 0;
        long locationParentId = -1;
        Modifiable locationParent = structure;
        if (locationChunks.length > 1) {
            Long anchorId = -1L;

            // Each chunk is matched against the 3D target name of the first anchor of the children
            // of the current parent; the matched accessory becomes the next parent, and its level
            // is kept.
            for (int chunkIndex = 0; chunkIndex < locationChunks.length - 1; chunkIndex++) {
                final String chunk = locationChunks[chunkIndex];

                final List<Accessory> candidates = accessoriesOnParent(anchorId);
                // Reset so a chunk with no matching child is detected below.
                anchorId = null;
                for (final Accessory accessory : candidates) {
                    if (accessory.relationship().location().firstTargetAsAnchor().targetFor3D().equals(chunk)) {
                        anchorId = accessory.relationship().id();
                        locationLevel = accessory.relationship().location().level;
                        locationParent = accessory;
                        break;
                    }
                }
                if (anchorId == null) {
                    throw new IllegalArgumentException(
                            "Cannot find target for " + "location '" + chunk + "' at index " + chunkIndex);
                }
            }
            // The parent id is the instance id of the last matched accessory; with a single chunk
            // it stays -1 for the structure.
            locationParentId = anchorId;
        }

        // retrieve the target on the parent of the target
        final Collection<? extends BaseTarget> resolved =
                locationParent.filteredTargets(modifiableType, targetRawValue);
        if (resolved.isEmpty()) {
            throw new IllegalArgumentException(
                    "Cannot find target " + targetRawValue + " for " + locationParent.toString());
        }

        // An accessory sits one level below its parent, a shade on the parent's own level.
        // Example: "a|z" where the child matched by "a" has level 1 gives level 2 for an accessory
        // and 1 for a shade.
        final long level = modifiableType.equals(ModifiableType.ACCESSORIES) ? locationLevel + 1 : locationLevel;

        // The first of the resolved targets supplies the target id.
        return PartInstance.from(
                Optional.absent(),
                new PartInstance.PartLocation(level, locationParentId,
                        PartInstance.PartTarget.fromAsList(false, targetRawValue)),
                new PartInstance.PartCompatibility(compatibilityId, resolved.iterator().next().id()));
    }

    /**
     * Performs the reverse operation of {@link #rawLocationToPartInstance(ModifiableType, String)}: the
     * internal ids of the parent locations, then the id of the target, split by pipes.
     *
     * @param modifiableType The type of modifiable to look for target on.
     * @param partInstance   The instance of the part instance to convert into a string.
     * @return A string representation of the location of the part instance.
     */
    public final String partInstanceToRawLocation(
            final ModifiableType modifiableType,
            final PartInstance partInstance) {
        if (partInstance == null) {
            throw new IllegalArgumentException("Part instance is null");
        }

        // retrieve the modifiable that holds the given part
        final Modifiable modifiable = modifiableForInstanceId(partInstance.location().parentId, false);
        if (modifiable == null) {
            throw new IllegalArgumentException(
                    "Cannot find accessory for the given part instance : ".concat(String.valueOf(partInstance)));
        }

        final List<String> accessoriesInternalIds = Lists.newArrayList();
        if (modifiable instanceof Accessory) {

            Accessory eachAccessory = (Accessory) modifiable;
            // Walks up from the holding accessory: for each accessory, its location on its parent
            // is looked up by compatibility target id and that location's internal id is put at
            // the front, so ids end up ordered from the structure downward.
            boolean loop = true;

            while (loop) {

                final long parentId = eachAccessory.relationship().location().parentId;
                // retrieve the parent modifiable
                final Modifiable changeLoopModifiable = modifiableForInstanceId(parentId, false);

                // The walk ends after the location of an accessory placed on the structure has
                // been added.
                loop = (parentId != -1);

                accessoriesInternalIds.add(0, ((AssemblyLocation) changeLoopModifiable
                        .targets(ModifiableType.ACCESSORIES)
                        .get(eachAccessory.relationship().compatibility().targetId))
                        .internalId());

                if (loop) eachAccessory = (Accessory) changeLoopModifiable;
            }
        }

        // The target itself is looked up on the holder by the part instance's compatibility target
        // id.
        final BaseTarget target = (BaseTarget) modifiable
                .targets(modifiableType)
                .get(partInstance.compatibility().targetId);

        if (target == null) {
            throw new IllegalArgumentException(
                    "Cannot find target " + partInstance.compatibility().targetId + " on " + modifiable);
        }

        final StringBuilder stringBuilder = new StringBuilder(150);
        final StringBuilder locationString = Joiner.on('|').appendTo(stringBuilder, accessoriesInternalIds);

        // The separator is added only when parent ids were written, so a target on the structure
        // gives just the target id.
        if (locationString.length() > 0) {
            locationString.append('|');
        }

        // Accessories end with the location's internal id, shades with the first material id of
        // the zone. Example: a shade on accessory B, itself on accessory A on the structure, gives
        // A's location id, then B's location id, then the zone's first material id.
        if (modifiableType.equals(ModifiableType.ACCESSORIES)) {
            locationString.append(((AssemblyLocation) target).internalId());
        } else {
            locationString.append(((Zone) target).materialIds().get(0));
        }

        return locationString.toString();
    }

    @Override
    public boolean equals(final Object o) {
        // The exact class is compared, so an instance of a subclass never equals a Configuration.
        if (o == null || o.getClass() != Configuration.class) {
            return false;
        }
        final Configuration configuration = (Configuration) o;
        if (!ObjectUtils.equal(this.id, configuration.id)) {
            return false;
        } else if (!ObjectUtils.equal(this.creation_date, configuration.creation_date)) {
            return false;
        } else if (!ObjectUtils.equal(this.furnitureTransformations, configuration.furnitureTransformations)) {
            return false;
        }
        return isSimilarTo(configuration);
    }

    /**
     * Compares the content without id, creation date or transformations: furniture, parametric
     * information, both part maps, the instance states of shade parents only, and the current
     * theme of both theme instances. The structure, instance id and predefined project are not
     * compared.
     */
    public boolean isSimilarTo(Configuration config) {
        if (!ObjectUtils.equal(this.furniture, config.furniture)) {
            return false;
        } else if (!ObjectUtils.equal(this.parametricInformation, config.parametricInformation)) {
            return false;
        } else if (!ObjectUtils.equal(this.shades, config.shades)) {
            return false;
        } else if (!ObjectUtils.equal(this.accessories, config.accessories)) {
            return false;
        }

        // Compare the instance states of the shades' parents
        for (PartInstance instance : shades.keySet()) {
            long instanceId = instance.location().parentId;
            if (!ObjectUtils.equal(instanceStates.get(instanceId), config.instanceStates.get(instanceId))) {
                return false;
            }
        }

        if (!ObjectUtils.equal(themeInstance.theme(), config.themeInstance.theme())) {
            return false;
        } else if (!ObjectUtils.equal(assemblyThemeInstance.theme(), config.assemblyThemeInstance.theme())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // This hash covers the shade parents' instance states and the themes' current theme,
        // as equals does.
        int result = 0;
        result = ObjectUtils.hash(result, this.id);
        result = ObjectUtils.hash(result, this.creation_date);
        result = ObjectUtils.hash(result, this.furnitureTransformations);
        result = ObjectUtils.hash(result, this.furniture);
        result = ObjectUtils.hash(result, this.parametricInformation);
        result = ObjectUtils.hash(result, this.accessories);
        result = ObjectUtils.hash(result, this.shades);
        // Shade parent states are added with plus, so the map's iteration order does not change
        // the sum; a parent holding several shades is counted once per shade.
        for (PartInstance instance : shades.keySet()) {
            result += ObjectUtils.hash(0, instanceStates.get(instance.location().parentId));
        }
        result = ObjectUtils.hash(result, this.themeInstance.theme());
        result = ObjectUtils.hash(result, this.assemblyThemeInstance.theme());
        return result;
    }

    //
    // Comparable interface
    //

    /**
     * Rank first the configuration by creation date, then by id.
     */
    @Override
    public int compareTo(final Configuration that) {
        // Example: equal creation dates with ids 3 and 5 order the configuration with id 3 first.
        final int valueCompare = ObjectUtils.compare(this.creation_date, that.creation_date);
        return valueCompare == 0 ? ObjectUtils.compare(this.id, that.id) : valueCompare;
    }
}
