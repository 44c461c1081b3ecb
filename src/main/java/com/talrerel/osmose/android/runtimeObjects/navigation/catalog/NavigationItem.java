/*
 * Describes one catalog-browsing screen for use as a NavigationStack item: the catalog, company,
 * category, collection, furniture configuration, search query and parametric settings it shows,
 * and its display mode. The constructor derives the content type from the display mode, the
 * category and the single-catalog setting read from DataLayer. Static factories build items for
 * the start screen, search, bookmarks, datasheets, collections and parametric categories, looking
 * up companies through BookmarkService. The category loaders run their lookups inside an RxJava
 * chain. Equality covers only category, display mode, catalog, company and configuration, and the
 * stack compares exactly these when deciding whether an item is already present.
 */
package com.talrerel.osmose.android.runtimeObjects.navigation.catalog;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.talrerel.osmose.android.mensodemo.R;
import com.talrerel.osmose.android.runtimeObjects.navigation.NavigationStack;
import com.talrerel.osmose.core.cache.DataLayer;
import com.talrerel.osmose.core.database.BookmarkService;
import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.util.Pair2;
import com.talrerel.osmose.core.model.objects.runtime.Configuration;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Category;
import com.talrerel.osmose.core.model.objects.server.Company;
import com.talrerel.osmose.core.model.objects.server.FCollection;
import com.talrerel.osmose.core.model.objects.server.Furniture;
import com.talrerel.osmose.core.model.objects.server.ParametricConfiguration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class NavigationItem implements NavigationStack.StackItem {

    /**
     * Derived once in the constructor from displayMode and never passed in.
     */
    final ContentType contentType;
    public final DisplayMode displayMode;
    final Optional<Category> category;
    /**
     * Query, collection, action and parametric configuration are not part of equals or hashCode.
     * Two items differing only in these count as the same stack entry.
     */
    private final Optional<ParametricConfiguration> parametricConfiguration;
    private final Optional<ItemAction> action;
    private final Optional<String> query;
    private final Optional<FCollection> collection;
    @Nullable
    private final Catalog catalog;

    @Nullable
    private final Company company;

    /**
     * Optional pair composed of
     * - a furniture id
     * - an optional Configuration of that furniture
     **/
    private Optional<Pair2<Long, Optional<Configuration>>> configuration;

    /**
     * Not final and not compared by equals; it starts absent and changes only through setPosition.
     */
    private Optional<Integer> position = Optional.absent();

    private NavigationItem(
            @Nullable final Catalog catalog,
            @Nullable final Company company,
            final Optional<Category> category,
            final Optional<FCollection> collection,
            final Optional<Pair2<Long, Optional<Configuration>>> configuration,
            final DisplayMode displayMode,
            final Optional<String> query,
            final Optional<ParametricConfiguration> parametricConfiguration,
            final Optional<ItemAction> action) {
        this.category = category;
        this.collection = collection;
        this.configuration = configuration;
        this.query = query;
        this.displayMode = displayMode;
        this.parametricConfiguration = parametricConfiguration;
        this.action = action;
        this.catalog = catalog;
        this.company = company;

        // Read on each construction, so an item built before the single-catalog setting changes
        // keeps the content type it got then.
        final boolean singleCatalog = DataLayer.instance().settingsData().settings().isSingleCatalog();
        switch (this.displayMode) {
            case SPRINGBOARD:
                // Example: in single-catalog mode a springboard shows MAIN_CATEGORIES, otherwise
                // CATEGORIES.
                this.contentType = singleCatalog ?
                        ContentType.MAIN_CATEGORIES :
                        ContentType.CATEGORIES;
                break;
            case ALL_CHILDREN:
            case SEARCH_RESULTS:
            case BOOKMARKS:
                this.contentType = ContentType.FURNITURES;
                break;
            case COLLECTION:
            case COLLECTION_FOR_REPLACEMENT:
                this.contentType = ContentType.FURNITURES;
                break;
            case DATASHEET:
                this.contentType = ContentType.CONFIGURATION;
                break;
            case CATALOGS_FOR_SEARCH:
            case CATALOGS:
                this.contentType = ContentType.CATALOGS;
                break;
            case DIRECT_CHILDREN:
                // An absent category becomes -1 and is treated like the springboard, as is a
                // category whose id is -1. A category whose hasChildItems() is true shows
                // FURNITURES, otherwise CATEGORIES.
                final long categoryId = category.isPresent() ?
                        category.get().id() :
                        -1L;

                if (categoryId == -1L) {
                    this.contentType = singleCatalog ?
                            ContentType.MAIN_CATEGORIES :
                            ContentType.CATEGORIES;
                } else {
                    this.contentType = category.get().hasChildItems() ?
                            ContentType.FURNITURES :
                            ContentType.CATEGORIES;
                }
                break;
            case PARAMETRIC_DIMENSIONS:
            case PARAMETRIC_ITEM_COUNT:
            case PARAMETRIC_DIMENSIONS_OPTISSIME:
            case PARAMETRIC_ITEM_COUNT_OPTISSIME:
                // The four parametric modes, the ones flagged isParametricDisplay, all show OTHER
                // content.
                contentType = ContentType.OTHER;
                break;
            // Every current DisplayMode constant has a case, so this throws only for a constant
            // added to the enum without one here.
            default:
                throw new IllegalArgumentException("Unsupported display mode");
        }
    }

    public NavigationItem(
            @Nullable final Catalog catalog,
            @Nullable final Company company,
            final DisplayMode displayMode) {
        this(catalog, company, Optional.absent(), displayMode);
    }

    public NavigationItem(
            @Nullable final Catalog catalog,
            @Nullable final Company company,
            final Optional<Category> category,
            final DisplayMode displayMode) {
        this(catalog, company, category,
                Optional.absent(),
                Optional.absent(),
                displayMode,
                Optional.absent(),
                Optional.absent(),
                Optional.absent());
    }

    /**
     * Datasheet item for one furniture. The configuration pair holds the furniture id with no
     * Configuration yet, and the search query is carried along.
     */
    public NavigationItem(
            @Nullable final Catalog catalog,
            @Nullable final Company company,
            final long selectedFurnitureId,
            final Optional<String> query
    ) {
        this(catalog, company,
                Optional.absent(),
                Optional.absent(),
                Optional.of(
                        new Pair2<>(selectedFurnitureId, Optional.<Configuration>absent())
                ),
                DisplayMode.DATASHEET,
                query,
                Optional.absent(),
                Optional.absent());
    }

    /**
     * Copies every field except position and recomputes contentType for newMode. For example, a
     * DIRECT_CHILDREN item copied to DATASHEET gets CONFIGURATION content.
     */
    public NavigationItem(final NavigationItem oldItem, final DisplayMode newMode) {
        this(
                oldItem.catalog,
                oldItem.company,
                oldItem.category,
                oldItem.collection,
                oldItem.configuration,
                newMode,
                oldItem.query,
                oldItem.parametricConfiguration,
                oldItem.action
        );
    }

    /**
     * Lookups and construction run on the scheduler set by the first call. The result is delivered
     * on the one set by the second call. A missing category fails with the
     * wrong-link message.
     */
    public static Observable<NavigationItem> loadFromCategoryId(final Context context, final long categoryId) {
        // Observable.just defers the DataLayer lookup to subscription, so the query runs on the io
        // scheduler set in observeCategory. The observable emits one item or an error.
        return observeCategory(
                context,
                Observable.just(categoryId).map((id) -> requireCategory(context, findCategory(categoryId, id)))
        );
    }

    private static Category findCategory(long categoryId, Long id) {
        return DataLayer.instance().categoryData().find(categoryId);
    }

    /**
     * Turns a null lookup result into an IllegalArgumentException with the localized wrong-link
     * text. Because it is thrown inside map, RxJava delivers it to the subscriber's error
     * callback.
     */
    private static Category requireCategory(final Context context, @Nullable final Category category) {
        if (null == category) throw new IllegalArgumentException(context.getString(R.string.error_wrong_link));
        return category;
    }

    /**
     * Same chain as loadFromCategoryId, but the category is found by its name.
     */
    public static Observable<NavigationItem> loadFromCategoryName(final Context context, final String categoryName) {
        return observeCategory(
                context,
                Observable.just(categoryName)
                        .map((name) -> requireCategory(context, findCategoryByName(categoryName, name)))
        );
    }

    private static Category findCategoryByName(String categoryName, String name) {
        return DataLayer.instance().categoryData().find(categoryName);
    }

    private static Observable<NavigationItem> observeCategory(
            final Context context, Observable<Category> observable) {
        // Shared tail of both loaders: item creation, including the BookmarkService lookup, runs
        // with the category lookup on the io scheduler.
        return observable
                .map((category) -> NavigationItem.createFromCategory(context, category))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static NavigationItem createFromCategory(
            final Context context, final Category category) {
        if (null == category) throw new IllegalArgumentException(context.getString(R.string.error_wrong_link));
        final Company company = BookmarkService.getInstance().getCompany(category);
        // A category whose parametric entry point needs parametric data opens a parametric screen
        // instead of a DIRECT_CHILDREN listing.
        if (category.parametricEntryPoint().needsParametricData()) {
            return NavigationItem.forParametricCategory(company, category);
        }
        return new NavigationItem(
                category.catalog(),
                company,
                Optional.of(category),
                DisplayMode.DIRECT_CHILDREN
        );
    }

    public static NavigationItem createBookmarks() {
        // The catalog may be null; it is passed as is to getCompany and to the item.
        @Nullable final Catalog noCategoryBookmarks = DataLayer.catalogs().mainCatalog(false);
        return new NavigationItem(noCategoryBookmarks,
                BookmarkService.getInstance().getCompany(noCategoryBookmarks),
                DisplayMode.BOOKMARKS);
    }

    public static NavigationItem forFurniture(Furniture furniture, Optional<String> searchQuery) {
        return new NavigationItem(furniture.catalog(),
                BookmarkService.getInstance().getCompany(furniture.catalog()),
                furniture.id(),
                searchQuery
        );
    }

    /**
     * Three outcomes. A springboard, when the use_springboard resource allows it and, in
     * multi-catalog mode, mainCatalog(true) exists. Otherwise DIRECT_CHILDREN of the main catalog
     * in single-catalog mode. Otherwise the catalog list with no catalog or company.
     */
    public static NavigationItem createStartDisplay(final Context context) {
        @Nullable Company company = null;
        @Nullable Catalog catalog = null;
        boolean canUseSpringboard = context.getResources().getBoolean(R.bool.use_springboard);
        final boolean singleCatalog = DataLayer.instance().settingsData().settings().isSingleCatalog();
        // In multi-catalog mode the springboard also needs mainCatalog(true). When that is null,
        // canUseSpringboard turns false and the catalog list is shown instead.
        if (canUseSpringboard && !singleCatalog) {
            catalog = DataLayer.catalogs().mainCatalog(true);
            canUseSpringboard = catalog != null;
            if (canUseSpringboard) {
                company = BookmarkService.getInstance().getCompany(catalog);
            }
        }
        if (canUseSpringboard) {
            final Optional<Category> category;
            // Only a multi-catalog springboard opens a category, the catalog's primary binding; a
            // single-catalog springboard starts with none.
            if (!singleCatalog && catalog.hasPrimaryBinding()) {
                category = Optional.of(
                        DataLayer.instance().categoryData().find(catalog.primaryBinding()));
            } else category = Optional.absent();

            // Trace for single-catalog mode with the springboard allowed: the category is absent
            // and the catalog still null, so mainCatalog(false) is used and its company looked up,
            // and the item gets MAIN_CATEGORIES content.
            if (null == catalog) {
                catalog = category.isPresent() ? category.get().catalog() :
                        DataLayer.catalogs().mainCatalog(false);
                company = BookmarkService.getInstance().getCompany(catalog);
            }
            return new NavigationItem(
                    catalog,
                    company,
                    category,
                    DisplayMode.SPRINGBOARD
            );
        } else if (singleCatalog) {
            // No category is given, so the constructor resolves DIRECT_CHILDREN to
            // MAIN_CATEGORIES.
            final Catalog singleCatalogForMode =
                    DataLayer.catalogs().mainCatalog(true);
            final Company singleCompanyForMode =
                    BookmarkService.getInstance().getCompany(singleCatalogForMode);
            return new NavigationItem(singleCatalogForMode, singleCompanyForMode,
                    DisplayMode.DIRECT_CHILDREN);
        } else {
            // CATALOGS content makes this item catalog-level.
            return new NavigationItem(null, null,
                    DisplayMode.CATALOGS);
        }
    }

    /**
     * Without a main catalog, search starts from a catalog list (CATALOGS_FOR_SEARCH,
     * catalog-level content). Otherwise results are shown within that catalog.
     */
    public static NavigationItem createSearchResults() {
        final Catalog catalog = DataLayer.catalogs().mainCatalog(true);
        return (catalog != null) ?
                new NavigationItem(catalog, BookmarkService.getInstance().getCompany(catalog),
                        DisplayMode.SEARCH_RESULTS
                ) :
                new NavigationItem(null, null,
                        DisplayMode.CATALOGS_FOR_SEARCH
                );
    }

    /**
     * Maps the entry point to the dimensions variant of the parametric modes; the item-count modes
     * are never chosen here, and any other entry point throws. The action is DISPLAY_CATEGORY and
     * the parametric configuration comes from the category's catalog.
     */
    public static NavigationItem forParametricCategory(@Nullable final Company company, final Category category) {
        final @Nullable Catalog catalog = category.catalog();
        DisplayMode displayMode = null;
        switch (category.parametricEntryPoint()) {
            case OPTIMUM_V1:
                displayMode = DisplayMode.PARAMETRIC_DIMENSIONS;
                break;
            case OPTIMUM_OPTISSIME:
                displayMode = DisplayMode.PARAMETRIC_DIMENSIONS_OPTISSIME;
                break;
            default:
                throw new IllegalArgumentException(
                        "Cannot choose parametric display mode for "
                                + category.parametricEntryPoint());
        }
        return new NavigationItem(
                catalog,
                company,
                Optional.of(category),
                Optional.absent(),
                Optional.absent(),
                displayMode,
                Optional.absent(),
                Optional.of(category.catalog().parametricConfiguration()),
                Optional.of(ItemAction.DISPLAY_CATEGORY)
        );
    }

    /**
     * Always uses PARAMETRIC_DIMENSIONS. The configuration pair is keyed by the furniture id, and
     * the parametric configuration is the furniture's own.
     */
    public static NavigationItem forConfiguration(
            @Nullable final Catalog catalog,
            @Nullable final Company company,
            final Configuration configuration,
            final ItemAction action
    ) {
        return new NavigationItem(catalog, company,
                Optional.absent(),
                Optional.absent(),
                Optional.of(
                        new Pair2<>(
                                configuration.furniture().id(),
                                Optional.of(configuration))
                ),
                DisplayMode.PARAMETRIC_DIMENSIONS,
                Optional.absent(),
                Optional.of(configuration.furniture().parametricConfiguration()),
                Optional.of(action)
        );
    }


    /**
     * Allows navigating the collection in order to choose a replacement to a furniture
     */
    public static NavigationItem forCollectionReplacement(final Configuration configuration) {
        // The pair keeps the furniture being replaced and its configuration; the collection is
        // taken from that furniture, and the content type becomes FURNITURES.
        final Pair2<Long, Optional<Configuration>> furnitureConfiguration = new Pair2<>(configuration.furniture().id(),
                Optional.of(configuration));
        @Nullable final Company company = BookmarkService.getInstance().getCompany(configuration.furniture().catalog());
        return new NavigationItem(configuration.furniture().catalog(), company,
                Optional.absent(),
                configuration.furniture().collection(),
                Optional.of(furnitureConfiguration),
                DisplayMode.COLLECTION_FOR_REPLACEMENT,
                Optional.absent(),
                Optional.absent(),
                Optional.absent());
    }

    /**
     * Built from the same fields as forCollectionReplacement; only the display mode differs, which
     * also makes the two items unequal.
     */
    public static NavigationItem forCollection(final Configuration configuration) {
        final Pair2<Long, Optional<Configuration>> furnitureConfiguration = new Pair2<>(configuration.furniture().id(),
                Optional.of(configuration));
        @Nullable final Company company = BookmarkService.getInstance().getCompany(configuration.furniture().catalog());
        return new NavigationItem(configuration.furniture().catalog(), company,
                Optional.absent(),
                configuration.furniture().collection(),
                Optional.of(furnitureConfiguration),
                DisplayMode.COLLECTION,
                Optional.absent(),
                Optional.absent(),
                Optional.absent());
    }

    public final Optional<String> getQuery() {
        return query;
    }

    public final Optional<Category> getCategory() {
        return category;
    }

    public final Optional<FCollection> getCollection() {
        return collection;
    }

    public final Optional<Pair2<Long, Optional<Configuration>>> getConfigurationSelection() {
        return configuration;
    }

    /**
     * Returns the pair's first element, the furniture id. Items from forFurniture have one even
     * though no Configuration is attached.
     */
    public final Optional<Long> getConfigurationId() {
        if (configuration.isPresent()) {
            return Optional.of(configuration.get().first);
        }
        return Optional.absent();
    }

    /**
     * Absent both when no pair is set and when the pair carries no Configuration, as in items from
     * forFurniture.
     */
    public final Optional<Configuration> getConfiguration() {
        if (configuration.isPresent()) {
            return configuration.get().second;
        }
        return Optional.absent();
    }

    /**
     * Rebuilds the pair from the configuration's own furniture id; an absent argument clears the
     * id as well. Since configuration takes part in equals and hashCode, calling this on an item
     * already held in a stack or hashed collection changes how it matches.
     */
    public final void setConfiguration(Optional<Configuration> configuration) {
        if (configuration.isPresent()) {
            this.configuration = Optional.of(new Pair2<>(
                    configuration.get().furniture().id(),
                    configuration
            ));
            return;
        }
        this.configuration = Optional.absent();
    }

    @Nullable
    public final Catalog getCatalog() {
        return catalog;
    }

    @Nullable
    public final Company getCompany() {
        return company;
    }

    public final DisplayMode getDisplayMode() {
        return displayMode;
    }

    public final ContentType getContentType() {
        return contentType;
    }

    public final Optional<ParametricConfiguration> getParametricConfiguration() {
        return parametricConfiguration;
    }

    public final Optional<ItemAction> getAction() {
        return action;
    }

    public final Optional<Integer> getPosition() {
        return position;
    }

    public final void setPosition(final Optional<Integer> position) {
        this.position = position;
    }

    /**
     * True only for CATALOGS content, that is the CATALOGS and CATALOGS_FOR_SEARCH modes.
     * NavigationStack clears the navigator's choice after pushing forward past such an item.
     */
    @Override
    public final boolean isCatalogLevel() {
        return this.contentType.equals(ContentType.CATALOGS);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        // The exact class check means a subclass instance never equals a NavigationItem. Position
        // and contentType are ignored too, so equal items can still differ in content type if the
        // single-catalog setting changed between their constructions.
        if (null == other || other.getClass() != NavigationItem.class) return false;
        final NavigationItem item = (NavigationItem) other;
        return
                ObjectUtils.equal(this.category, item.category)
                        && ObjectUtils.equal(this.displayMode, item.displayMode)
                        && ObjectUtils.equal(this.catalog, item.catalog)
                        && ObjectUtils.equal(this.company, item.company)
                        && ObjectUtils.equal(this.configuration, item.configuration);
    }

    @Override
    public int hashCode() {
        // Folds in, starting from 0, the same five fields that equals compares, so equal items
        // produce the same hash.
        return ObjectUtils.hash(
                ObjectUtils.hash(
                        ObjectUtils.hash(
                                ObjectUtils.hash(
                                        ObjectUtils.hash(
                                                0,
                                                category
                                        ),
                                        configuration
                                ),
                                displayMode
                        ),
                        catalog
                ),
                company
        );
    }

    /**
     * Set by forParametricCategory (always DISPLAY_CATEGORY) and forConfiguration; absent for
     * items from the other factories.
     */
    public enum ItemAction {
        ADD_TO_CART, DISPLAY_CATEGORY, VISUALIZE
    }

    public enum ContentType {
        CATALOGS, CATEGORIES, CONFIGURATION, FURNITURES, MAIN_CATEGORIES, OTHER
    }

    /**
     * Each mode records whether it is a parametric display; the constructor maps every flagged
     * mode to ContentType.OTHER.
     */
    public enum DisplayMode {
        ALL_CHILDREN(false),
        BOOKMARKS(false),
        CATALOGS(false),
        CATALOGS_FOR_SEARCH(false),
        COLLECTION(false),
        COLLECTION_FOR_REPLACEMENT(false),
        DIRECT_CHILDREN(false),
        DATASHEET(false),
        PARAMETRIC_DIMENSIONS(true),
        PARAMETRIC_DIMENSIONS_OPTISSIME(true),
        PARAMETRIC_ITEM_COUNT(true),
        PARAMETRIC_ITEM_COUNT_OPTISSIME(true),
        SEARCH_RESULTS(false),
        SPRINGBOARD(false);
        private final boolean isParametricDisplay;

        DisplayMode(final boolean isParametricDisplay) {
            this.isParametricDisplay = isParametricDisplay;
        }

        public final boolean isParametricDisplay() {
            return isParametricDisplay;
        }
    }

}
