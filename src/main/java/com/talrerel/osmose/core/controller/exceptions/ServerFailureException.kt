package com.talrerel.osmose.core.controller.exceptions

/** The server answered with a failure of its own. */
class ServerFailureException(detailMessage: String) : RuntimeException(detailMessage)
