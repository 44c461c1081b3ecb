package com.talrerel.osmose.core.datalayer.providers.cache

import com.google.common.base.Optional
import com.talrerel.osmose.core.cache.DataResult
import com.talrerel.osmose.core.model.enums.SortingOrder
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch

/**
 * Reads the themes of dressings out of the catalog cache.
 */
interface DressingThemeProvider {
    /** Id, name and dressing id of the themes that hold no shade. */
    fun emptyThemes(): DataResult

    /**
     * The themes of a dressing that match the search: the one of [themeId] when given, else its
     * default theme when [onlyDefault], else all of them, in the [sorting] order. CLASSIC reads id,
     * name, reference, price, is_default, dressing id and position; FOR_COUNT their number;
     * IDS_ONLY their ids.
     */
    fun fetch(
        themeId: Optional<Long>,
        dressingId: Long,
        search: ShadeSearch.ShadeSearchOutput,
        onlyDefault: Boolean,
        mode: Mode,
        sorting: SortingOrder
    ): DataResult

    /** One row: the number of themes of the dressing, and the highest of their prices (null when none has one). */
    fun fetchShadeInfo(dressingId: Long): DataResult

    enum class Mode { CLASSIC, FOR_COUNT, IDS_ONLY }
}
