/*
 * Declares an empty final class with no fields or methods.
 */
package com.talrerel.osmose.android.util;

public final class ArCoreInstallStatusMap {}
