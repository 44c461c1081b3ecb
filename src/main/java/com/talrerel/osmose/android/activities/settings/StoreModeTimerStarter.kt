/*
 * Starts a 500 ms RxJava timer and runs StoreModeAppOpener when it completes, returning the
 * Disposable so the caller can cancel the pending open.
 */
package com.talrerel.osmose.android.activities.settings

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

// Opens the app after a short delay
class StoreModeTimerStarter(
        val starter: StoreModeStarter) : () -> Disposable {
    /**
     * Each call starts a new timer; Completable.timer fires on RxJava's computation scheduler by
     * default.
     */
    override fun invoke(): Disposable {
        return Completable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(StoreModeAppOpener(this))
    }
}
