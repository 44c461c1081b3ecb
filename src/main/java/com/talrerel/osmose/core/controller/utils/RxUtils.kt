/*
 * Bridges a CommandStream into an RxJava Flowable, and turns a Single that carries a mutable list
 * into a Flowable of that list's items. toRxObservable forwards every value from the source into a
 * BehaviorSubject. It counts downstream subscribers so the source listener is cancelled once the
 * last one leaves. toOptimizedFlowable hands the list to OptimizedListTransformer, which emits
 * each item and then removes it from the same list.
 */
package com.talrerel.osmose.core.controller.utils

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableTransformer
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.atomic.AtomicInteger
import com.talrerel.common.observable.CommandStream
import com.talrerel.common.observable.ValueListener
import org.reactivestreams.Publisher

object RxUtils {
    @JvmStatic
    fun <T : Any> toRxObservable(source: CommandStream<T>): Flowable<T> {
        // A BehaviorSubject keeps the latest value, so a subscriber that joins late first receives
        // the most recent value and then later updates.
        val subject = BehaviorSubject.create<T>()
        // The source is subscribed right away, when this method runs, not when the returned
        // Flowable is first subscribed.
        val subscription = source.subscribe(object : ValueListener<T> {
            override fun onChanged(value: T) {
                subject.onNext(value)
            }
        })
        // Active subscriber count: two subscribe (2), one cancels (1, source kept), the other
        // cancels (0, source listener cancelled).
        val subscribers = AtomicInteger()
        return subject.toFlowable(BackpressureStrategy.BUFFER)
            .doOnSubscribe { subscribers.incrementAndGet() }
            .doOnCancel { if (subscribers.decrementAndGet() == 0) subscription.cancel() }
            .subscribeOn(Schedulers.computation())
    }

    /**
     * Take a list, and expose each item individualy, but keeps removing them from the list (hence the mutable list)
     */
    @JvmStatic
    fun <DOWN : Any> toOptimizedFlowable(input: Single<MutableList<DOWN>>): Flowable<DOWN> {
        // The Single emits one list and completes, so the transformer's flatMap sees exactly one
        // list.
        return input.toFlowable().compose(OptimizedListTransformer<DOWN>())
    }

    class OptimizedListTransformer<DOWN : Any> : FlowableTransformer<MutableList<DOWN>, DOWN> {
        override fun apply(upstream: Flowable<MutableList<DOWN>>): Publisher<DOWN> {
            // Each upstream list becomes its own inner Flowable; BUFFER queues items the consumer
            // has not yet requested.
            return upstream.flatMap({ list: MutableList<DOWN> ->
                Flowable.create<DOWN>({ emitter: FlowableEmitter<DOWN> ->
                    try {
                        val iterator = list.iterator()
                        // The loop stops once downstream cancels, and items not yet reached stay
                        // in the list. For [a, b, c] with a cancel during a's onNext, a is still
                        // removed and [b, c] remain.
                        while (iterator.hasNext() && !emitter.isCancelled) {
                            val next = iterator.next()
                            emitter.onNext(next)
                            // An item leaves the list only after it has been handed to onNext.
                            iterator.remove()
                        }
                    } catch (e: Exception) {
                        if (!emitter.isCancelled) emitter.onError(e)
                    }
                    if (!emitter.isCancelled) emitter.onComplete()
                    }, BackpressureStrategy.BUFFER)
            })
        }
    }
}
