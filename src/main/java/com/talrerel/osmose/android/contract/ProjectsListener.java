/*
 * Adds no members; implementers supply only the Analytics.Listener callbacks.
 */
package com.talrerel.osmose.android.contract;

import com.talrerel.osmose.android.database.Analytics;

public interface ProjectsListener extends Analytics.Listener {
}
