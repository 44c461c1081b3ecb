package com.talrerel.osmose.core.datalayer.utils

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.cache.DataResult
import io.reactivex.FlowableEmitter

class Batcher<T> private constructor(private val batchSize: Int) {

    companion object {

        /**
         * @param batchSize number of extracted elements collected before a batch is handed on.
         */
        fun <T> createBatcher(batchSize: Int): Batcher<T> =
                Batcher(batchSize)
    }

    private var result: DataResult? = null
    private var extractor: ((DataResult) -> T)? = null
    private var optExtractor: ((DataResult) -> Optional<T>)? = null
    private var extraAction: ((MutableList<T>) -> Any)? = null
    private var addingCondition: ((T) -> Boolean)? = null

    private var subscriber: FlowableEmitter<in T>? = null

    /**
     * @param action invoked with each batch before its elements are emitted to the subscriber
     * or added to the output list.
     */
    fun setExtraAction(action: (MutableList<T>) -> Any): Batcher<T> {
        this.extraAction = action
        return this
    }

    fun setDataResult(result: DataResult): Batcher<T> {
        this.result = result
        return this
    }

    /**
     * @param extractor job of this method is to extract an element from {@code DataResult}.
     */
    fun setExtractor(extractor: (DataResult) -> T): Batcher<T> {
        this.extractor = extractor
        return this
    }

    /**
     * @param optExtractor used when no extractor is set; absent elements are skipped.
     */
    fun setOptExtractor(optExtractor: (DataResult) -> Optional<T>): Batcher<T> {
        this.optExtractor = optExtractor
        return this
    }

    /**
     * @param condition for an extracted element to be emitted to the subscriber.
     */
    fun setAddingCondition(condition: (T) -> Boolean): Batcher<T> {
        addingCondition = condition
        return this
    }

    /**
     * @param subscriber based on {@link FlowableEmitter}, will tell this batcher to stop working the data
     * once it is cancelled. If  subscriber is specified no batch list is accumulated.
     */
    fun setSubscriber(subscriber: FlowableEmitter<in T>): Batcher<T> {
        this.subscriber = subscriber
        return this
    }

    fun batch(): List<T> = batchInternal()

    private fun batchInternal(): List<T> {
        val output = Lists.newArrayList<T>()
        val batch = Lists.newArrayListWithCapacity<T>(batchSize)

        // Stops as soon as the subscriber is cancelled or the cursor is exhausted; with no
        // subscriber only the cursor ends the loop. Needs a result and one of the two extractors
        // set, or it throws.
        while ((subscriber == null || !subscriber!!.isCancelled) && result!!.moveToNext()) {
            // A full batch is flushed before the next element is added, so each batch holds at
            // most batchSize elements and the remainder goes out after the loop.
            if (batch.size >= batchSize) {
                endBatch(batch, output)
            }
            // The plain extractor wins when both are set; null results from either path are
            // dropped rather than added.
            val t = if (extractor != null) extractor!!(result!!)
                    else optExtractor!!(result!!).orNull()
            t?.let { batch.add(it) }
        }
        // Flushes the last partial batch, which may be empty; the extra action still runs on it.
        endBatch(batch, output)

        // Do clean up of state.
        extraAction = null
        // State is reset so the batcher must be configured again before reuse, though the optional
        // extractor and adding condition are kept.
        result = null
        extractor = null
        subscriber = null

        return output
    }

    private fun endBatch(batch: MutableList<T>, output: MutableList<T>?) {
        // Runs on the whole batch even when the condition later filters elements out or
        // cancellation stops emission.
        extraAction?.invoke(batch)
        if (subscriber != null) {
            for (element in batch) {
                if (subscriber!!.isCancelled) break
                if (addingCondition == null || addingCondition!!(element)) {
                    subscriber!!.onNext(element)
                }
            }
        } else {
            // Without a subscriber the adding condition is not applied; every extracted element
            // goes to the output.
            output!!.addAll(batch)
        }
        batch.clear()
    }
}
