package com.talrerel.osmose.core.model.application;

import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.objects.server.Catalog;

import java.math.BigDecimal;

/**
 * Texts, formats and price settings supplied by the host, reached through Model.instance().
 */
public interface ModelApp {
    String text(Strings string);

    String formatText(FormatType format, String text);

    String priceAsStringWithMoneySymbol(Catalog catalog, BigDecimal price);

    String ecotaxAsStringWithMoneySymbol(Catalog catalog, BigDecimal ecotax);

    /** Whether prices of the catalog are shown corrected by its coefficient. */
    boolean correctedPriceDisplay(Catalog catalog);

    void setPriceDisplay(Catalog catalog, boolean correctedPrice);

    /** The factor applied to the catalog's listed prices. */
    BigDecimal correctedPriceCoefficient(Catalog catalog);

    ProjectSorting projectSorting();

    EcotaxMode ecotaxMode();
}
