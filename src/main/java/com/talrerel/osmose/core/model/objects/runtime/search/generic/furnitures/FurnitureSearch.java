package com.talrerel.osmose.core.model.objects.runtime.search.generic.furnitures;

import com.talrerel.osmose.core.model.objects.runtime.search.generic.Search;

/**
 * The values the furnitures of a catalog are searched with.
 */
public final class FurnitureSearch extends Search<FurnitureField> {
}
