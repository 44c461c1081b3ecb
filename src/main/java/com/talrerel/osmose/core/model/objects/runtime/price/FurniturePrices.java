package com.talrerel.osmose.core.model.objects.runtime.price;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The price of the furniture of a configuration: its price (with the selected option) times the
 * catalog coefficient, plus its ecotax when the ecotax is included in prices; zero when the
 * furniture's price is not shown.
 */
public final class FurniturePrices implements Serializable {
    private final ConfigurationPrices configPrice;

    FurniturePrices(final ConfigurationPrices configPrice) {
        this.configPrice = configPrice;
    }

    public BigDecimal price() {
        return configPrice.configuration.displayPrice(true) ? priceOf(configPrice.configuration.furniture()) : BigDecimal.ZERO;
    }

    public BigDecimal ecotax() {
        return configPrice.configuration.hasFurniture()
                ? configPrice.configuration.furniture().rawEcotax(true).or(BigDecimal.ZERO)
                : BigDecimal.ZERO;
    }

    /** Empty when the furniture's price is not shown. */
    public String priceAsString() {
        if (!configPrice.configuration.displayPrice(true)) return "";
        return Model.instance().priceAsStringWithMoneySymbol(configPrice.catalog(), price());
    }

    /** Price of a furniture on its own, as shown in the catalog. */
    public static String priceAsString(final Furniture furniture) {
        return Model.instance().priceAsStringWithMoneySymbol(furniture.catalog(), priceOf(furniture));
    }

    static BigDecimal priceOf(final Furniture furniture) {
        BigDecimal result = furniture.rawPrice(true).or(BigDecimal.ZERO)
                .multiply(Model.instance().correctedPriceCoefficient(furniture.catalog()));
        if (Model.ecotaxMode() == EcotaxMode.TO_INCLUDE) {
            result = result.add(furniture.rawEcotax(true).or(BigDecimal.ZERO));
        }
        return result;
    }
}
