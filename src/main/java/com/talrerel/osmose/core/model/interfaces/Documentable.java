/*
 * Implementations expose a single pair of a string and a long through getFileableInfo.
 */
package com.talrerel.osmose.core.model.interfaces;

import com.talrerel.osmose.core.util.Pair2;

public interface Documentable {
    Pair2<String, Long> getFileableInfo();
}
