/*
 * Groups Disposables under caller-chosen keys so one key's group can be replaced, extended or
 * cancelled, or every group disposed at once. set and replace dispose a key's current group before
 * storing the new one. add appends to the group, cancelSimple disposes one group and drops its
 * key, and unsubscribe disposes everything and empties the map.
 */
package com.talrerel.osmose.core.controller.utils

import com.google.common.collect.Lists
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.HashMap

class SubscriptionHelper {
    private val subscriptions = HashMap<Any, MutableList<Disposable>>()

    operator fun set(key: Any, subscription: () -> Disposable) {
        // The lookup-or-create runs under the map lock, so concurrent callers for one key share
        // the same list.
        var subscriptionList: MutableList<Disposable> = synchronized(subscriptions) {
            subscriptions.get(key)
                ?: ArrayList<Disposable>().also {
                    subscriptions[key] = it
                }
        }
        // Holding the list lock makes dispose-then-add a single step for that key.
        synchronized(subscriptionList) {
            // Dispose all subscriptions for this item
            for (anOther in subscriptionList) {
                if (!anOther.isDisposed) anOther.dispose()
            }
            subscriptionList.clear()
            // The factory runs only after the old disposables are disposed. For key k holding d1,
            // set(k){d2} disposes d1 and leaves [d2].
            subscriptionList.add(subscription())
        }
    }

    /**
     * Only a shortcut for adding a single element
     */
    operator fun set(key: Any, subscription: Disposable) {
        // This Disposable already exists before the old ones are disposed, unlike with the factory
        // form.
        return set(key) { subscription }
    }

    /**
     * Keeps the existing disposables: add(k, d1) then add(k, d2) gives [d1, d2].
     */
    fun add(key: Any, subscription: Disposable) {
        var subscriptionList = subscriptions[key] ?: Lists.newArrayList<Disposable>().also{
            subscriptions[key] = it
        }
        subscriptionList.add(subscription)
    }

    /** [add] of the subscription the factory makes. */
    fun add(key: Any, subscription: () -> Disposable) = add(key, subscription())

    /** [set] under the name the controllers call it. */
    fun <K : Any> replace(key: K, subscription: () -> Disposable) = set(key, subscription)

    fun replace(key: Any, subscription: Disposable) = set(key, subscription)

    /**
     * Removing the key means a later set or add for it starts a new list.
     */
    fun cancelSimple(key: Any) {
        if (subscriptions.containsKey(key)) {
            for (anOther in subscriptions[key]!!) {
                if (!anOther.isDisposed) anOther.dispose()
            }
            subscriptions.remove(key)
        }
    }

    /**
     * Afterwards the helper is empty and can take new keys again.
     */
    fun unsubscribe() {
        for (subscriptionList in subscriptions.values) {
            for (anOther in subscriptionList) {
                if (!anOther.isDisposed) anOther.dispose()
            }
        }
        subscriptions.clear()
    }
}
