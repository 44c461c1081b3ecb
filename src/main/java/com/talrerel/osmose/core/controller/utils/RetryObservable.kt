/*
 * Decides, for each error a stream reports, whether to resubscribe after a delay, end quietly or
 * fail, in the shape of a retryWhen handler. apply sends each error to retryActionToTake, which
 * unwraps wrapper exceptions, silences interruption and rejected-execution errors, maps the rest
 * through the controller gate and fails at once on version, server, login, connection and parse
 * errors, leaving any other case to the gate's getRetryAction. Any action but ERROR or SILENCE
 * waits 10 seconds and retries until the instance's counter reaches its limit. The counter is
 * never reset, so all streams given one instance share its attempts.
 */
package com.talrerel.osmose.core.controller.utils

import com.talrerel.osmose.core.controller.exceptions.ConnectionExceptions
import com.talrerel.osmose.core.controller.exceptions.ErrorMapper
import com.talrerel.osmose.core.controller.exceptions.ExceptionCleaner
import com.talrerel.osmose.core.controller.exceptions.LoginException
import com.talrerel.osmose.core.controller.exceptions.ParseExceptions
import com.talrerel.osmose.core.app.modules.ServiceLocator
import com.talrerel.osmose.core.model.exceptions.BadVersionException
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.io.InterruptedIOException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeUnit

/**
 * The object holding the Retry strategy
 *
 * @property logValue the message logged when retry occures
 */
class RetryObservable(private val logValue: String) :
    Function<Flowable<Throwable>, Publisher<*>> {

    /**
     * Always false here, so mapError and getRetryAction are always asked as for a non-download
     * request.
     */
    private val isFileDownload = false
    /**
     * the maximum times that the flow will retry
     */
    private val maxRetries = 3
    /**
     * the number of delay in milliseconds between two retries
     */
    private val retryDelayMillis = 10000
    /**
     * the counter of retries
     */
    private var retryCount = 0

    /**
     * A retry strategy which depends on the error type.
     */

    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> {
        // Each upstream error bumps the counter before classification, so the first error is
        // attempt 1.
        return throwableFlowable.flatMap { errorNotification ->
            retryCount++
            val retryAction = retryActionToTake(errorNotification, isFileDownload, retryCount)
            val resultAction = retryAction.first
            val error = retryAction.second
            when (resultAction) {
                RetryActions.ERROR -> {
                    return@flatMap Flowable.error<Any>(error)
                }

                RetryActions.SILENCE -> {
                    // An empty publisher completes the handler stream, which ends the source
                    // without an error.
                    return@flatMap Flowable.empty<Any>()
                }

                RetryActions.RETRY -> {
                    // With maxRetries at 3, errors 1 and 2 schedule a retry and error 3 fails, so
                    // at most two retries happen.
                    if (retryCount < maxRetries) {
                        println("RetryObservable : Retry $retryCount in ${retryDelayMillis}ms ($logValue)")
                        System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                        error.printStackTrace()
                        // The timer's single emission after 10000 ms is what triggers
                        // resubscription.
                        return@flatMap Flowable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    } else {
                        return@flatMap Flowable.error<Any>(error)
                    }
                }

                else -> {
                    // DEBUG_LOG_AND_CONTINUE and LOG_AND_CONTINUE land here and behave exactly
                    // like RETRY.
                    if (retryCount < maxRetries) {
                        println("RetryObservable : Retry $retryCount in ${retryDelayMillis}ms ($logValue)")
                        System.err.println("RetryObservable : Will print stacktrace of retry cause :")
                        error.printStackTrace()
                        return@flatMap Flowable.timer(retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    } else {
                        return@flatMap Flowable.error<Any>(error)
                    }
                }
            }
        }
    }

    /**
     * Holds no state: the attempt number is passed in by the caller.
     */
    companion object {
        /**
         * From an error finds the correct RetryAction.
         */
        @JvmStatic
        fun retryActionToTake(errorNotificationParam: Throwable, isFileDownload: Boolean, retryCount: Int): Pair<RetryActions, Throwable> {
            val errorBuilderGate = ServiceLocator.controllerApp()

            val errorNotification = ExceptionCleaner.unwrapThrowable(errorNotificationParam)
            // These are exact class comparisons, so a subclass such as SocketTimeoutException does
            // not match and goes on to mapping.
            return if (errorNotification.javaClass == InterruptedIOException::class.java ||
                errorNotification.javaClass == InterruptedException::class.java ||
                errorNotification.javaClass == RejectedExecutionException::class.java
            ) {
                System.err.println("Silenced error will print stacktrace")
                errorNotification.printStackTrace()
                Pair(RetryActions.SILENCE, errorNotification)
            } else {
                val error = errorBuilderGate.mapError(
                    errorNotification,
                    isFileDownload
                )

                // Each category below fails at once, whatever the counter.
                if (BadVersionException.isBadVersionError(error)) {
                    Pair(RetryActions.ERROR, error)
                } else if (ErrorMapper.isServerError(error)) {
                    Pair(RetryActions.ERROR, error)
                } else if (LoginException.isLoginError(error)) {
                    Pair(RetryActions.ERROR, error)
                } else if (ConnectionExceptions.isConnectionError(error)) {
                    Pair(RetryActions.ERROR, error)
                } else if (ParseExceptions.isParseError(error)) {
                    Pair(RetryActions.ERROR, error)
                } else {
                    // lastRetry is true only when the counter is negative or equals 3; for
                    // example, the third error passes true.
                    val action = ServiceLocator.controllerApp().getRetryAction(
                        error, isFileDownload,
                        lastRetry = retryCount < 0 || retryCount == 3
                    )
                    Pair(action, error)
                }
            }
        }
    }
    /**
     * Only ERROR and SILENCE change the outcome in apply; the other three values all lead to a
     * delayed retry while attempts remain.
     */
    enum class RetryActions {
        DEBUG_LOG_AND_CONTINUE,
        LOG_AND_CONTINUE,
        ERROR,
        RETRY,
        SILENCE
    }
}
