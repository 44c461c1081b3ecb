package com.talrerel.osmose.android.contract

/**
 * A connection to Facebook sharing, when the application has one.
 */
interface FacebookConnector
