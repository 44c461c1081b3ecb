/*
 * Declares an empty final class that has no fields or methods and cannot be subclassed.
 */
package com.talrerel.osmose.android.activities.visualization;

public final class ArStateSwitchMap {
}
