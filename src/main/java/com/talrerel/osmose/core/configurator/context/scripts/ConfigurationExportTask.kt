/*
 * Builds and starts the export job. The configurations for the targets are gathered into one list
 * and written out by ConfigurationExporter. The job is subscribed on the io scheduler, and
 * completion or error is reported through the action and consumer bound to the scripts. The
 * returned Disposable belongs to the caller.
 */
package com.talrerel.osmose.core.configurator.context.scripts

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

internal class ConfigurationExportTask(
    private val scripts: ConfiguratorScripts,
    private val targets: ConfiguratorScripts.Targets
  ) : Function0<Disposable> {
  override fun invoke(): Disposable {
    return scripts.configurations(targets)
        .toList()
        .map(
            ConfigurationExporter(
                scripts,
                targets
            )
        )
        .toCompletable()
        .subscribeOn(Schedulers.io())
        .subscribe(
            ExportCompletedAction(
                scripts
            ),
            ExportErrorConsumer(
                scripts
            )
        )
  }

}
