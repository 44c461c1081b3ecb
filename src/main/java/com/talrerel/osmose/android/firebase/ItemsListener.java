/*
 * Adds no members of its own; implementers supply Analytics.Listener's callbacks.
 */
package com.talrerel.osmose.android.firebase;

import com.talrerel.osmose.android.database.Analytics;

public interface ItemsListener extends Analytics.Listener {
}
