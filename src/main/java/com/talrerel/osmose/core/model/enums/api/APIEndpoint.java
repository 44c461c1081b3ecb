/*
 * Catalogues every server resource the application talks to. Each constant carries a display name,
 * a required flag, list/diff/json flags, a relative server endpoint and an optional direct URL
 * with its call mode. The constructor checks these combinations while the enum initializes and
 * derives the diff and to-remove URLs from the endpoint. Callers use the flag getters to decide
 * how to fetch each resource, directCall to build a request for direct-URL entries, and from to
 * map an endpoint path back to its constant.
 */
package com.talrerel.osmose.core.model.enums.api;

import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;

public enum APIEndpoint {
    /**
     * Arguments run: display name, isRequired, isList, diffCompatible, jsonCompatible,
     * serverEndpoint, directUrl, directCallMode; most entries share this all-true shape with an
     * endpoint and no direct URL, so they rely on the diff-compatible branch of the constructor.
     */
    ACCESSORIES(
            "Accessories", true, true, true, true, "accessories", null, null),
    ASSEMBLY_CONFIGURATIONS(
            "Assembly configurations",
            true,
            true,
            true,
            true,
            "accessorization/assembly_configurations",
            null,
            null),
    ASSEMBLY_LINKS(
            "Assembly links",
            true,
            true,
            true,
            true,
            "accessorization/assembly_links",
            null,
            null),
    ASSEMBLY_LOCATIONS(
            "Assembly locations",
            true,
            true,
            true,
            true,
            "accessorization/locations",
            null,
            null),
    ASSEMBLY_LOCATION_LINKS(
            "Assembly location links",
            true,
            true,
            true,
            true,
            "accessorization/location_links",
            null,
            null),
    ASSEMBLY_THEMES(
            "Assembly themes",
            true,
            true,
            true,
            true,
            "accessorization/themes",
            null,
            null),
    ASSEMBLY_THEME_LINKS(
            "Assembly theme links",
            true,
            true,
            true,
            true,
            "accessorization/theme_links",
            null,
            null),
    CATALOGS("Catalogs", true, true, true, true, "catalogs", null, null),
    CATALOG_LANG_LINKS(
            "Catalog - lang links", true, true, true, true, "catalog_lang_links", null, null),
    CATEGORIES("Categories", true, true, true, true, "categories", null, null),
    CATEGORY_CAPTURES_LINKS(
            "Category-captures links",
            true,
            true,
            true,
            true,
            "category_capture_links",
            null,
            null),
    COLLECTIONS("Collections", true, true, true, true, "collections", null, null),
    COMPANIES("Companies", true, true, true, true, "companies", null, null),
    DOCUMENTS("Documents", true, true, true, true, "documents", null, null),
    DRESSING_CONFIGURATION(
            "Dressing configurations",
            true,
            true,
            true,
            true,
            "dressing_configurations",
            null,
            null),
    DRESSING_SHADE_LINKS(
            "Dressing shade links", true, true, true, true, "dressing_links", null, null),
    DYNAMIC_FIELD_LINKS(
            "Datasheet item links", true, true, true, true, "dynamic_fields", null, null),
    ECOLIX_CONFIGURATION_MATCHING(
            "Ecolix configuration matching",
            true,
            true,
            true,
            true,
            "ecolix/configuration_matchings",
            null,
            null),
    ECOLIX_OPTIONS("Ecolix options", true, true, true, true, "ecolix/options", null, null),
    FURNITURES("Furnitures", true, true, true, true, "furnitures", null, null),
    FURNITURE_VARIANTS(
            "Furniture variants", true, true, true, true, "furniture_variants", null, null),
    FURNITURE_VARIANT_LINKS(
            "Furniture variant links", true, true, true, true, "furniture_variant_links", null, null),
    HOMEPAGES("Homepages", true, true, true, true, "homepages", null, null),
    /**
     * Not diff or json compatible and without an endpoint, so the constructor accepts it only
     * because a direct URL and GET mode are both supplied; its diffUrl and toRemoveUrl stay null.
     */
    JSONS(
            "JSONS", false, true, false, false, null, "jsons.json", ApiCallMode.GET),
    LANGS("Langs", true, true, true, true, "langs", null, null),
    LOCATION_OVERRIDES(
            "Location overrides",
            true,
            true,
            true,
            true,
            "modelable_location_overrides",
            null,
            null),
    OPTIONS("Options", true, true, true, true, "options", null, null),
    OPTION_ITEM("Option items", true, true, true, true, "option_items", null, null),
    PHOTO_VERSION("Photo versions", true, true, true, true, "photo_versions", null, null),
    POIS("POIS", true, true, true, true, "point_of_informations", null, null),
    PPOIS("PPOIS", true, true, true, true, "photo_point_of_informations", null, null),
    PREDEFINED_PROJECT(
            "Predefined projects", true, true, true, true, "predefined_projects", null, null),
    PRICE_CONFIGURATION(
            "Price configurations", true, true, true, true, "price_configurations", null, null),
    PRICE_CONFIGURATION_LINK(
            "Price configuration links",
            true,
            true,
            true,
            true,
            "price_configuration_links",
            null,
            null),
    PRODUCT_SHEET_FIELDS(
            "Datasheet items", true, true, true, true, "product_sheet_fields", null, null),
    /**
     * The direct URL is concatenated once, when the enum class initializes, so Model.controller()
     * must already return a usable controller then, and later changes to quoteEndpoint() are not
     * reflected.
     */
    QUOTE_CONNECTOR(
            "Cart connector",
            false,
            false,
            false,
            false,
            null,
            "connectors/ecolix/" + Model.controller().quoteEndpoint(),
            ApiCallMode.POST),
    /**
     * Like QUOTE_CONNECTOR, a POST-only direct call that is neither required nor listed.
     */
    SECURITY("Security API", false, false, false, false, null, "security", ApiCallMode.POST),
    SERVER_CAPTURES("Server captures", true, true, true, true, "captures", null, null),
    SHADES("Shades", true, true, true, true, "shades", null, null),
    SHADE_CATEGORIES(
            "Shade categories", true, true, true, true, "shade_categories", null, null),
    SHADE_CATEGORY_LINKS(
            "Shade category links", true, true, true, true, "shade_category_links", null, null),
    STRUCTURES("Structures", true, true, true, true, "structures", null, null),
    TAGS("Tags", true, true, true, true, "tags", null, null),
    TAG_LINKS("Tag links", true, true, true, true, "tag_links", null, null),
    THEMES("Themes", true, true, true, true, "themes", null, null),
    THEME_LINKS("Theme links", true, true, true, true, "theme_links", null, null),
    /**
     * TIME and USER_INFOS follow the same direct-GET-only pattern, with a null endpoint, so from
     * never returns them.
     */
    TIME("Time", false, false, false, false, null, "time/current.json", ApiCallMode.GET),
    TRENDS("Trends", true, true, true, true, "trends", null, null),
    USER_INFOS(
            "User infos", false, false, false, false, null, "user_info.json", ApiCallMode.GET),
    /**
     * Has both forms: the json flag forces a server endpoint, yielding diffUrl "version/diff.json"
     * although it is not diff compatible, while directCall issues a GET on "version/current.json".
     */
    VERSION("Version", true, false, false, true, "version", "version/current.json", ApiCallMode.GET),
    ZONES("Zones", true, true, true, true, "zones", null, null),
    ZONE_LINKS("Zone links", true, true, true, true, "zone_links", null, null),
    ZONE_OVERRIDES(
            "Zone overrides", true, true, true, true, "modelable_zone_overrides", null, null);

    /**
     * Public read-only values; diffUrl and toRemoveUrl are derived in the constructor and are null
     * whenever serverEndpoint is null.
     */
    public final String apiName;
    public final boolean isRequired;
    public final String diffUrl;
    public final String toRemoveUrl;
    public final String serverEndpoint;

    /**
     * True if the object is part of a listed results.
     */
    private final boolean isList;
    /**
     * True if the object is able to be diffed.
     */
    private final boolean diffCompatible;
    /**
     * True if the object is cached as json.
     */
    private final boolean jsonCompatible;
    /**
     * Url called directly, if any.
     */
    private final String directUrl;
    /**
     * Call mode used for the direct url.
     */
    private final ApiCallMode directCallMode;

    /**
     * Validation throws IllegalArgumentException, and because enum constants are built during
     * class initialization, a bad combination makes the first use of APIEndpoint fail with
     * ExceptionInInitializerError.
     */
    APIEndpoint(
            final String apiName,
            final boolean isRequired,
            final boolean isList,
            final boolean diffCompatible,
            final boolean jsonCompatible,
            final String serverEndpoint,
            final String directUrl,
            final ApiCallMode directCallMode) {
        this.apiName = apiName;
        this.isRequired = isRequired;
        this.isList = isList;
        this.diffCompatible = diffCompatible;
        this.jsonCompatible = jsonCompatible;
        // A supplied direct URL takes precedence over diff support and must come with a call mode.
        if (directUrl != null) {
            if (directCallMode == null) {
                throw new IllegalArgumentException(
                        apiName + " defines a direct call url, but no direct call mode.");
            }
            this.directUrl = directUrl;
            this.directCallMode = directCallMode;
        } else if (isDiffCompatible()) {
            this.directUrl = null;
            this.directCallMode = ApiCallMode.GET; // never used.
        } else {
            // Reached when an entry has neither a direct URL nor diff support, that is a false
            // diff flag together with a null direct URL.
            throw new IllegalArgumentException(
                    apiName + " is not diff compatible, but no direct url is provided.");
        }
        if (serverEndpoint != null) {
            this.serverEndpoint = serverEndpoint;
            // Example: endpoint "tags" gives diffUrl "tags/diff.json" and toRemoveUrl
            // "tags/to_remove.json"; nested paths such as "accessorization/themes" are suffixed
            // the same way.
            this.diffUrl = serverEndpoint + "/diff.json";
            this.toRemoveUrl = serverEndpoint + "/to_remove.json";
        } else if (diffCompatible || jsonCompatible) {
            throw new IllegalArgumentException(
                    apiName + " is diff or json compatible, but no server endpoint is provided.");
        } else {
            this.serverEndpoint = null;
            this.diffUrl = null;
            this.toRemoveUrl = null;
        }
    }

    public final boolean isList() {
        return isList;
    }

    public final boolean isDiffCompatible() {
        return diffCompatible;
    }

    public final boolean isCachedJsonCompatible() {
        return jsonCompatible;
    }

    /**
     * Builds a fresh ApiCall against the TALREREL API on each call, e.g. TIME yields a GET on
     * "time/current.json"; constants without a direct URL, such as TAGS, return null, so callers
     * must check.
     */
    public final ApiCall directCall() {
        if (directUrl != null)
            return new ApiCall(ApiType.TALREREL, directCallMode, directUrl, null, null, null);
        else return null;
    }

    /**
     * Exact, case-sensitive match on serverEndpoint, e.g. "accessorization/themes" returns
     * ASSEMBLY_THEMES; unknown paths return null, and a null excerpt throws NullPointerException
     * on the first comparison.
     */
    public static APIEndpoint from(final String excerpt) {
        for (final APIEndpoint block : APIEndpoint.values()) {
            if (excerpt.equals(block.serverEndpoint)) return block;
        }
        return null;
    }
}
