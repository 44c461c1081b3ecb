package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import java.io.Serializable;
import java.util.List;

/**
 * The furniture fields a catalog can be searched on, in display order.
 */
public final class FurnitureFields implements Serializable {
    public final List<FurnitureField> fields;

    public FurnitureFields(final List<FurnitureField> fields) {
        this.fields = fields;
    }
}
