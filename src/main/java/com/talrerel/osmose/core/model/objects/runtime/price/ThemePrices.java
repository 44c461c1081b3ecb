/*
 * Computes a theme's price within one configuration's pricing context. price and priceForList add
 * the ecotax and obey the price display settings, while priceForPreparation skips both. The string
 * variants format those results with the catalog's money symbol through the shared Model instance.
 */
package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.BaseTheme;

import java.io.Serializable;
import java.math.BigDecimal;

public final class ThemePrices implements Serializable {
  private final ConfigurationPrices configPrice;

  public ThemePrices(final ConfigurationPrices price) {
    configPrice = price;
  }

  public final BigDecimal price(final BaseTheme theme) {
    // Parts whose type the configuration ignores are priced at zero before any display or ecotax
    // rule is applied.
    if (configPrice.configuration.ignorePartPrices(theme.associatedPartType()))
      return BigDecimal.ZERO;

    return priceForList(theme);
  }

  public final BigDecimal priceForList(final BaseTheme<?> theme) {
    return priceForListInternal(theme, false, true);
  }

  public final BigDecimal priceForPreparation(final BaseTheme<?> theme) {
    return priceForListInternal(theme, true, false);
  }

  /** Theme price, with the ecotax if requested; the preparation price ignores the price display settings. */
  private BigDecimal priceForListInternal(final BaseTheme<?> theme, boolean forPreparation, boolean withEcotax) {
    BigDecimal result = BigDecimal.ZERO;

    // Because && binds tighter than ||, preparation pricing always passes, and list pricing passes
    // only when price details are not hidden and the configuration displays prices.
    if (forPreparation || !ModelConfiguration.hidePriceDetails && configPrice.configuration.displayPrice(true)) {

      final Optional<BigDecimal> displayPrice = theme.displayPrice();

      final BigDecimal ecotaxPrice = ecotax(theme);

      if (displayPrice.isPresent()) {
        // For example, a display price of 10 with a corrected coefficient of 1.2 gives 12. With no
        // display price the result stays zero, but the ecotax may still be added below.
        final BigDecimal priceForList = displayPrice.get().multiply(Model.instance().correctedPriceCoefficient(configPrice.catalog()));

        result = priceForList;
      }

      // The ecotax is added only for list pricing, when it is non-zero and the mode is TO_INCLUDE;
      // with 12 and 0.5 the list price is 12.5.
      if (withEcotax && ecotaxPrice.compareTo(BigDecimal.ZERO) != 0 && Model.ecotaxMode().equals(EcotaxMode.TO_INCLUDE)) {
        result = result.add(ecotaxPrice);
      }
    }

    return result;
  }

  public final BigDecimal ecotax(final BaseTheme<?> theme) {
    // A theme with no ecotax counts as zero.
    return theme.rawEcotax().or(BigDecimal.ZERO);
  }

  public final String priceAsString(BaseTheme theme) {
    return Model.instance().priceAsStringWithMoneySymbol(configPrice.catalog(), price(theme));
  }

  public final String priceAsStringForList(BaseTheme theme) {
    return Model.instance().priceAsStringWithMoneySymbol(configPrice.catalog(), priceForList(theme));
  }
}
