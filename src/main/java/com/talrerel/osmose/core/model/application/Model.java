/*
 * Holds one process-wide Model whose three collaborators are reached through static accessors, and
 * caches the ecotax mode and each catalog's price display flag. initialize must run before any
 * accessor, since they dereference the static instance; calling it again nulls the old instance's
 * fields and installs a new one.
 */
package com.talrerel.osmose.core.model.application;

import com.google.common.collect.Maps;
import com.talrerel.osmose.core.model.enums.prices.EcotaxMode;
import com.talrerel.osmose.core.model.objects.server.Catalog;
import com.talrerel.osmose.core.model.objects.server.Furniture;

import java.util.Map;

/** Singleton to access ModelApp instance and other stuff. */
public class Model {
    private ModelApp appImplementation;
    private FileApp fileApp;
    private ControllerInterface controller;
    /**
     * Maps catalog id to its price display flag; filled lazily by rawPriceDisplay and emptied by
     * invalidatePriceDisplay.
     */
    private static final Map<Long, Boolean> CATALOG_PRICE_DISPLAY_CACHE = Maps.newHashMapWithExpectedSize(50);
    /**
     * Set on first read; initialize does not reset it, so it keeps the value from the first
     * ModelApp asked.
     */
    private static EcotaxMode cachedEcotaxMode;
    private static Model instance;

    private Model(ModelApp impl, FileApp files, ControllerInterface controller) {
        appImplementation = impl;
        fileApp = files;
        this.controller = controller;
    }

    public static void initialize(ModelApp modelImplementation, FileApp fileApp,
                                  ControllerInterface controller) {
        if (Model.instance != null) {
            Model.instance.free();
        }
        Model.instance = new Model(modelImplementation, fileApp, controller);
    }

    private void free() {
        appImplementation = null;
        fileApp = null;
        controller = null;
    }

    public static ModelApp instance() {
        return instance.appImplementation;
    }

    public static FileApp files() {
        return instance.fileApp;
    }

    public static ControllerInterface controller() {
        return instance.controller;
    }

    public static EcotaxMode ecotaxMode() {
        if (cachedEcotaxMode == null) {
            cachedEcotaxMode = Model.instance().ecotaxMode();
        }
        return cachedEcotaxMode;
    }

    /**
     * @return {@link Model#rawPriceDisplay(Catalog)} of the furniture's catalog if the furniture
     * displays the original price value, false otherwise.
     */
    public static boolean correctedPriceDisplay(Furniture furniture) {
        // Short-circuits: the catalog is not looked up when the furniture does not display the
        // original price.
        return furniture.displayPriceOriginalValue() && rawPriceDisplay(furniture.catalog());
    }

    /** Price display setting of the catalog, cached per catalog id. */
    public static boolean rawPriceDisplay(Catalog catalog) {
        Boolean displayRawPrice = CATALOG_PRICE_DISPLAY_CACHE.get(catalog.getId());
        if (displayRawPrice == null) {
            // On a miss the flag comes from ModelApp.correctedPriceDisplay and is stored under the
            // catalog id.
            displayRawPrice = Model.instance().correctedPriceDisplay(catalog);
            CATALOG_PRICE_DISPLAY_CACHE.put(catalog.getId(), displayRawPrice);
        }
        return displayRawPrice;
    }

    /** Toggles the price display of the catalog and clears the cached settings. */
    public static void togglePriceDisplay(Catalog catalog) {
        // Reads the current flag, possibly cached, and stores its negation; for example a cached
        // true sets the catalog to false, then the cleared cache makes the next read ask ModelApp
        // again.
        Model.instance().setPriceDisplay(catalog, !rawPriceDisplay(catalog));
        invalidatePriceDisplay();
    }

    public static void invalidatePriceDisplay() {
        CATALOG_PRICE_DISPLAY_CACHE.clear();
    }
}
