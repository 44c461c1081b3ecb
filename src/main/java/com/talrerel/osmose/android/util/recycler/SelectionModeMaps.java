/*
 * Declares a final class that itself declares no fields, constructors or methods.
 */
package com.talrerel.osmose.android.util.recycler;

public final class SelectionModeMaps {
}
