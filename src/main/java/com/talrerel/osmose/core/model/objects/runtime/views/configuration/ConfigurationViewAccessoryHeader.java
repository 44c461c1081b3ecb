/*
 * Builds the recap header shown above a configuration's accessories. The assembly theme is read
 * once, when the header is built. When that theme uses its own price, both the title and the total
 * come from the theme. Otherwise the title is a fixed text and the total sums the part prices of
 * the listed accessories. Equality and hashing cover the accessory list and the theme on top of
 * the base item's fields.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.AssemblyTheme;
import com.talrerel.osmose.core.utils.ObjectUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * The header line above the accessories of a configuration recap, with their total price (or
 * the price of the assembly theme when it has its own).
 */
public class ConfigurationViewAccessoryHeader extends _ConfigurationViewItem {
    private final Optional<AssemblyTheme> theme;
    private final List<Accessory> accessories;

    public ConfigurationViewAccessoryHeader(final _ConfigurationViewUsage usage,
                                            final Configuration configuration, final List<Accessory> displayedParts) {
        super(_ConfigurationViewType.ACCESSORY_HEADER, usage, configuration);
        // The field keeps the theme obtained at construction and does not read it again later.
        theme = configuration.assemblyThemeInstance().theme();
        accessories = displayedParts;
    }

    private boolean isUsingTheme() {
        return theme.isPresent() && theme.get().useThemePrice();
    }

    public String title(final Usage usage) {
        // A theme-price theme with an empty name falls back to the assembly theme header text.
        // With no theme price, the accessory header text is used.
        final String title = isUsingTheme() && !theme.get().name().isEmpty()
                ? theme.get().name()
                : Model.instance().text(isUsingTheme() ? Strings.RECAP_ASSEMBLY_THEME_HEADER : Strings.RECAP_ACCESSORY_HEADER);
        // Only the e-mail usage wraps the title in an h3 tag.
        return usage == Usage.EMAIL ? "<h3>" + title + "</h3>" : title;
    }

    /** The formatted total, empty when prices are not shown or the total is zero. */
    public String totalPrice() {
        if (!displayPriceInternal() || ModelConfiguration.hidePriceDetails) {
            return "";
        }
        BigDecimal total = BigDecimal.ZERO;
        // The theme price replaces the sum, and accessory prices are not added to it.
        if (isUsingTheme()) {
            total = configuration.prices().themes().price(theme.get());
        } else {
            for (final Accessory accessory : accessories) {
                total = total.add(configuration.prices().parts().price(accessory));
            }
        }
        // Example: two accessories priced 0 and 0 give a total of 0, so the result is an empty
        // string, not a formatted zero.
        return total.compareTo(BigDecimal.ZERO) == 0 ? "" : Model.instance().priceAsStringWithMoneySymbol(catalog(), total);
    }

    /** Headers have no order among themselves. */
    @Override
    protected int compareToInternal(final _ConfigurationViewItem other) {
        return 0;
    }

    @Override
    protected boolean equalsInternal(final _ConfigurationViewItem other) {
        final ConfigurationViewAccessoryHeader header = (ConfigurationViewAccessoryHeader) other;
        return ObjectUtils.equal(accessories, header.accessories) && ObjectUtils.equal((Object) theme, (Object) header.theme);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(ObjectUtils.hash(super.hashCode(), accessories), theme);
    }
}
