/*
 * Checked IOException subtype carrying only a message, with no cause.
 */
package com.talrerel.osmose.core.controller.exceptions

import java.io.IOException

class NetworkException(detailMessage: String) : IOException(detailMessage)
