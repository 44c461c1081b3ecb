package com.talrerel.osmose.core.model.configuration;

import com.talrerel.osmose.core.utils.ObjectUtils;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.FormatType;
import com.talrerel.osmose.core.model.enums.application.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Configurable properties of the application.
 */
public final class ModelConfiguration {
    /**
     * Static holder with no instances.
     */
    private ModelConfiguration() {
    }

    public static boolean enableThemeSearch = true;
    /* Show/hides the Theme Button */
    public static boolean enableThemeButton = true;
    /**
     * Flags are static and mutable, so they are shared by the whole process and read at their
     * current value.
     */
    public static boolean needsVuforiaData = true;
    public static boolean isARAvailable;
    public static boolean isASmartphone;
    public static boolean enableConfiguratorBannerRecap;
    public static boolean enableConfiguratorAlbum;
    public static boolean enableConfiguratorNavigation;
    public static boolean enableConfiguratorBookmarks;
    public static boolean enableConfiguratorDatasheet;
    public static boolean enableInternalScreenshots = true;
    public static boolean closeToolboxOnConfigurationEvent;
    public static boolean configurationNeedsPOICButton = true;
    public static boolean enableIntroductiveVideo = true;
    /* Duration of the animation that displays/hides the configurator toolbox */
    public static long configuratorToolboxAnimDuration;
    public static String bannerCategoriesForChooser = "";
    public static String bannerChooserTitle = "";
    public static boolean disableCart;
    /* Sets if we always want to display this or not in the Recap */
    public static boolean displayAccessoriesInRecap = true;
    public static boolean enableProjectSavingAutomatic;
    public static boolean enableProjectSavingPromptSingleProduct;
    public static boolean enableLastFurnitureDeletion;
    public static boolean hideAccessorySections;
    public static boolean hidePriceDetails;
    public static boolean hidePrices;
    public static boolean disableI3DBVersion;
    /* Sets the default camera angle for the horizontal axis */
    public static float cameraDefaultAngleHorizontal = Float.POSITIVE_INFINITY;
    /* Sets the default camera angle for the vertical axis */
    public static float cameraDefaultAngleVertical = Float.POSITIVE_INFINITY;
    public static boolean enableAdvancedSelection;
    public static boolean enableEcolixApis;
    public static boolean enableShadeSpringboard;
    public static boolean isScreenshotGenerator;
    public static boolean isScreenshotGeneratorTransparent;
    /**
     * Empty string is the default.
     */
    public static String screenshotatorEmptyG3dj = "";
    public static String screenshotatorEmptyI3db = "";
    public static boolean enableConfiguratorPriceDetailsPopup;
    public static boolean enableMultiSelection = true;
    /* Displays all categories of enhancements/shade in the chooser, by default : true */
    public static boolean displayShadeCategoriesInChoosers = true;
    /* Displays the reference of enhancements/shades in the chooser, by default : false */
    public static boolean displayShadeReferenceInChoosers;
    public static boolean linkShadePriceToFurnitureOption;
    /* Shows a hint in the catalogs list */
    public static boolean enableCatalogOpeningHint = true;

    /**
     * Cache of capitalized {@link Strings} texts suffixed with a colon.
     */
    private static final Map<Strings, String> capitalizedWithColons
            = new HashMap<Strings, String>();

    /**
     * Clears the cache of capitalized texts.
     */
    public static void clearCache() {
        // Call this after a language change; otherwise cached texts stay in the old language.
        capitalizedWithColons.clear();
    }

    /**
     * Localized text of a {@link Strings}, capitalized and suffixed with a colon. Cached.
     */
    public static String capitalizedWithColon(Strings string) {
        String capitalized = capitalizedWithColons.get(string);
        // Nothing is ever cached as null, so a null from get always means a cache miss.
        if (capitalized == null) {
            capitalized = ObjectUtils.capitalizeWithColon(
                    Model.instance().text(string)
            );
            capitalizedWithColons.put(string, capitalized);
        }
        return capitalized;
    }

    /**
     * Get a text for this {@link Strings}, capitalized and suffixed with a colon, with the given
     * format.
     */
    public static String capitalizedWithColonAndFormat(Strings string, FormatType format) {
        // Formatting is applied after the cache lookup, so the format is never stored in the
        // cache.
        return Model.instance().formatText(
                format,
                capitalizedWithColon(string)
        );
    }

    /**
     * Get a text for this {@link Strings} with the given format.
     */
    public static String format(Strings string, FormatType format) {
        // Uncached; looks up and formats the text on every call.
        return Model.instance().formatText(format, Model.instance().text(string));
    }
}
