/*
 * Subscribes to the single and returns its Disposable; finishAction runs on success, on error or
 * on disposal.
 */
package com.talrerel.osmose.core.configurator.loading

import io.reactivex.Single
import io.reactivex.disposables.Disposable

internal class SubscribeAction(
    private val single: Single<Any>,
    private val disposeAction: () -> Unit,
    private val finishAction: () -> Unit,
    private val pendingActions: MutableList<() -> Unit>,
) : () -> Disposable {

    override fun invoke(): Disposable =
        single.doOnDispose {
            disposeAction()
            finishAction()
        }
            .subscribe(
                {
                    // On success the pending actions are dropped, not run.
                    pendingActions.clear()
                    finishAction()
                },
                { finishAction() },
            )
}
