/*
 * Describes a theme attached to accessory parts, built from and copied through
 * AssemblyThemeTempData. Its price comes from the base raw price, and the display price falls back
 * to it when no display price is set.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.enums.SortingOrder;
import com.talrerel.osmose.core.model.enums.enums_3d.ModelType;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;

import java.math.BigDecimal;

public class AssemblyTheme extends BaseTheme<AssemblyThemeLink> {

  public AssemblyTheme(AssemblyThemeTempData data) {
    super(data);
  }

  @Override
  public AssemblyTheme copy() {
    AssemblyThemeTempData data = new AssemblyThemeTempData();
    fillTempData(data);
    AssemblyTheme copy = new AssemblyTheme(data);
    copyExtraInfoIn(copy);
    return copy;
  }

  @Override
  public ModelType associatedPartType() {
    return ModelType.accessory;
  }

  @Override
  public boolean useThemePrice() {
    // Using the theme price depends only on whether a raw price exists.
    return rawPrice().isPresent();
  }

  @Override
  public Optional<BigDecimal> displayPrice() {
    // A null display price means none was set, so the raw price is shown instead.
    if (displayPrice == null) {
      return rawPrice();
    }
    return Optional.fromNullable(displayPrice);
  }

  @Override
  protected SortingOrder sortingOrder(ItemSorting sorting) {
    return sorting.assemblyThemes;
  }

  @Override
  public Pair2<String, Long> getFileableInfo() {
    return new Pair2<String, Long>("accessorization::theme", id());
  }

  public static class AssemblyThemeTempData extends BaseThemeTempData {}
}
