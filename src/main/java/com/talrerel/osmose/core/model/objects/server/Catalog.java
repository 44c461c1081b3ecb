/*
 * Holds a content-server catalog built once from a mutable CatalogTempData. Plain display settings
 * are copied, while sorting, parametric, option and search settings become their own objects in
 * the constructor. OptionConfiguration parses the ten option texts into typed field settings plus
 * a list of extra actions, and throws on malformed text, so a bad catalog fails when it is built.
 * SearchConfiguration creates the predefined search fields with fixed negative ids next to the
 * catalog's datasheet fields. Equality, ordering and hashing rest on the id alone. The photo and
 * the symbols font are the only fields reassigned after construction.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.talrerel.osmose.core.enums.PhotoStyle;
import com.talrerel.osmose.core.model.enums.catalog.MeasurementSystem;
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d;
import com.talrerel.osmose.core.model.enums.fields.FieldSearchType;
import com.talrerel.osmose.core.model.enums.fields.FieldType;
import com.talrerel.osmose.core.model.enums.furniture.SearchField;
import com.talrerel.osmose.core.model.enums.furniture.FurnitureDescTabs;
import com.talrerel.osmose.core.model.interfaces.photos.PhotoableSingle;
import com.talrerel.osmose.core.model.objects.runtime.ItemSorting;
import com.talrerel.osmose.core.model.objects.runtime.TranslationChoice;
import com.talrerel.osmose.core.util.Pair2;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A catalog of the content server: its display settings, sorting orders, search fields and the
 * configuration of the furniture options.
 */
public class Catalog implements PhotoableSingle, Serializable, Comparable<Catalog> {
    private final long id;
    private final String name;
    private final String shortName;
    private final String description;
    private final List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs;
    private final Mode3d visualizationMode;
    private final int companyId;
    private final PhotoStyle catalogThumbnailPhotoStyle;
    private final PhotoStyle categoryPhotoStyle;
    private final PhotoStyle accessoriesPhotoStyle;
    private final PhotoStyle shadesPhotoStyle;
    private final PhotoStyle shadeCategoriesPhotoStyle;
    private final String currency;
    private final long primaryCategoryId;
    private final boolean displayDatasheet;
    private final boolean displayExtendedCells;
    private final BigDecimal defaultPriceCoefficient;
    private final MeasurementSystem measurementSystem;
    private final TranslationChoice translationChoice;
    private final ItemSorting sorting;
    private final ParametricConfiguration parametricConfiguration;
    private final OptionConfiguration optionConfiguration;
    private final SearchConfiguration searchConfiguration;
    /**
     * Public and reassignable, and absent until code outside the constructor sets it.
     */
    public Optional<Document> symbolsFont = Optional.absent();
    /**
     * Absent until setPhoto is called.
     */
    private Optional<Photo> photo = Optional.absent();

    public Catalog(final CatalogTempData data) {
        id = data.id;
        name = data.name;
        shortName = data.shortName;
        description = data.description;
        furnitureDescriptionTabs = data.furnitureDescriptionTabs;
        visualizationMode = data.visualizationMode;
        companyId = data.companyId;
        catalogThumbnailPhotoStyle = data.catalogThumbnailPhotoStyle;
        categoryPhotoStyle = data.categoryPhotoStyle;
        accessoriesPhotoStyle = data.accessoriesPhotoStyle;
        shadesPhotoStyle = data.shadesPhotoStyle;
        shadeCategoriesPhotoStyle = data.shadeCategoriesPhotoStyle;
        currency = data.currency;
        primaryCategoryId = data.primaryCategoryId;
        displayDatasheet = data.displayDatasheet;
        displayExtendedCells = data.displayExtendedCells;
        defaultPriceCoefficient = data.defaultPriceCoefficient;
        measurementSystem = data.measurementSystem;
        translationChoice = data.translationChoice;
        sorting = new ItemSorting(data.sortingTempData);
        parametricConfiguration = new ParametricConfiguration(data.parametricTempData);
        // The option texts go in field order, so optionString1 is what stringConfiguration(1)
        // returns and optionNumber1 is what numberConfiguration(1) returns.
        optionConfiguration = new OptionConfiguration(
                new String[]{data.optionString1, data.optionString2, data.optionString3, data.optionString4, data.optionString5},
                new String[]{data.optionNumber1, data.optionNumber2, data.optionNumber3, data.optionNumber4, data.optionNumber5});
        // The datasheet fields are copied here, so later changes to
        // data.searchTempData.genericItems do not reach this catalog.
        searchConfiguration = new SearchConfiguration(data.searchTempData);
    }

    public final long getId() {
        return id;
    }

    public final String getName() {
        return name;
    }

    public final String getShortName() {
        return shortName;
    }

    public final String description() {
        return description;
    }

    public final List<FurnitureDescTabs.ServerTabs> getFurnitureDescriptionTabs() {
        return furnitureDescriptionTabs;
    }

    public final Mode3d visualizationMode() {
        return visualizationMode;
    }

    public final int companyId() {
        return companyId;
    }

    public final PhotoStyle catalogThumbnailPhotoStyle() {
        return catalogThumbnailPhotoStyle;
    }

    public final PhotoStyle categoryPhotoStyle() {
        return categoryPhotoStyle;
    }

    public final PhotoStyle accessoriesPhotoStyle() {
        return accessoriesPhotoStyle;
    }

    public final PhotoStyle shadesPhotoStyle() {
        return shadesPhotoStyle;
    }

    public final PhotoStyle shadeCategoriesPhotoStyle() {
        return shadeCategoriesPhotoStyle;
    }

    public final String currency() {
        return currency;
    }

    /**
     * The currency symbol, or an empty text when the catalog has none.
     */
    public final String safeCurrency() {
        return currency == null ? "" : currency;
    }

    public final long primaryBinding() {
        return primaryCategoryId;
    }

    public final boolean hasPrimaryBinding() {
        // An id of zero or below, including the default 0, means the catalog has no primary
        // category.
        return primaryCategoryId > 0;
    }

    public final boolean datasheet() {
        return displayDatasheet;
    }

    public final boolean displayExtendedCells() {
        return displayExtendedCells;
    }

    public final BigDecimal defaultPriceCoefficient() {
        return defaultPriceCoefficient;
    }

    public final MeasurementSystem measurementSystem() {
        return measurementSystem;
    }

    /** The catalog's documents are filed under the "catalog" fileable type. */
    @Override
    public Pair2<String, Long> getFileableInfo() {
        return new Pair2<>("catalog", id);
    }

    @Override
    public Optional<Photo> photo() {
        return photo;
    }

    @Override
    public void setPhoto(final Optional<Photo> photo) {
        this.photo = photo;
    }

    /** Catalogs are listed in the order of their ids, as the catalog cache reads them. */
    @Override
    public int compareTo(final Catalog other) {
        // Long.compare gives the sign without subtracting the ids, so large ids cannot overflow.
        return Long.compare(id, other.id);
    }

    public final TranslationChoice translationChoice() {
        return translationChoice;
    }

    public final ItemSorting sorting() {
        return sorting;
    }

    public final ParametricConfiguration parametricConfiguration() {
        return parametricConfiguration;
    }

    public final OptionConfiguration optionConfiguration() {
        return optionConfiguration;
    }

    public final SearchConfiguration searchConfiguration() {
        return searchConfiguration;
    }

    @Override
    public boolean equals(final Object other) {
        // instanceof also accepts subclasses. Two catalog objects loaded with the same id are
        // equal even if their other settings differ.
        return other instanceof Catalog && ((Catalog) other).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so equal ids give
        // equal hashes.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * How the five string and five number option fields of the furniture options are computed
     * and compared. Each field is configured by the catalog as "content:operator", lower case,
     * optionally followed by ":extra_action" entries; a null or empty text leaves the field
     * unconfigured.
     */
    public static final class OptionConfiguration implements Serializable {
        /**
         * Slot i holds field i+1 and stays null when that field is not configured.
         */
        private final StringFieldConfiguration[] stringConfigurations;
        private final NumberFieldConfiguration[] numberConfigurations;
        /**
         * Holds the extra actions of all configured fields together, in first-seen order, without
         * duplicates.
         */
        private final List<ExtraAction> extraActions = Lists.newArrayList();

        /**
         * "shade_categories:contains" becomes SHADE_CATEGORIES with CONTAINS, and any third or
         * later part is read as an extra action. An unknown name makes valueOf throw
         * IllegalArgumentException. Upper-casing with Locale.ENGLISH keeps the result independent
         * of the default locale, where rules such as Turkish casing of "i" would break the enum
         * lookup.
         */
        OptionConfiguration(final String[] strings, final String[] numbers) {
            stringConfigurations = new StringFieldConfiguration[strings.length];
            for (int i = 0; i < strings.length; i++) {
                final String[] parts = split(strings[i]);
                if (parts != null) {
                    stringConfigurations[i] = new StringFieldConfiguration(
                            StringFieldContent.valueOf(parts[0].toUpperCase(Locale.ENGLISH)),
                            Operator.valueOf(parts[1].toUpperCase(Locale.ENGLISH)));
                    addExtraActions(parts);
                }
            }
            // The array lengths follow the input arrays; the catalog constructor always passes
            // five of each.
            numberConfigurations = new NumberFieldConfiguration[numbers.length];
            for (int i = 0; i < numbers.length; i++) {
                final String[] parts = split(numbers[i]);
                if (parts != null) {
                    numberConfigurations[i] = new NumberFieldConfiguration(
                            NumberFieldContent.valueOf(parts[0].toUpperCase(Locale.ENGLISH)),
                            Operator.valueOf(parts[1].toUpperCase(Locale.ENGLISH)));
                    addExtraActions(parts);
                }
            }
        }

        /**
         * Only the whole text is trimmed, not each part, so "shade_categories: contains" keeps a
         * space and valueOf fails. String.split drops trailing empty parts, so "a:b:" gives two
         * parts and "a::" gives one, which throws here. A leading colon gives an empty first part,
         * which valueOf rejects. Null or blank text returns null, which the constructor reads as
         * an unconfigured field.
         */
        private static String[] split(final String value) {
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            final String[] parts = value.trim().split(":");
            if (parts.length < 2) {
                throw new IllegalArgumentException("Option field without operator : " + value);
            }
            return parts;
        }

        private void addExtraActions(final String[] parts) {
            // Starts at index 2 to skip the content and the operator. The contains check keeps
            // each action once even when several fields name it.
            for (int i = 2; i < parts.length; i++) {
                final ExtraAction action = ExtraAction.valueOf(parts[i].toUpperCase(Locale.ENGLISH));
                if (!extraActions.contains(action)) {
                    extraActions.add(action);
                }
            }
        }

        /**
         * The configuration of string field index (1 to 5), null when it is not configured.
         */
        public StringFieldConfiguration stringConfiguration(final int index) {
            // The index is 1-based, so 0 or anything above the array length throws
            // ArrayIndexOutOfBoundsException.
            return stringConfigurations[index - 1];
        }

        public NumberFieldConfiguration numberConfiguration(final int index) {
            // Same 1-based index as stringConfiguration, with null for an unconfigured number
            // field.
            return numberConfigurations[index - 1];
        }

        public List<StringFieldConfiguration> stringConfigurations() {
            // Returns a fresh list of the configured fields only, in field order. Positions in it
            // therefore no longer match field numbers once a field is skipped.
            final List<StringFieldConfiguration> result = new ArrayList<>();
            for (final StringFieldConfiguration configuration : stringConfigurations) {
                if (configuration != null) {
                    result.add(configuration);
                }
            }
            return result;
        }

        public List<ExtraAction> allExtraActions() {
            // Read-only view of the shared list, built while the constructor ran.
            return Collections.unmodifiableList(extraActions);
        }

        public static final class StringFieldConfiguration implements Serializable {
            public final StringFieldContent stringContent;
            public final Operator operator;

            StringFieldConfiguration(final StringFieldContent stringContent, final Operator operator) {
                this.stringContent = stringContent;
                this.operator = operator;
            }
        }

        public static final class NumberFieldConfiguration implements Serializable {
            public final NumberFieldContent numberContent;
            public final Operator operator;

            NumberFieldConfiguration(final NumberFieldContent numberContent, final Operator operator) {
                this.numberContent = numberContent;
                this.operator = operator;
            }
        }

        /** What a string field holds for an optionable. */
        public enum StringFieldContent {
            ALL_ACCESSORIES_REFERENCES,
            ALL_SHADES_CATEGORIES,
            ALL_SHADES_FAMILIES,
            ALL_SHADES_REFERENCES,
            EVERYTHING_WITHOUT_CANDIDATES_SHADE_CATEGORIES,
            FURNITURE_REFERENCE,
            SHADE_CATEGORIES,
            SHADE_CATEGORIES_WITH_EXCLUSION,
            SHADE_CATEGORIES_WITH_INCLUSION,
            STRUCTURE_SHADE_CATEGORIES,
            TARGET_REFERENCE,
            ZONE_EXCLUSION,
            ZONE_INCLUSION
        }

        /** What a number field holds for an optionable. */
        public enum NumberFieldContent {
            DOOR_HEIGHT,
            DOOR_WIDTH
        }

        /**
         * How a candidate's parameter is compared with the computed value. The classic operators
         * compare any comparable values; the others work on texts.
         */
        public enum Operator {
            EQUALS(true, false),
            LESS_OR_EQUALS(true, false),
            MORE_OR_EQUALS(true, false),
            CONTAINS(false, false),
            CONTAINS_WITH_HIGHEST_PRICE(false, true),
            STARTS_WITH(false, false);

            /**
             * Classic operators are EQUALS, LESS_OR_EQUALS and MORE_OR_EQUALS.
             */
            private final boolean classic;
            /**
             * True only for CONTAINS_WITH_HIGHEST_PRICE.
             */
            private final boolean highestPrice;

            Operator(final boolean classic, final boolean highestPrice) {
                this.classic = classic;
                this.highestPrice = highestPrice;
            }

            public boolean isClassic() {
                return classic;
            }

            public boolean chooseHighestPrice() {
                return highestPrice;
            }
        }

        /** Changes applied to the selected option after the selection. */
        public enum ExtraAction {
            CHATEAUDAX_PRICE_MODIFIER
        }
    }

    /**
     * Which furniture fields can be searched in this catalog, and under which names.
     */
    public static class SearchTempData implements Serializable {
        public boolean xSearchEnabled;
        public Optional<String> xSearchName = Optional.absent();
        public boolean ySearchEnabled;
        public Optional<String> ySearchName = Optional.absent();
        public boolean zSearchEnabled;
        public Optional<String> zSearchName = Optional.absent();
        public boolean nameSearchEnabled;
        public Optional<String> nameSearchName = Optional.absent();
        public boolean referenceSearchEnabled;
        public Optional<String> referenceSearchName = Optional.absent();
        public boolean collectionSearchEnabled;
        public Optional<String> collectionSearchName = Optional.absent();
        public boolean providerSearchEnabled;
        public Optional<String> providerSearchName = Optional.absent();
        /** The datasheet fields of the catalog. */
        public List<AbstractItem> genericItems = Lists.newArrayList();
    }

    /**
     * The searchable fields of the catalog: the predefined furniture fields (text fields searched
     * by content, dimensions by range, each on only when the catalog enables it), the simple
     * search over every text, and the datasheet fields.
     */
    public static final class SearchConfiguration implements Serializable {
        /**
         * The only predefined field that is always enabled; it has no name and no search name.
         */
        public final AbstractItem simpleSearch;
        public final AbstractItem nameItem;
        public final AbstractItem referenceItem;
        public final AbstractItem collectionItem;
        public final AbstractItem providerItem;
        public final AbstractItem xItem;
        public final AbstractItem yItem;
        public final AbstractItem zItem;
        public final List<AbstractItem> genericItems;

        SearchConfiguration(final SearchTempData data) {
            // Each predefined field gets a fixed negative id from -1 to -8, one per field.
            simpleSearch = predefined(-1, SearchField.SIMPLE_SEARCH, FieldType.TEXT, true, Optional.<String>absent());
            nameItem = predefined(-2, SearchField.NAME, FieldType.TEXT, data.nameSearchEnabled, data.nameSearchName);
            referenceItem = predefined(-3, SearchField.REFERENCE, FieldType.TEXT, data.referenceSearchEnabled, data.referenceSearchName);
            collectionItem = predefined(-4, SearchField.COLLECTION, FieldType.TEXT, data.collectionSearchEnabled, data.collectionSearchName);
            providerItem = predefined(-5, SearchField.PROVIDER, FieldType.TEXT, data.providerSearchEnabled, data.providerSearchName);
            xItem = predefined(-6, SearchField.X, FieldType.NUMERIC, data.xSearchEnabled, data.xSearchName);
            yItem = predefined(-7, SearchField.Y, FieldType.NUMERIC, data.ySearchEnabled, data.ySearchName);
            zItem = predefined(-8, SearchField.Z, FieldType.NUMERIC, data.zSearchEnabled, data.zSearchName);
            // The list is copied and then wrapped read-only, so neither later edits to the temp
            // data nor callers can change it.
            genericItems = Collections.unmodifiableList(Lists.newArrayList(data.genericItems));
        }

        private static AbstractItem predefined(final long id, final SearchField field, final FieldType type,
                                               final boolean enabled, final Optional<String> searchName) {
            final AbstractItem.AbstractItemTempData item = new AbstractItem.AbstractItemTempData();
            item.id = id;
            item.type = type;
            // Without a search name the field's name is an empty text.
            item.name = searchName.or("");
            item.predefinedSearchField = Optional.of(field);
            // A disabled field gets DISABLED. An enabled numeric field gets MINMAX, and an enabled
            // text field gets CONTAINS. So xSearchEnabled true gives xItem MINMAX, and
            // nameSearchEnabled false gives nameItem DISABLED.
            item.searchType = !enabled ? FieldSearchType.DISABLED
                    : type == FieldType.NUMERIC ? FieldSearchType.MINMAX : FieldSearchType.CONTAINS;
            item.searchName = searchName;
            return new AbstractItem(item);
        }
    }

    /**
     * Mutable holder filled by a loader before the Catalog constructor reads it. The name, texts,
     * currency and translation choice stay null unless set or initAsEmpty is called. A null option
     * text leaves that option field unconfigured.
     */
    public static class CatalogTempData {
        public long id;
        public String name;
        public String shortName;
        public String description;
        public List<FurnitureDescTabs.ServerTabs> furnitureDescriptionTabs = Lists.newArrayList();
        public Mode3d visualizationMode = Mode3d.USE_COMPANY_VALUE;
        public int companyId;
        public PhotoStyle catalogThumbnailPhotoStyle = PhotoStyle.FIT_CENTER;
        public PhotoStyle categoryPhotoStyle = PhotoStyle.FIT_CENTER;
        public PhotoStyle accessoriesPhotoStyle = PhotoStyle.FIT_CENTER;
        public PhotoStyle shadesPhotoStyle = PhotoStyle.FIT_CENTER;
        public PhotoStyle shadeCategoriesPhotoStyle = PhotoStyle.FIT_CENTER;
        public String xDimensionName;
        public String yDimensionName;
        public String zDimensionName;
        public String currency;
        public long primaryCategoryId;
        public long secondaryCategoryId;
        public boolean displayDatasheet;
        public boolean displayExtendedCells;
        /**
         * With no coefficient set, prices use a coefficient of one.
         */
        public BigDecimal defaultPriceCoefficient = BigDecimal.ONE;
        public String optionString1;
        public String optionString2;
        public String optionString3;
        public String optionString4;
        public String optionString5;
        public String optionNumber1;
        public String optionNumber2;
        public String optionNumber3;
        public String optionNumber4;
        public String optionNumber5;
        /**
         * The nested holders are created along with this object and filled in place, so these
         * references never change.
         */
        public final ParametricConfiguration.ParametricTempData parametricTempData = new ParametricConfiguration.ParametricTempData();
        public final ItemSorting.ItemSortingTempData sortingTempData = new ItemSorting.ItemSortingTempData();
        public final SearchTempData searchTempData = new SearchTempData();
        public MeasurementSystem measurementSystem = MeasurementSystem.METRIC;
        public TranslationChoice translationChoice;

        /**
         * An empty catalog: id -1, empty texts, default sorting.
         */
        public void initAsEmpty() {
            // Sets id -1 and empty texts and resets the sorting data. The translation choice is
            // left as it was.
            id = -1L;
            name = "";
            shortName = "";
            description = "";
            currency = "";
            sortingTempData.initAsEmpty();
        }
    }
}
