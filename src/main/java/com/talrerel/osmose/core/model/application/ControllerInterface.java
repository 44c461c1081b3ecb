/*
 * Lists what the model asks of its host: the main catalog, shade and accessory configuration by
 * id, display switches, the quote endpoint, and callbacks for user id and language changes.
 */
package com.talrerel.osmose.core.model.application;

import com.google.common.base.Optional;
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig;
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig;
import com.talrerel.osmose.core.model.objects.server.Catalog;

public interface ControllerInterface {
    Catalog mainCatalog();
    ShadeConfig shadeConfigFor(long shadeId);
    /**
     * The furniture id is Optional, so a lookup can be made without one.
     */
    AccessoryConfig accessoryConfigFor(long accessoryId, Optional<Long> furnitureId);
    boolean isPreviewModeEnabled();
    boolean enableApproximativeAccessoryMatching();
    boolean forceHideDatasheetWebLink();
    boolean shouldHideFurnitureReferences();
    boolean forceHidePartsTargets();
    boolean canDisplayPoicButton();

    void onUserIdChanged(Optional<String> newId);
    void onLanguageChanged();

    String quoteEndpoint();

}
