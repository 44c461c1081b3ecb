package com.talrerel.osmose.core.api.fetch

import com.talrerel.osmose.core.controller.api.CacheDownloader
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.utils.DownloadMode
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

object DownloadState {
  enum class DownloadStep {
    API, POST_PROCESS, DOCUMENTS;

    /**
     * These values live on the enum constant itself. They persist between downloads and are shared
     * by every caller.
     */
    var nextEndpoint: APIEndpoint? = null

    /** Used to restore saved state such as real document size */
    var savedDocumentSize: Long? = null
    var alreadyDownloadedDocuments: Long? = null
  }

  internal var apiSteps = 0
    private set
  internal var apiStepsDone = 0
  private var postProcessStepsDone = 0
  var documentSizeReal = 0L
    private set
  var documentSizeRealDone = 0L
    internal set
  var useEstimatedMode = false
    private set
  var enablePreviewMode = false
    private set
  private var apiSize = 0L
  /**
   * The width of an api step. Must be apiSize / apiSteps
   */
  private var apiStepSize = 0.0
  private var documentSizeEstimated = 0L
  /**
   * The width of a document step. Must be documentSizeReal / documentSteps
   */
  private var documentStepSize = 0.0
  private var documentSteps = 0
  private var documentStepsDone = 0
  private var postProcessSteps = 10

  /**
   * Capped at 1000. In classic mode the API and post-process phases and the document phase each
   * fill the whole 0..1000 range, so the caller picks which one to report. In estimated mode all
   * three add up on one scale.
   */
  fun currentProgress(setByDocument: Boolean): Int {
    val progress = minOf(
      if (useEstimatedMode) {
        apiStepsDone + postProcessStepsDone + documentStepsDone
      } else {
        if (setByDocument) documentStepsDone else apiStepsDone + postProcessStepsDone
      },
      1000
    )
    log("Current progress : $progress/1000")
    return progress
  }

  /**
   * Prepare an estimated or real download progress by computing the estimated size of apis.
   *
   * It can be used in currentProgress(boolean) to return a number between 0 and 1000 giving the
   *
   * % progress of the current download
   */
  fun prepareDownload(
    downloadMode: DownloadMode, runningOnUI: Boolean,
    downloadStep: DownloadStep
  ): Int {
    // A run on the UI never uses estimated mode.
    val wasDownloadedBefore = !runningOnUI && Database.infoProvider().isDownloaded
    useEstimatedMode = downloadMode == DownloadMode.REQUIRED_WITH_MINIMAL_DATA && wasDownloadedBefore
    // Sizes and step counts are recomputed only here, for the mode just chosen.
    computeApisSizes()
    when (downloadStep) {
      DownloadStep.API -> {
        val startEndpoint =
          downloadStep.nextEndpoint
          ?: throw IllegalArgumentException(
            "Cannot prepare download for api step without an endpoint to start with !"
          )
        this.resetApiStateTo(startEndpoint)
        this.postProcessStepsDone = 0
        this.documentSizeReal = 0
        this.documentSizeRealDone = 0
        this.updateDocumentStepsDone()
      }
      DownloadStep.POST_PROCESS -> {
        this.apiStepsDone = this.apiSteps
        this.postProcessStepsDone = 0
        this.documentSizeReal = 0
        this.documentSizeRealDone = 0
        this.updateDocumentStepsDone()
      }
      DownloadStep.DOCUMENTS -> {
        this.apiStepsDone = this.apiSteps
        this.postProcessStepsDone = this.postProcessSteps
        // Restores a document phase that was interrupted, using the saved total and the bytes
        // already fetched.
        this.documentSizeReal = downloadStep.savedDocumentSize ?: 0
        this.documentSizeRealDone = downloadStep.alreadyDownloadedDocuments ?: 0
        this.updateDocumentStepSize()
      }
    }
    log("Prepare download : " + if (useEstimatedMode) "Use estimated mode" else "Use classic mode")
    return this.currentProgress(downloadStep == DownloadStep.DOCUMENTS)
  }

  /**
   * Marks every API before nextEndpoint as done. In classic mode this uses the steps computed by
   * computeApisSizes.
   */
  fun resetApiStateTo(nextEndpoint: APIEndpoint) {
    apiStepsDone = if (useEstimatedMode) {
      // If downloading in estimated mode, simply get the steps with API size
      apiStepsWithSize(nextEndpoint)
    } else {
      // Otherwise, recompute steps in real mode
      stepsForApi(nextEndpoint, true)
    }
  }

  /** The api phase is over: its steps are all done. */
  fun setApiDownloadFinished() {
    apiStepsDone = apiSteps
    log("Api download finished")
  }

  fun setRealDocumentSize(realDocumentSize: Long) {
    // The document total only ever grows, so progress never jumps backwards when a smaller size is
    // reported.
    documentSizeReal = max(realDocumentSize, documentSizeReal)
    log("Set the document size to $documentSizeReal")
    updateDocumentStepSize()
  }

  private fun computeApisSizes() {
    val apis = CacheDownloader.instance().initializationApis.filter { api -> api != APIEndpoint.JSONS }
    val computeSize =
      if (useEstimatedMode) {
        val fs = apis.map { end -> CacheDownloader.infoOf(end) }.map { info ->
          info.apiTypes.map(info::callsFor).flatten().asSequence()
            .mapNotNull { it.size }
            .sum()
        }
        fs.sum()
      } else {
        stepsForApi(null, false).toLong()
      }
    apiSize = computeSize
    documentSizeEstimated = 0L
    if (enablePreviewMode) {
      documentSizeEstimated += 0
    } else {
      documentSizeEstimated += 4194304
    }
    if (ModelConfiguration.needsVuforiaData) {
      documentSizeEstimated += 6291456
    }
    Database.cache().setDocumentSizes(if (useEstimatedMode) apiSize else 0, documentSizeEstimated)
    // Example in estimated mode: apiSize 100 and documents 1000 give d1 1000 and d2 1000*1000/2000
    // = 500, so apiSteps is 490. In classic mode the denominator is d1 alone, so d2 is 1000.
    val d1 = apiSize * 10
    val d2 =
      d1 * 1000 / ((if (useEstimatedMode) documentSizeEstimated else 0L) + d1)
    // Post-process steps come out of the API share. The result is clamped so it is never negative.
    apiSteps = maxOf(0, d2.toInt() - postProcessSteps)
    // The three shares add up to 1000 in estimated mode. In classic mode the documents get the
    // full range on their own.
    documentSteps = if (useEstimatedMode) 1000 - (apiSteps + postProcessSteps) else 1000
    updateDocumentStepSize()
    apiStepSize = if (apiSteps == 0) 0.0 else apiSize.toDouble() / apiSteps.toDouble()


    val lastStepCount = Ref.IntRef().apply { element = 0 }
    val sizeToSteps = Ref.DoubleRef().apply { element = 0.0 }
    val widthStep = Ref.DoubleRef().apply { element = 0.0 }

    // The last call gets all the remaining steps
    val stepsLeft = { apiSteps - lastStepCount.element }
    // Sizes too small for a whole step add up across calls. Example: width 2.5 and size 4 give 1
    // step, and 1.5 is carried.
    val stepsForSize = { size: Long ->
      // Carry over the size that did not fill a whole step
      sizeToSteps.element += size
      widthStep.element = apiStepSize
      val steps = if (widthStep.element == 0.0) 0 else (sizeToSteps.element / widthStep.element).toInt()
      sizeToSteps.element -= steps * widthStep.element
      steps
    }

    for ((i, end) in apis.withIndex()) {
      // Only the final endpoint, or its final call, absorbs the remaining steps. This makes the
      // per-call steps add up to exactly apiSteps.
      val isLast = i == apis.size - 1

      val info = CacheDownloader.infoOf(end)
      if (info.useServerDiff()) {
        info.computedStepsForDiff =
          if (isLast) stepsLeft() else stepsForSize(info.apiSteps().toLong())
        lastStepCount.element += info.computedStepsForDiff
      } else {
        val calls = info.apiTypes.map(info::callsFor).flatten()
        for ((j, call) in calls.withIndex()) {
          // Reset first so a value left from an earlier preparation never leaks into the count.
          call.computedSteps = 0 // default
          if (isLast && j == calls.size - 1) {
            call.computedSteps = stepsLeft()
          } else if (useEstimatedMode) { // Estimation mode ON : estimate by file size
            val fileSize = call.size
            // Calls with no known file size add no progress in estimated mode.
            if (fileSize == null || fileSize == 0.toLong()) {
              call.computedSteps = 0
            } else {
              call.computedSteps = stepsForSize(fileSize)
            }
          } else { // Estimation mode OFF : estimate by UI steps
            call.computedSteps = stepsForSize(call.type.uiSteps().toLong())
          }

          lastStepCount.element += call.computedSteps
        }
      }
    }

    log("Api size ready ! Api size : $apiSize in $apiSteps steps of $apiStepSize, estimated document size : $documentSizeEstimated")
  }

  private fun updateDocumentStepSize() {
    documentStepSize = if (documentSteps == 0) 0.0 else documentSizeReal.toDouble() / documentSteps.toDouble()
    updateDocumentStepsDone()
  }

  internal fun updateDocumentStepsDone() {
    val res =
      (if (documentSizeReal == 0.toLong()) 0.0 else documentSizeRealDone.toDouble() * 100 / documentSizeReal.toDouble())
        .times(documentSteps.toDouble())
        .div(100)

    documentStepsDone = min(res, documentSteps.toDouble()).toInt()
  }

  /**
   * Gets the number of steps taken by the APIs before the given endpoint
   */
  private fun stepsForApi(endpoint: APIEndpoint?, forceNoEstimation: Boolean): Int {
    // With a null endpoint, takeWhile never stops, so every initialization API is counted. JSONS
    // always counts as zero.
    return CacheDownloader.instance().initializationApis.takeWhile { it != endpoint }
      .map { if (it != APIEndpoint.JSONS) stepsOf(CacheDownloader.infoOf(it), call = null, forceNoEstimation = forceNoEstimation) else 0 }
      .sum()
  }

  /**
   * Gets the number of steps taken by the APIs before the given endpoint
   */
  private fun apiStepsWithSize(endpoint: APIEndpoint): Int {
    return CacheDownloader.instance().initializationApis.takeWhile { it != endpoint }.map { api ->
      if (api != APIEndpoint.JSONS) stepsOf(CacheDownloader.infoOf(api)) else 0
    }.sum()
  }

  internal fun log(message: String) {
    println("${"DownloadState : "}$message")
  }

  internal fun stepsOf(apiInfo: ApiInfo, call: ApiCall? = null, forceNoEstimation: Boolean = true): Int {
    if (apiInfo.endpoint == APIEndpoint.JSONS) return 0

    // Without forced estimation, the raw API step count is used instead of the computed per-call
    // steps.
    if (!forceNoEstimation) return apiInfo.apiSteps()

    // Server-diff endpoints store their steps on the info, not on individual calls.
    if (apiInfo.useServerDiff()) return apiInfo.computedStepsForDiff

    return call?.computedSteps ?: apiInfo.apiTypes.map(apiInfo::callsFor).flatten().map { call ->
      call.computedSteps
    }.sum()
  }
}
