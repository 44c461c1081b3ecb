package com.talrerel.osmose.core.controller.exceptions

/** The server refused the user's credentials. */
class LoginException(detailMessage: String) : RuntimeException(detailMessage) {
    companion object {
        @JvmStatic
        fun isLoginError(error: Throwable): Boolean = error is LoginException
    }
}
