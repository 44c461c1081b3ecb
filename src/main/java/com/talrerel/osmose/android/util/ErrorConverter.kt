/*
 * Turns any Throwable into an ErrorBuilder.TalrerelError with a user-facing message picked by the
 * error's type. The type checks run in order, so a throwable matching several types takes the
 * first branch. Most branches call withDefaults before setting a message. The
 * ServerFailureException branch and the fallback branch set only the message, and the
 * BadVersionException branch sets no message.
 */
package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.exceptions.ConnectionExceptions
import com.talrerel.osmose.core.controller.exceptions.ErrorMapper
import com.talrerel.osmose.core.controller.exceptions.LoginException
import com.talrerel.osmose.core.controller.exceptions.NetworkException
import com.talrerel.osmose.core.controller.exceptions.ParseExceptions
import com.talrerel.osmose.core.controller.exceptions.RetryableException
import com.talrerel.osmose.core.controller.exceptions.ServerFailureException
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import java.net.UnknownHostException

object ErrorConverter {
    fun toTalrerelError(error: Throwable, context: Context): ErrorBuilder.TalrerelError {
        val errorBuilder =
            ErrorBuilder.forError(error)
        // Retryable errors keep the builder as it is unless they did not come from the cache.
        return if (error is RetryableException) {
            errorBuilder.withMessage(
                if (error.fromCache) {
                    context.getFlavorString(R.string.sentence_error_cache)
                } else {
                    // This runs while withMessage's argument is being evaluated, so withDefaults
                    // and the autoRetry reset happen before the message is set.
                    errorBuilder.withDefaults().talrerelError.autoRetry = false
                    // The delay in seconds is passed into the string, for example 30 for a retry
                    // in thirty seconds.
                    context.getFlavorString(R.string.sentence_auto_retry, error.delaySeconds)
                }
            ).talrerelError
        } else if (error is BadVersionException) {
            errorBuilder.withDefaults().talrerelError
        } else if (error is ParseExceptions) {
            errorBuilder.withDefaults().withMessage(
                context.getFlavorString(R.string.error_server)
            ).talrerelError
        } else if (error is ConnectionExceptions) {
            errorBuilder.withDefaults().withMessage(
                context.getFlavorString(R.string.sentence_error_403)
            ).talrerelError
        } else if (error is NetworkException || error is UnknownHostException) {
            errorBuilder.withDefaults().withMessage(
                context.getFlavorString(R.string.check_connection_and_retry)
            ).talrerelError
        } else if (error is ErrorMapper) {
            errorBuilder.withDefaults().withMessage(
                context.getFlavorString(R.string.error_not_enough_space)
            ).talrerelError
        } else if (error is ServerFailureException) {
            errorBuilder.withMessage(
                context.getFlavorString(R.string.error_server)
            ).talrerelError
        } else if (error is LoginException) {
            errorBuilder.withDefaults().withMessage(
                context.getFlavorString(R.string.sentence_fail_login)
            ).talrerelError
        } else {
            errorBuilder.withMessage(
                context.getFlavorString(R.string.error_generic)
            ).talrerelError
        }
    }
}
