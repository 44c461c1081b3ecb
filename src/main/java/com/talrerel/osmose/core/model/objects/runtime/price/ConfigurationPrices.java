package com.talrerel.osmose.core.model.objects.runtime.price;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.prices.Application;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.interfaces.PriceConfigurable;
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.tools.Pair;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

/**
 * The prices of a configuration: its furniture, its parts (accessories and shades, under the
 * price rules of the parts), its themes, and their totals.
 */
public final class ConfigurationPrices implements Serializable {
    public final Configuration configuration;
    private final FurniturePrices furniture = new FurniturePrices(this);
    private final PartPrices parts = new PartPrices();
    private final ThemePrices themes = new ThemePrices(this);
    private final ConfigurablePrices configurables = new ConfigurablePrices();

    public ConfigurationPrices(final Configuration configuration) {
        this.configuration = configuration;
    }

    public Catalog catalog() {
        return configuration.furniture().catalog();
    }

    public FurniturePrices furniture() {
        return furniture;
    }

    public PartPrices parts() {
        return parts;
    }

    public ThemePrices themes() {
        return themes;
    }

    public ConfigurablePrices configurables() {
        return configurables;
    }

    /**
     * The furniture, every accessory and shade, and the themes that have a price of their own.
     */
    public BigDecimal total() {
        if (!configuration.hasFurniture()) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = furniture.price();
        for (final Accessory accessory : configuration.accessories().values()) {
            total = total.add(parts.price(accessory));
        }
        for (final Shade shade : configuration.shades().values()) {
            total = total.add(parts.price(shade));
        }
        if (configuration.themeInstance().hasThemeWithPrice()) {
            total = total.add(themes.price(configuration.themeInstance().theme().get()));
        }
        if (configuration.assemblyThemeInstance().hasThemeWithPrice()) {
            total = total.add(themes.price(configuration.assemblyThemeInstance().theme().get()));
        }
        return total;
    }

    /** The ecotax of the furniture, its parts and its priced themes. */
    public BigDecimal totalEcotax() {
        if (!configuration.hasFurniture()) {
            return BigDecimal.ZERO;
        }
        BigDecimal total = furniture.ecotax();
        for (final Accessory accessory : configuration.accessories().values()) {
            total = total.add(parts.ecotax(accessory));
        }
        for (final Shade shade : configuration.shades().values()) {
            total = total.add(parts.ecotax(shade));
        }
        if (configuration.themeInstance().hasThemeWithPrice()) {
            total = total.add(themes.ecotax(configuration.themeInstance().theme().get()));
        }
        if (configuration.assemblyThemeInstance().hasThemeWithPrice()) {
            total = total.add(themes.ecotax(configuration.assemblyThemeInstance().theme().get()));
        }
        return total;
    }

    public String totalAsString() {
        return Model.instance().priceAsStringWithMoneySymbol(catalog(), total());
    }

    /** Empty when there is no ecotax. */
    public String totalEcotaxAsString() {
        return ecotaxAsString(catalog(), totalEcotax());
    }

    private static String ecotaxAsString(final Catalog catalog, final BigDecimal ecotax) {
        return ecotax.compareTo(BigDecimal.ZERO) == 0 ? "" : Model.instance().ecotaxAsStringWithMoneySymbol(catalog, ecotax);
    }

    /**
     * Formatted sum of the totals (first) and of the ecotaxes (second) of configurations; both
     * empty when there is none.
     */
    public static Pair<String, String> totalPriceAndEcotax(final Collection<Configuration> configurations) {
        if (configurations.isEmpty()) {
            return new Pair<>("", "");
        }
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal ecotax = BigDecimal.ZERO;
        Catalog catalog = null;
        for (final Configuration configuration : configurations) {
            total = total.add(configuration.prices().total());
            ecotax = ecotax.add(configuration.prices().totalEcotax());
            catalog = configuration.prices().catalog();
        }
        return new Pair<>(Model.instance().priceAsStringWithMoneySymbol(catalog, total), ecotaxAsString(catalog, ecotax));
    }

    /**
     * Prices of the accessories and shades of the configuration.
     */
    public final class PartPrices implements Serializable {
        /**
         * The price the part adds to the configuration: zero when a priced theme or an Ecolix
         * price replaces the parts of its kind, or when an active rule ignores its price; a share
         * of the furniture price under a percent rule; otherwise its list price.
         */
        public BigDecimal price(final FurniturePart part) {
            if (configuration.ignorePartPrices(part.partType())) {
                return BigDecimal.ZERO;
            }
            if (part instanceof PriceConfigurable) {
                final PriceConfigurable configurable = (PriceConfigurable) part;
                for (final PriceConfiguration rule : configurable.priceConfigurations()) {
                    if (!configurables.isRuleActivated(configurable, rule)) {
                        continue;
                    }
                    switch (rule.variable()) {
                        case IGNORE_PRICE:
                            return BigDecimal.ZERO;
                        case PERCENT_FURNITURE_PRICE:
                            final BigDecimal percent = configurable.mainValueFor(Variable.PERCENT_FURNITURE_PRICE);
                            return percent == null ? BigDecimal.ZERO
                                    : furniture.price().multiply(percent).divide(BigDecimal.valueOf(100));
                        default:
                            break;
                    }
                }
            }
            return priceForList(part);
        }

        /**
         * Price of the part with its option, times the number of units it takes, the catalog
         * coefficient applied and the ecotax added when included; zero when prices are not shown.
         */
        public BigDecimal priceForList(final FurniturePart part) {
            if (ModelConfiguration.hidePriceDetails || !configuration.displayPrice(true)) {
                return BigDecimal.ZERO;
            }
            BigDecimal result = priceNoCoeff(part)
                    .multiply(Model.instance().correctedPriceCoefficient(catalog()));
            if (Model.ecotaxMode() == EcotaxMode.TO_INCLUDE) {
                result = result.add(ecotax(part));
            }
            return result;
        }

        /** Price of the part with its option and units, before the catalog coefficient. */
        public BigDecimal priceNoCoeff(final FurniturePart part) {
            final BigDecimal price = part.rawPrice(true).or(BigDecimal.ZERO);
            if (part instanceof Shade) {
                final Optional<BigDecimal> units = ((Shade) part).numberOfUnitsForSurface();
                if (units.isPresent()) {
                    return price.multiply(units.get());
                }
            }
            return price;
        }

        /** Price used to prepare the order: coefficient applied, no ecotax, whatever is shown. */
        public BigDecimal priceForPreparation(final FurniturePart part) {
            return priceNoCoeff(part).multiply(Model.instance().correctedPriceCoefficient(catalog()));
        }

        public BigDecimal ecotax(final FurniturePart part) {
            return part.rawEcotax().or(BigDecimal.ZERO);
        }

        public String priceAsStringForList(final FurniturePart part) {
            return Model.instance().priceAsStringWithMoneySymbol(catalog(), priceForList(part));
        }

        /** Empty when the part has no ecotax. */
        public String ecotaxAsString(final FurniturePart part) {
            return ConfigurationPrices.ecotaxAsString(catalog(), ecotax(part));
        }

        /**
         * How many units of the shade cover its surface, e.g. "3 rolls", followed by the unit
         * price when prices are shown; absent when the shade has no unit details.
         */
        public Optional<String> numberOfUnitsDetails(final Shade shade, final boolean displayPrice) {
            if (!shade.hasUnitDetails(true)) {
                return Optional.absent();
            }
            final StringBuilder details = new StringBuilder()
                    .append(shade.numberOfUnitsForSurface().get().toPlainString())
                    .append(' ')
                    .append(shade.unit().get());
            if (displayPrice) {
                details.append(" x ").append(Model.instance().priceAsStringWithMoneySymbol(
                        catalog(),
                        shade.rawPrice(true).or(BigDecimal.ZERO).multiply(Model.instance().correctedPriceCoefficient(catalog()))));
            }
            return Optional.of(details.toString());
        }
    }

    /**
     * The parts under price rules, in the order they were added. A rule applies to a part
     * according to its application: ACCESSORIES to parts placed on an accessory,
     * ONCE_BY_CONFIGURATION to every part of the rule but the first one in the configuration,
     * ALL_BUT_ONE_BY_TARGET to every part of the rule but the first one on the same parent.
     */
    public static final class ConfigurablePrices implements Serializable {
        private final List<PriceConfigurable> configurables = Lists.newArrayList();

        public void notifyItemAdded(final PriceConfigurable configurable) {
            if (!contains(configurable)) {
                configurables.add(configurable);
            }
        }

        public void notifyItemRemoved(final PriceConfigurable configurable) {
            for (int i = 0; i < configurables.size(); i++) {
                if (configurables.get(i) == configurable) {
                    configurables.remove(i);
                    return;
                }
            }
        }

        private boolean contains(final PriceConfigurable configurable) {
            for (final PriceConfigurable each : configurables) {
                if (each == configurable) {
                    return true;
                }
            }
            return false;
        }

        public boolean isRuleActivated(final PriceConfigurable configurable, final PriceConfiguration rule) {
            final Application application = rule.application();
            if (application == Application.ACCESSORIES) {
                return configurable.priceConfigurableInfo().parentId() != -1;
            }
            for (final PriceConfigurable first : configurables) {
                if (!first.priceConfigurations().contains(rule)) {
                    continue;
                }
                if (application == Application.ALL_BUT_ONE_BY_TARGET
                        && first.priceConfigurableInfo().parentId() != configurable.priceConfigurableInfo().parentId()) {
                    continue;
                }
                // The first part of the rule (on the target) pays; the others get the rule.
                return first != configurable;
            }
            return false;
        }
    }
}
