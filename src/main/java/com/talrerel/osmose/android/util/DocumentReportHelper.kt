package com.talrerel.osmose.android.util

import android.content.Context
import com.talrerel.osmose.android.mensodemo.R
import com.talrerel.osmose.core.cache.DataLayer
import com.talrerel.osmose.core.controller.common.ErrorBuilder
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** The documents the downloads could not fetch, reported once the app has started. */
object DocumentReportHelper {
    private const val REPORT_KEY = "FailedDocumentReport"

    /**
     * Reports, as one error naming them, the documents the required content still lacks after
     * its download; nothing when none is missing.
     */
    fun generateFailedDocumentReport(
        subscriptions: SubscriptionHelper,
        onError: (ErrorBuilder.TalrerelError) -> Unit,
        context: Context,
    ) {
        val message = context.getString(R.string.download_failed)
        subscriptions[REPORT_KEY] = {
            DataLayer.documentData().getDocumentsToDownload(DownloadMode.REQUIRED).second
                .map { it.dbId }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ missing ->
                    if (missing.isNotEmpty()) {
                        onError(ErrorBuilder.warning(IllegalStateException("$message : documents $missing")).error)
                    }
                }, { onError(ErrorBuilder.from(it).error) })
        }
    }
}
