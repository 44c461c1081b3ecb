/*
 * Schedules a project load: ProjectLoadRunnable reads this object's controller, projectState and
 * projectId when it runs, after a short delay.
 */
package com.talrerel.osmose.core.controller.configurator

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.controllers.configurator.ConfiguratorControllerImpl as ConfiguratorController
import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

internal class ProjectLoadDelayed(internal val controller: ConfiguratorController, internal val projectState: ProjectState?, internal val projectId: Long?) : () -> Disposable {
    override fun invoke(): Disposable {
        // The 300 ms timer runs on RxJava's default computation scheduler, and the load itself
        // runs on the io scheduler. Disposing the result before the timer fires cancels the load.
        return Completable.timer(300L, TimeUnit.MILLISECONDS).andThen(Completable.fromAction(ProjectLoadRunnable(this)).subscribeOn(Schedulers.io())).subscribe()
    }
}
