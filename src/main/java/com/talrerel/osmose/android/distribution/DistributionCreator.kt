/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.talrerel.osmose.android.distribution

object DistributionCreator
