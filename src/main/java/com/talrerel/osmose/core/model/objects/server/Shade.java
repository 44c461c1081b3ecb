/*
 * Extends BasePart with a shade's per-unit surface and unit, plus runtime state: price
 * configurations, categories, a surface to fill, and a cached unit count. numberOfUnitsForSurface
 * divides the surface to fill by the per-unit surface, rounded up. The result is cached until
 * setSurfaceToFill clears it. The copy methods rebuild the shade from temp data and then carry the
 * runtime state over. A shade is hidden from the user when an IGNORE_PRICE price configuration's
 * rule is active in the configuration's price configurables.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.enums.prices.ConfigurableType;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.Modifiable;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Class to store information about a shade.
 */
public class Shade extends BasePart
    implements PriceConfigurable, Taggable<ServerTag> {

  private final Optional<String> unit;
  private final Optional<BigDecimal> surface;

  // runtime configuration
  private final List<PriceConfiguration> priceConfigurations = Lists.newArrayList();
  /**
   * A hash set, so the category nameWithCategories shows has no fixed order.
   */
  private final Set<ShadeCategory> shadeCategories = Sets.newHashSet();
  private Optional<BigDecimal> surfaceToFill = Optional.absent();
  /**
   * Built lazily by priceConfigurableInfo.
   */
  private PriceConfigurableInfo priceConfigurableInfo;

  /**
   * Creates a new shade.
   *
   * @param data Data.
   */
  public Shade(ShadeTempData data) {
    super(data);
    surface = data.surface;
    unit = data.unit;
  }

  /**
   * Creates a copy of the shade, at the same location.
   *
   * @return Copy.
   */
  public final Shade copy() {
    return copy(id(), relationship());
  }

  /**
   * Creates a copy of the shade, for a new id.
   *
   * @param id New shade id.
   * @return Copy.
   */
  public final Shade copy(long id) {
    return copy(id, relationship());
  }

  /**
   * Creates a copy of the shade, at a specific location.
   *
   * @param partInstance New location.
   * @return Copy.
   */
  public final Shade copy(PartInstance partInstance) {
    return copy(id(), partInstance);
  }

  private Shade copy(long id, PartInstance relationship) {
    ShadeTempData data = new ShadeTempData();
    // fillTempData fills the base fields for the given relationship. The id and the shade's own
    // fields are set after it.
    fillTempData(data, relationship);
    data.id = id;
    data.surface = surface;
    data.unit = unit;

    Shade shade = new Shade(data);
    // The new shade gets its own collections holding the same category and price configuration
    // entries.
    copyExtraInfoIn(shade);
    shade.shadeCategories.addAll(shadeCategories);
    // Going through the setter leaves the copy's unit count cache empty, so it is worked out again
    // when asked.
    shade.setSurfaceToFill(surfaceToFill);
    shade.priceConfigurations.addAll(priceConfigurations);
    return shade;
  }

  public Optional<BigDecimal> surfaceToFill() {
    return surfaceToFill;
  }

  public void setSurfaceToFill(Optional<BigDecimal> surfaceToFill) {
    this.surfaceToFill = surfaceToFill;
    // The cached unit count came from the old surface to fill, so it is cleared.
    this.unitsToUse = Optional.absent();
  }

  public boolean hasUnitDetails(boolean includeUnitType) {
    boolean result = surfaceToFill.isPresent() && surface().isPresent();
    if (includeUnitType) {
      // With includeUnitType set, a unit name is also required.
      result = result && unit.isPresent();
    }
    return result;
  }

  /**
   * Stays absent until numberOfUnitsForSurface can compute a value. While details are missing,
   * each call checks again.
   */
  private Optional<BigDecimal> unitsToUse = Optional.absent();

  public Optional<BigDecimal> numberOfUnitsForSurface() {
    if (!unitsToUse.isPresent() && hasUnitDetails(false)) {
      unitsToUse = Optional.fromNullable(
          surfaceToFill.get().divide(surface.get(), 0, BigDecimal.ROUND_CEILING)
      );
    }
    return unitsToUse;
  }

  /**
   * @return Surface needed for 1 unit.
   */
  public Optional<BigDecimal> surface() {
    return surface;
  }

  public final Set<ShadeCategory> shadeCategories() {
    return shadeCategories;
  }

  public final Set<ShadeCategory> shadeCategoriesWithAllParents() {
    final Set<ShadeCategory> result = Sets.newHashSet();
    for (final ShadeCategory category : shadeCategories) {
      // Adds each category and all of its ancestors. The set keeps each shared ancestor once.
      addShadeCategoryParent(result, category);
    }
    return result;
  }

  private void addShadeCategoryParent(
      final Set<ShadeCategory> categories,
      ShadeCategory category
  ) {
    // Walks up the parent chain until a category has no parent.
    while (true) {
      categories.add(category);
      category = category.parent().orNull();
      if (category == null) {
        break;
      }
    }
  }

  /**
   * @return Unit.
   */
  public Optional<String> unit() {
    return unit;
  }

  @Override
  public String nameWithCategories() {
    final StringBuilder result = new StringBuilder(20);
    if (!shadeCategories.isEmpty()) {
      // Uses whichever category the set returns first, giving "Category - Name". With no category,
      // only the name is shown.
      result.append(shadeCategories.iterator().next().name()).append(" - ");
    }
    return result.append(name()).toString();
  }

  @Override
  public ModelType partType() {
    return ModelType.shade;
  }

  @Override
  protected Pair2<String, Long> getFileableInfoInternal() {
    return new Pair2<String, Long>("shade", id());
  }

  @Override
  public PriceConfigurableInfo priceConfigurableInfo() {
    if (priceConfigurableInfo == null) {
      // Built on the first call from the id and the relationship's parent location at that moment,
      // then reused.
      priceConfigurableInfo = new PriceConfigurableInfo(
        ConfigurableType.SHADE,
        id(),
        relationship().location().parentId
      );
    }
    return priceConfigurableInfo;
  }

  @Override
  public boolean hasPriceConfigurations() {
    return !priceConfigurations.isEmpty();
  }

  @Override
  public List<PriceConfiguration> priceConfigurations() {
    return priceConfigurations;
  }

  @Override
  public Collection<Zone> zones() {
    // Shades have no zones.
    return Collections.emptyList();
  }

  @Override
  public int locationHashcode() {
    // The location hash follows the relationship.
    return relationship().hashCode();
  }

  @Override
  public BigDecimal mainValueFor(final Variable type) {
    switch (type) {
    case IGNORE_PRICE:
    case PERCENT_FURNITURE_PRICE:
      // Both supported variables use the raw price with true passed to rawPrice. An absent price
      // returns null, and any other variable throws.
      return rawPrice(true).orNull();
    default:
      throw new IllegalArgumentException(
          "Price configuration variable not supported"
      );
    }
  }

  @Override
  public final boolean isUserVisible() {
    // A shade with no price configurations is always visible.
    if (!hasPriceConfigurations()) {
      return true;
    }
    for (final PriceConfiguration priceConfiguration : priceConfigurations) {
      // Any one IGNORE_PRICE configuration whose rule is active hides the shade.
      if (priceConfiguration.variable() == Variable.IGNORE_PRICE
          && configuration().prices().configurables().isRuleActivated(this, priceConfiguration)) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected Modifiable.ModifiableType modifiableType() {
    return Modifiable.ModifiableType.SHADES;
  }

  @Override
  public int hashCode() {
    // Includes the surface to fill, so copies that differ only in that value hash differently.
    return ObjectUtils.hash(super.hashCode(), surfaceToFill);
  }

  @Override
  protected int compareRuntimeInfo(BasePart other) {
    // Casts other to Shade, so it must be a Shade.
    return ObjectUtils.compare(
        surfaceToFill,
        ((Shade) other).surfaceToFill
    );
  }

  @Override
  protected SortingOrder sortingOrder(ItemSorting sorting) {
    return sorting.shades;
  }

  @Override
  public long taggableId() {
    return id();
  }

  @Override
  public Collection<ServerTag> tags() {
    // Callers must not ask a shade for its tags: this always throws.
    throw new UnsupportedOperationException("Shade does not needs tags to be loaded for now");
  }

  @Override
  public Taggable.TaggableType taggableType() {
    return Taggable.TaggableType.SHADES;
  }

  /**
   * Carries the surface and unit into the Shade constructor. initAsEmpty sets both to absent
   * rather than null.
   */
  public static class ShadeTempData extends PartTempData {

    public Optional<BigDecimal> surface;
    public Optional<String> unit;

    @Override
    public final void initAsEmpty() {
      super.initAsEmpty();
      surface = Optional.absent();
      unit = Optional.absent();
    }
  }
}
