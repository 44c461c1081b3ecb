package com.talrerel.osmose.core.controller.exceptions

/** A project file written by a newer application than this one. */
class VersionTooHighException(detailMessage: String) : RuntimeException(detailMessage)
