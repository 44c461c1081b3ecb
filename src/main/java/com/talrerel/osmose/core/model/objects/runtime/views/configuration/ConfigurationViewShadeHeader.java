/*
 * Builds the header row shown above a list of shades: a title and a total price, each given as
 * plain text or as email HTML depending on the requested usage. The constructor reads the
 * configuration's theme once and keeps the given shade list. title() and totalPrice(Usage) read
 * that stored theme and list. Beyond the base type check, equality and hashing compare only the
 * shade list and the theme.
 */
package com.talrerel.osmose.core.model.objects.runtime.views.configuration;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.configuration.ModelConfiguration;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Shade;
import com.talrerel.osmose.core.model.objects.server.Theme;

import java.math.BigDecimal;
import java.util.List;

/**
 * Class of {@link Configuration} view for the {@link Shade} listings header.
 */
public class ConfigurationViewShadeHeader extends _ConfigurationViewItem {

    /**
     * Create a Shade header view.
     *
     * @param usage          the place of usage desired
     * @param configuration  the configuration to display
     * @param displayedParts the parts to display in the {@link Shade} list
     */
    public ConfigurationViewShadeHeader(_ConfigurationViewUsage usage,
                                        Configuration configuration, List<Shade> displayedParts) {
        super(_ConfigurationViewType.SHADE_HEADER, usage, configuration);

        // The Optional theme is read from the configuration once, here. title() and totalPrice()
        // use this stored value rather than asking the configuration again.
        theme = configuration.themeInstance().theme();
        // The list is kept as given. Its shades are summed when there is no theme price and are
        // compared in equalsInternal.
        shades = displayedParts;
    }

    public String title(Usage usage) {
        StringBuilder title = new StringBuilder(30);
        switch (usage) {
            // For CART and RECAP the title is the bare theme name when a theme-priced theme has a
            // non-empty name. Otherwise it is the generic theme header text, or the shade header
            // text when no theme price is in use.
            default:
                if (isUsingTheme()) {
                    if (theme.get().name() != null && !theme.get().name().isEmpty()) {
                        title.append(theme.get().name());
                    } else {
                        title.append(Model.instance().text(Strings.RECAP_THEME_HEADER));
                    }
                } else {
                    title.append(Model.instance().text(Strings.RECAP_SHADE_HEADER));
                }
                break;
            // For email the title is wrapped in an h3. A named theme becomes "THEME_HEADER :
            // name", and an unnamed theme shows the header text alone.
            case EMAIL:
                title.append("<h3>");
                if (isUsingTheme()) {
                    if (theme.get().name() != null && !theme.get().name().isEmpty()) {
                        title.append(Model.instance().text(Strings.RECAP_THEME_HEADER))
                                .append(" : ").append(theme.get().name());
                    } else {
                        title.append(Model.instance().text(Strings.RECAP_THEME_HEADER));
                    }
                } else {
                    title.append(Model.instance().text(Strings.RECAP_SHADE_HEADER));
                }
                title.append("</h3>");
                break;
        }
        return title.toString();
    }

    /**
     * Hidden price details give zero, and totalPrice(Usage) turns zero into an empty string.
     */
    private BigDecimal totalPrice() {
        if (ModelConfiguration.hidePriceDetails) return BigDecimal.ZERO;
        BigDecimal totalPrice;
        // The theme price is used when a theme is present and the theme instance reports a theme
        // price. Otherwise each displayed shade's part price is added up: shades at 10 and 15 give
        // 25, and an empty list gives 0.
        if (theme.isPresent() && configuration.themeInstance().hasThemeWithPrice())
            totalPrice = configuration.prices().themes().price(theme.get());
        else {
            totalPrice = BigDecimal.ZERO;
            for (Shade instance : shades) {
                totalPrice = totalPrice.add(configuration.prices().parts().price(instance));
            }
        }
        return totalPrice;
    }

    public String totalPrice(Usage usage) {
        switch (usage) {
            default:
                // CART and RECAP need the display-price flag captured by the base constructor.
                if (!super.displayPriceInternal()) return "";
                break;
            case EMAIL:
                // For email the price is dropped only when display is off and a theme-priced theme
                // is in use. Every other email case goes on to the zero check.
                if ((!super.displayPriceInternal() && isUsingTheme())) return "";
                break;
        }

        final BigDecimal totalPrice = totalPrice();
        // A zero total gives "" instead of a formatted 0, and this includes the hidden-details
        // case.
        if (totalPrice.compareTo(BigDecimal.ZERO) == 0) return "";

        final String priceStr = Model.instance()
                .priceAsStringWithMoneySymbol(super.catalog(), totalPrice);
        switch (usage) {
            default:
                return priceStr;
            case EMAIL:
                // The email form is a bold "base price" label, a space, the price, then two line
                // breaks.
                return new StringBuilder(ModelConfiguration.capitalizedWithColonAndFormat(Strings.RECAP_BASE_PRICE,
                        FormatType.BOLD_EMAIL))
                        .append(" ").append(priceStr).append("<br/><br/>").toString();
        }
    }

    /**
     * This test drives only the title and the email price check. totalPrice() checks the theme
     * instance's price flag instead.
     */
    private boolean isUsingTheme() {
        return theme.isPresent() && theme.get().useThemePrice();
    }

    @Override
    protected int compareToInternal(_ConfigurationViewItem configurationViewItem) {
        // Shade headers have no order among themselves.
        return 0;
    }

    @Override
    protected boolean equalsInternal(_ConfigurationViewItem configurationViewItem) {
        // The cast relies on _ConfigurationViewItem.equals having already matched the types.
        final ConfigurationViewShadeHeader otherShadeHeader =
                (ConfigurationViewShadeHeader) configurationViewItem;
        if (!ObjectUtils.equal(shades, otherShadeHeader.shades)) return false;
        return ObjectUtils.equal((Object) theme, (Object) otherShadeHeader.theme);
    }

    @Override
    public int hashCode() {
        // The hash mixes the base type hash with the same two fields that equalsInternal compares.
        return ObjectUtils.hash(ObjectUtils.hash(super.hashCode(), shades), theme);
    }

    private final Optional<Theme> theme;
    private final List<Shade> shades;
}
