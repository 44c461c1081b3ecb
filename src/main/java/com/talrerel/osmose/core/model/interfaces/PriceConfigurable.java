package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.model.enums.prices.Variable;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.PriceConfigurableInfo;
import com.talrerel.osmose.core.model.objects.server.PriceConfiguration;

import java.math.BigDecimal;
import java.util.List;

/**
 * A part whose price follows price configuration rules.
 */
public interface PriceConfigurable {
    PriceConfigurableInfo priceConfigurableInfo();

    boolean hasPriceConfigurations();

    /** The rules of this part; filled in place by the data layer. */
    List<PriceConfiguration> priceConfigurations();

    /** Hash of the part's placement, equal for parts placed on the same spot. */
    int locationHashcode();

    /** The value a rule of this variable works on. */
    BigDecimal mainValueFor(Variable type);

    Configuration configuration();
}
