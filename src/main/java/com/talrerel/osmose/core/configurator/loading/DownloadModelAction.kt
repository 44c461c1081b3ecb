/*
 * Starts the furniture data download for a configurator model and returns the RxJava Disposable so
 * the caller can cancel it. ConfiguratorModel.prepare3dData supplies what to fetch. Progress is
 * only printed to stdout. A successful result is applied back to the model, and any failure is
 * mapped to an error string before going to ConfiguratorModel.handleError.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.preload.Prepared3dData
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.controller.exceptions.ErrorMapper
import com.talrerel.osmose.core.controller.exceptions.WrappedDownloadException
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class DownloadModelAction(
    private val model: ConfiguratorModel,
    private val state: ProjectState,
) : () -> Disposable {

    override fun invoke(): Disposable =
        FileDownloader.downloadData(
            FileDownloader.SimpleDownloadCallback(
                object : FileDownloader.SimpleDownloadCallback.SimpleDownloadListener {
                    override fun onDownloadProgress(totalSize: Long, downloadedSize: Long) {
                        // Integer percentage: 512 of 2048 bytes gives 51200 / 2048 = 25.
                        println("Downloading furniture data : ${(downloadedSize * 100) / totalSize}")
                    }
                },
            ),
            ConfiguratorModel.prepare3dData(model, state),
        ).subscribe(
            Consumer { projectWithFurnitures: Prepared3dData ->
                ConfiguratorModel.applyPrepared3dData(
                    model,
                    projectWithFurnitures,
                )
            },
            Consumer<Throwable> { throwable: Throwable ->
                val errorString: Strings =
                    if (WrappedDownloadException.isDownloadException(throwable)) {
                        // Download failures are checked first, so a wrapped download error takes
                        // precedence over a no-space cause.
                        Strings.ERROR_ON_MODEL_DOWNLOAD
                    } else if (ErrorMapper.isNotEnoughSpace(throwable)) {
                        Strings.ERROR_ON_MODEL_NOT_ENOUGH_SPACE
                    } else {
                        // Any other failure falls back to the generic model error.
                        Strings.ERROR_ON_MODEL
                    }

                ConfiguratorModel.handleError(
                    model,
                    throwable,
                    errorString,
                )
            },
        )
}
