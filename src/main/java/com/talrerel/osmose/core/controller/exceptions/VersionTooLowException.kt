package com.talrerel.osmose.core.controller.exceptions

/** A project file written in a format older than the one this reader supports. */
class VersionTooLowException(detailMessage: String) : RuntimeException(detailMessage)
