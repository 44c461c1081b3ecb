package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.model.objects.server.Category
import com.talrerel.osmose.core.model.objects.server.CategoryChild

/**
 * @param T         the type of `CategoryChild`
 * @param parentIds the parents that the receiver is part of
 * @return the receiver, with parent sorting disabled unless it belongs to exactly one parent.
 */
fun <T : CategoryChild> T.processChildForParents(
    parentIds: Map<Long, Category>
): T {
    // With zero parents or several, no single parent's order applies, so parent sorting is
    // disabled. Exactly one parent keeps it.
    if (parentIds.size != 1) {
        disableParentSorting()
    }
    return this
}
