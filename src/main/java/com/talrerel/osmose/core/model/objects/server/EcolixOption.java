package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * What an item becomes when shown with a theme: its Ecolix reference, price and ecotax, each
 * replacing the item's own when present.
 */
public class EcolixOption implements Serializable {
    private final long themeId;
    private final Optional<String> reference;
    private final Optional<BigDecimal> price;
    private final Optional<BigDecimal> ecotax;

    public EcolixOption(final long themeId, final Optional<String> reference,
                        final Optional<BigDecimal> price, final Optional<BigDecimal> ecotax) {
        this.themeId = themeId;
        this.reference = reference;
        this.price = price;
        this.ecotax = ecotax;
    }

    public final long themeId() {
        return themeId;
    }

    public final Optional<String> reference() {
        return reference;
    }

    public final Optional<BigDecimal> price() {
        return price;
    }

    public final Optional<BigDecimal> ecotax() {
        return ecotax;
    }
}
