/*
 * RxJava consumer that forwards each emitted list of furniture parts to the given lambda, so
 * Kotlin functions can act as subscribers.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import io.reactivex.functions.Consumer

internal class ListConsumer(private val action : (List<@JvmSuppressWildcards FurniturePart>) -> Unit) : Consumer<@JvmSuppressWildcards List<@JvmSuppressWildcards FurniturePart>> {
    override fun accept(t: List<FurniturePart>) {
        action(t)
    }
}
