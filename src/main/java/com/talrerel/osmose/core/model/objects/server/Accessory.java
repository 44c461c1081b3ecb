/*
 * Represents an accessory part placed at a location in an assembly. It is built from a mutable
 * AccessoryTempData, which supplies its fixed scalar fields. Its maps and lists start empty and
 * are filled afterwards, as copy does. While linked to a configuration, its reference, price and
 * ecotax pass through that configuration's ecolix component, which is also told when the accessory
 * is linked or unlinked. Placement matching asks each male location for candidate assembly
 * locations and keeps the best-scored ones.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.geometry.Quaternion2;
import com.talrerel.osmose.core.geometry.Transform;
import com.talrerel.osmose.core.geometry.Vector32;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle;
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle;
import com.talrerel.osmose.core.model.interfaces.EcolixOptionnable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.TargetOverrider;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A part that can be added to a given location inside an assembly. */
public class Accessory extends BasePart
    implements EcolixOptionnable, Modifiable, TargetOverrider {

  /** Locations on which an accessory can be placed on another accessory. */
  private final Map<Long, BaseTarget> locations = Maps.newHashMap();

  /** Zones on which a shade is allowed to be applied. */
  private final Map<Long, BaseTarget> zones = Maps.newHashMap();

  /**
   * Keyed by modifiable type plus target id; targetOverrides() hands out this live map, so callers
   * change it in place.
   */
  private final Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides =
      new HashMap<Pair2<ModifiableType, Long>, BaseTargetOverride>();

  private final boolean isEcolixFurniture;
  private final BigDecimal surface;
  private final List<AssemblyMaleLocation> maleLocations = Lists.newArrayList();
  private final Map<Long, EcolixOption> ecolixOptions = Maps.newHashMap();

  private final ShadeOpacityStyle shadeOpacityStyle;
  private final ShadeRotationStyle shadeRotationStyle;
  private final VolumeCheckerData volumeCheckerData;
  private final boolean hasIncrementalAnchorId;
  /**
   * A single Transform kept for the object's whole life: setTransformations copies values into it
   * rather than swapping the reference, so a reference obtained from transformations() sees later
   * updates.
   */
  private final Transform transformations = new Transform(new Vector32(), new Quaternion2());
  /**
   * Maps a zone id to the id of the shade preferred on it.
   */
  private final Map<Long, Long> shadePreferenceByZone = Maps.newHashMap();
  private final BigDecimal x, y, z;

  /**
   * Only scalar fields come from the temp data; the location, zone, override, male location,
   * option and preference collections start empty.
   */
  public Accessory(AccessoryTempData data) {
    super(data);
    this.isEcolixFurniture = data.isEcolixFurniture;
    this.surface = data.surface;
    this.shadeOpacityStyle = data.shadeOpacityStyle;
    this.shadeRotationStyle = data.shadeRotationStyle;
    // Built anew from the temp data's volume checker values instead of reusing the temp object.
    this.volumeCheckerData = new VolumeCheckerData(data.volumeCheckerTempData);
    this.hasIncrementalAnchorId = data.hasIncrementalAnchorId;
    this.x = data.x;
    this.y = data.y;
    this.z = data.z;
  }

  /**
   * Same as copy(PartInstance) while keeping the current relationship.
   */
  public final Accessory copy() {
    return copy(relationship());
  }

  /**
   * Creates a copy of this {@code Accessory} but with another {@link PartInstance} as relationship.
   *
   * @param accessoryRelationship The item relationship of the copy to instantiate.
   * @return A new {@code Accessory} instance cloned from this one but with different relationship.
   */
  public final Accessory copy(PartInstance accessoryRelationship) {
    final AccessoryTempData data = new AccessoryTempData();
    // Fills the inherited base fields, using the given relationship in place of this accessory's
    // own.
    fillTempData(data, accessoryRelationship);
    data.isEcolixFurniture = isEcolixFurniture;
    data.surface = surface;
    data.shadeOpacityStyle = shadeOpacityStyle;
    data.shadeRotationStyle = shadeRotationStyle;
    // The temp data's volume checker holder is final, so values are merged into it rather than
    // assigned.
    data.volumeCheckerTempData.mergeWith(volumeCheckerData);
    data.hasIncrementalAnchorId = hasIncrementalAnchorId;
    data.x = x;
    data.y = y;
    data.z = z;
    // The constructor leaves every collection empty, so the steps below fill them; putAll and
    // addAll copy entries, so the copy shares the target, option and override objects with this
    // one.
    Accessory copy = new Accessory(data);
    copyExtraInfoIn(copy);
    copy.setTransformations(transformations);
    copy.locations.putAll(locations);
    copy.zones.putAll(zones);
    copy.maleLocations.addAll(maleLocations);
    copy.ecolixOptions.putAll(ecolixOptions);
    copy.shadePreferenceByZone.putAll(shadePreferenceByZone);
    copy.targetOverrides.putAll(targetOverrides);
    return copy;
  }

  /**
   * Returns the ID of the shade
   * chosen on the given zone, if any.
   *
   * @param zoneId identifies the Zone
   */
  public final Optional<Long> shadePreferenceOnZone(long zoneId) {
    // Absent when no preference was recorded for the zone.
    return Optional.fromNullable(shadePreferenceByZone.get(zoneId));
  }

  public final void copyShadePreferencesFrom(Accessory sourceAccessory) {
    // Clearing first keeps preferences for zones left bare on the source from surviving; if two
    // source shades target the same zone, the later one in iteration wins.
    clearShadePreferences();
    for (final Shade shade : sourceAccessory.shadesOnItem()) {
      // The key is the zone the shade targets, taken from its compatibility, and the value is the
      // shade's own id.
      shadePreferenceByZone.put(shade.relationship().compatibility().targetId, shade.id());
    }
  }

  public final void clearShadePreferences() {
    shadePreferenceByZone.clear();
  }

  @Override
  protected void onConfigurationLinked(Configuration configuration) {
    super.onConfigurationLinked(configuration);
    // The ecolix component is notified only after the base class has finished linking.
    configuration.ecolix().notifyItemAdded(this);
  }

  @Override
  protected void onConfigurationUnlinked(Configuration configuration) {
    super.onConfigurationUnlinked(configuration);
    configuration.ecolix().notifyItemRemoved(this);
  }

  @Override
  public String reference() {
    // When linked, the base reference is handed to ecolix, which returns the final reference;
    // unlinked accessories return the base value unchanged.
    final String ref = super.reference();
    if (configuration() != null) {
      return configuration().ecolix().referenceOf(this, ref);
    }
    return ref;
  }

  @Override
  public String nameWithCategories() {
    return name();
  }

  @Override
  public Optional<BigDecimal> rawPrice(boolean withShades) {
    // Same routing as reference: ecolix receives the base price, shades included or not, and
    // decides the result.
    final Optional<BigDecimal> rawPrice = super.rawPrice(withShades);
    if (configuration() != null) {
      return configuration().ecolix().priceOf(this, rawPrice);
    }
    return rawPrice;
  }

  @Override
  public Optional<BigDecimal> rawEcotax() {
    final Optional<BigDecimal> rawEcotax = super.rawEcotax();
    if (configuration() != null) {
      return configuration().ecolix().ecotaxOf(this, rawEcotax);
    }
    return rawEcotax;
  }

  @Override
  public ModelType partType() {
    return ModelType.accessory;
  }

  public ShadeOpacityStyle shadeOpacityStyle() {
    return shadeOpacityStyle;
  }

  public ShadeRotationStyle shadeRotationStyle() {
    return shadeRotationStyle;
  }

  public boolean hasIncrementalAnchorId() {
    return hasIncrementalAnchorId;
  }

  public BigDecimal x() {
    return x;
  }

  public BigDecimal y() {
    return y;
  }

  public BigDecimal z() {
    return z;
  }

  public boolean hasShades() {
    // Counts only zones that can be overridden, so an accessory whose zones are all
    // non-overridable reports no shades.
    return !overridableTargets(ModifiableType.SHADES).isEmpty();
  }

  public Optional<BigDecimal> surface() {
    return Optional.fromNullable(surface);
  }

  public final boolean isEcolixFurniture() {
    return isEcolixFurniture;
  }

  public final VolumeCheckerData volumeCheckerData() {
    return volumeCheckerData;
  }

  public final Transform transformations() {
    return transformations;
  }

  public final void setTransformations(Transform transformations) {
    this.transformations.set(transformations);
  }

  @Override
  protected Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<String, Long>("accessory", this.id());
  }

  @Override
  public Collection<Zone> zones() {
    // Returns the live values view of the zones map.
    return allTargets(ModifiableType.SHADES);
  }

  /**
   * Returns the zones of this accessory that are currently not covered by a shade.
   *
   * @param configuration The current configuration.
   */
  public final Collection<Zone> emptyZones(Configuration configuration) {
    // Starts from every zone keyed by id, then removes each zone a shade targets; with zones 1, 2,
    // 3 and one shade on zone 2 the result is zones 1 and 3.
    Map<Long, Zone> result = Maps.newHashMap();
    for (Zone zone : zones()) {
      result.put(zone.id(), zone);
    }
    // Shades are looked up by this accessory's relationship id, the same id idAsParent exposes.
    Collection<Shade> shadesOnThis = configuration.shadesOnParent(this.relationship().id());
    for (Shade shade : shadesOnThis) {
      result.remove(shade.relationship().compatibility().targetId);
    }
    return result.values();
  }

  @Override
  public Optional<Long> containerId(ModifiableType type) {
    // An unlinked accessory has no container for any type.
    if (configuration() == null) {
      return Optional.absent();
    }
    switch (type) {
      case ACCESSORIES:
        return configuration().furniture().assemblyId();
      case SHADES:
        return configuration().furniture().getDressingId();
      default:
        return Optional.absent();
    }
  }

  @Override
  public long level() {
    return relationship().location().level;
  }

  @Override
  public long idAsParent() {
    return relationship().id();
  }

  @Override
  public Map<Long, ? super BaseTarget> targets(ModifiableType type) {
    // ACCESSORIES and SHADES return the live location and zone maps; any other type gets an empty
    // map.
    switch (type) {
      case ACCESSORIES:
        return locations;
      case SHADES:
        return zones;
      default:
    }
    return Collections.<Long, BaseTarget>emptyMap();
  }

  @Override
  public <T extends BaseTarget> Collection<T> allTargets(ModifiableType type) {
    switch (type) {
      case ACCESSORIES:
        return (Collection<T>) locations.values();
      case SHADES:
        return (Collection<T>) zones.values();
      default:
    }
    return Collections.<T>emptyList();
  }

  @Override
  public <T extends BaseTarget> Collection<T> filteredTargets(ModifiableType type, String... terms) {
    switch (type) {
      case ACCESSORIES:
        return BaseTarget.targets(locations, terms);
      case SHADES:
        return BaseTarget.targets(zones, terms);
      default:
    }
    return Collections.<T>emptyList();
  }

  @Override
  public <T extends BaseTarget> Collection<T> overridableTargets(ModifiableType type, String...
      terms) {
    switch (type) {
      case ACCESSORIES:
        return BaseTarget.overridableTargets(locations, terms);
      case SHADES:
        return BaseTarget.overridableTargets(zones, terms);
      default:
    }
    return Collections.<T>emptyList();
  }

  @Override
  public Map<Pair2<ModifiableType, Long>, BaseTargetOverride> targetOverrides() {
    return targetOverrides;
  }

  @Override
  public Optional<AssemblyLocation> parentLocation() {
    return parentTarget();
  }

  public final List<AssemblyMaleLocation> getMaleLocations() {
    return this.maleLocations;
  }

  /**
   * Each male location offers its best candidate locations with a score; lists with the highest
   * score win and ties are concatenated. Males scoring 0.5 with [L1], 1.0 with [L2] and 1.0 with
   * [L3] give [L2, L3] with best score 1.0.
   */
  public final List<AssemblyLocation> bestCompatibleLocations(Collection<AssemblyLocation> locationsLeft,
                                                              Optional<AssemblyLocation> reservedLocation,
                                                              boolean reserved) {
    List<AssemblyLocation> result = Lists.newArrayList();
    double bestScore = 0;
    for (AssemblyMaleLocation male : maleLocations) {
      Pair2<List<AssemblyLocation>, Double> currentResult =
          male.bestCompatibleLocations(locationsLeft, reservedLocation);
      if (currentResult.first.isEmpty()) {
        // No compatible location for this male.
        continue;
      }
      // While nothing has been kept yet, any score is accepted, even one below the starting 0.
      if (!result.isEmpty() && currentResult.second < bestScore) {
        // This position is less interesting.
        continue;
      }
      if (Double.compare(currentResult.second, bestScore) == 0) {
        // Equally interesting...
        result.addAll(currentResult.first);
      } else {
        // This is definitely better.
        result = currentResult.first;
        bestScore = currentResult.second;
      }
    }
    // With reserved set, the best list is returned whatever its score; otherwise it survives only
    // when the score is exactly 1.
    if (!reserved && Double.compare(bestScore, 1) != 0) {
      // Only perfect matches are kept here.
      result.clear();
    }
    return result;
  }

  /**
   * Concatenates each male location's matches without removing duplicates, so a location matched
   * by two males appears twice.
   */
  public final List<AssemblyLocation> allCompatibleLocations(Collection<AssemblyLocation> locationsLeft) {
    List<AssemblyLocation> compatibles = Lists.newArrayListWithCapacity(2);
    for (final AssemblyMaleLocation maleLocation : maleLocations) {
      compatibles.addAll(maleLocation.allCompatibleLocations(locationsLeft));
    }
    return compatibles;
  }

  @Override
  public boolean isUserVisible() {
    // Visibility follows one global setting, the same for every accessory.
    return ModelConfiguration.displayAccessoriesInRecap;
  }

  @Override
  protected ModifiableType modifiableType() {
    return ModifiableType.ACCESSORIES;
  }

  @Override
  protected SortingOrder sortingOrder(ItemSorting sorting) {
    return sorting.accessories;
  }

  @Override
  public boolean isCompatible() {
    // Compatibility here means being ecolix furniture.
    return isEcolixFurniture;
  }

  @Override
  public Map<Long, EcolixOption> ecolixOptions() {
    return ecolixOptions;
  }

  @Override
  protected int compareRuntimeInfo(BasePart other) {
    // Always 0, so accessories add no runtime tie-break beyond the base comparison.
    return 0;
  }

  /**
   * Orders accessories by the level of their relationship location, compared with
   * ObjectUtils.compare.
   */
  public static class Comparator implements java.util.Comparator<Accessory> {
    @Override
    public int compare(Accessory a1, Accessory a2) {
      return ObjectUtils.compare(a1.relationship().location().level, a2.relationship().location().level);
    }
  }

  /**
   * Mutable carrier of constructor inputs; copy fills one from an existing accessory before
   * building a new one.
   */
  public static class AccessoryTempData extends PartTempData {
    public boolean isEcolixFurniture;
    public BigDecimal surface;
    public ShadeOpacityStyle shadeOpacityStyle;
    public ShadeRotationStyle shadeRotationStyle;
    public final VolumeCheckerData.VolumeCheckerDataTempData volumeCheckerTempData =
        new VolumeCheckerData.VolumeCheckerDataTempData();
    public boolean hasIncrementalAnchorId;
    public BigDecimal x;
    public BigDecimal y;
    public BigDecimal z;

    @Override
    public final void initAsEmpty() {
      super.initAsEmpty();
      isEcolixFurniture = false;
      surface = BigDecimal.ZERO;
      shadeOpacityStyle = ShadeOpacityStyle.DEACTIVATED;
      shadeRotationStyle = ShadeRotationStyle.DEACTIVATED;
      hasIncrementalAnchorId = false;
    }
  }
}
