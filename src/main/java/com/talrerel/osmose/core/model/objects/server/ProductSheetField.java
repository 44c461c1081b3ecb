package com.talrerel.osmose.core.model.objects.server;

/**
 * A datasheet field defined by the catalog.
 */
public class ProductSheetField extends AbstractItem {
    public ProductSheetField(final ProductSheetFieldTempData data) {
        super(data);
    }

    public static class ProductSheetFieldTempData extends AbstractItemTempData {
    }
}
