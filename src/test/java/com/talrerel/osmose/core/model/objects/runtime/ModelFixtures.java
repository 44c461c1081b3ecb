/*
 * Builds the small model objects shared by the runtime tests and installs a host for Model.
 * initModel hands Model a ModelApp for texts and price formatting, plus a ControllerInterface that
 * gives every shade and every accessory the configs passed in. Each test calls it before building
 * anything. The catalog, furniture, shade and accessory builders each start a TempData with
 * initAsEmpty, set only the fields the tests read, and wrap it in the server object. placement
 * builds the PartInstance that ties a shade or accessory to a level, a parent and a target.
 */
package com.talrerel.osmose.core.model.objects.runtime;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.application.ControllerInterface;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.application.ModelApp;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.enums.project.ProjectSorting;
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance;
import com.talrerel.osmose.core.model.objects.server.Accessory;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.Shade;

import java.math.BigDecimal;

/**
 * Small catalogs and furniture for the model tests, and the host side of Model (texts, prices
 * as plain numbers, coefficient 1, ecotax shown apart).
 */
final class ModelFixtures {
    private ModelFixtures() {
    }

    /**
     * The two configs are captured by the anonymous controller below, so a single call fixes the
     * shade and accessory policy for a whole test.
     */
    static void initModel(final AccessoryConfig accessoryConfig, final ShadeConfig shadeConfig) {
        Model.initialize(new ModelApp() {
            @Override
            public String text(final Strings string) {
                // Texts come back as the enum constant's name, so no translation table is
                // involved.
                return string.name();
            }

            @Override
            public String formatText(final FormatType format, final String text) {
                return text;
            }

            @Override
            public String priceAsStringWithMoneySymbol(final Catalog catalog, final BigDecimal price) {
                // toPlainString avoids exponent notation, so a price of 1E+2 prints as 100
                // followed by the money symbol.
                return price.toPlainString() + "€";
            }

            @Override
            public String ecotaxAsStringWithMoneySymbol(final Catalog catalog, final BigDecimal ecotax) {
                // Ecotax is prefixed with a plus sign to match the SEPARATED ecotax mode reported
                // below, where it is shown apart from the price.
                return "+" + ecotax.toPlainString() + "€";
            }

            @Override
            public boolean correctedPriceDisplay(final Catalog catalog) {
                // Corrected display is on with a coefficient of one, so any price scaled by that
                // coefficient keeps its value; setPriceDisplay ignores requests to change it.
                return true;
            }

            @Override
            public void setPriceDisplay(final Catalog catalog, final boolean correctedPrice) {
            }

            @Override
            public BigDecimal correctedPriceCoefficient(final Catalog catalog) {
                return BigDecimal.ONE;
            }

            @Override
            public ProjectSorting projectSorting() {
                return ProjectSorting.DATE;
            }

            @Override
            public EcotaxMode ecotaxMode() {
                return EcotaxMode.SEPARATED;
            }
        }, null, new ControllerInterface() {
            @Override
            public Catalog mainCatalog() {
                // No main catalog is reported; every test passes its catalog explicitly to the
                // builders.
                return null;
            }

            @Override
            public ShadeConfig shadeConfigFor(final long shadeId) {
                // The shade id is ignored: every shade gets the config given to initModel.
                return shadeConfig;
            }

            @Override
            public AccessoryConfig accessoryConfigFor(final long accessoryId, final Optional<Long> furnitureId) {
                // Both ids are ignored, so every accessory, on any furniture or none, gets the
                // same config.
                return accessoryConfig;
            }

            @Override
            public boolean isPreviewModeEnabled() {
                // This switch and the ones below all answer false, keeping preview, approximate
                // accessory matching and the hide and force options off.
                return false;
            }

            @Override
            public boolean enableApproximativeAccessoryMatching() {
                return false;
            }

            @Override
            public boolean forceHideDatasheetWebLink() {
                return false;
            }

            @Override
            public boolean shouldHideFurnitureReferences() {
                return false;
            }

            @Override
            public boolean forceHidePartsTargets() {
                return false;
            }

            @Override
            public boolean canDisplayPoicButton() {
                return false;
            }

            @Override
            public void onUserIdChanged(final Optional<String> newId) {
            }

            @Override
            public void onLanguageChanged() {
            }

            @Override
            public String quoteEndpoint() {
                return "";
            }
        });
    }

    /**
     * Catalog with id 7 and otherwise empty data. optionString1 carries the rule strings
     * OptionManagerTest passes, such as furniture_reference:equals; the other callers pass null.
     */
    static Catalog catalog(final String optionString1) {
        final Catalog.CatalogTempData data = new Catalog.CatalogTempData();
        // Called before the assignments below, which then override whatever values it sets.
        data.initAsEmpty();
        data.id = 7;
        data.optionString1 = optionString1;
        return new Catalog(data);
    }

    /**
     * Name and reference both take the given text, so sorting by name and reading reference() see
     * the same value.
     */
    static Furniture furniture(final Catalog catalog, final long id, final String reference, final String price) {
        final Furniture.FurnitureTempData data = new Furniture.FurnitureTempData();
        data.initAsEmpty();
        data.id = id;
        data.name = reference;
        data.reference = reference;
        data.catalog = catalog;
        // A null price string gives an absent price instead of a parse failure; "300" becomes
        // Optional.of(300).
        data.price = Optional.fromNullable(price == null ? null : new BigDecimal(price));
        // Both flags are set so that the furniture counts as displayable with its price shown.
        data.displayPrice = true;
        data.isDisplayable = true;
        return new Furniture(data);
    }

    /**
     * The first argument is left absent; ConfigurationTest reads relationship().id() only after
     * the part is stored. The target list holds one name with false as the first argument, unlike
     * the incremental anchor in ProjectJsonTest, which passes true. The compatibility pairs a
     * fixed 3 with targetId.
     */
    static PartInstance placement(final long level, final long parentId, final String target, final long targetId) {
        return PartInstance.from(Optional.<Long>absent(),
                new PartInstance.PartLocation(level, parentId, PartInstance.PartTarget.fromAsList(false, target)),
                new PartInstance.PartCompatibility(3, targetId));
    }

    /**
     * Name and reference are derived from the id (10 gives shade10 and S10). Price and ecotax are
     * parsed from strings, so a malformed one throws NumberFormatException.
     */
    static Shade shade(final long id, final String price, final String ecotax, final PartInstance placement) {
        final Shade.ShadeTempData data = new Shade.ShadeTempData();
        data.initAsEmpty();
        data.id = id;
        data.name = "shade" + id;
        data.reference = "S" + id;
        data.price = Optional.of(new BigDecimal(price));
        data.ecotax = Optional.of(new BigDecimal(ecotax));
        data.relationship = placement;
        return new Shade(data);
    }

    /**
     * Same pattern as shade, with prefix A and no ecotax.
     */
    static Accessory accessory(final long id, final String price, final PartInstance placement) {
        final Accessory.AccessoryTempData data = new Accessory.AccessoryTempData();
        data.initAsEmpty();
        data.id = id;
        data.name = "accessory" + id;
        data.reference = "A" + id;
        data.price = Optional.of(new BigDecimal(price));
        data.relationship = placement;
        return new Accessory(data);
    }
}
