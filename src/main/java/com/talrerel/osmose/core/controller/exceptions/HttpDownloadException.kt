package com.talrerel.osmose.core.controller.exceptions

import java.io.IOException

/** A file download answered with an HTTP status other than success. */
class HttpDownloadException(val code: Int, detailMessage: String) : IOException(detailMessage)
