/*
 * Adds an optional reactor stream to QueryStreamMediator. It keeps the dynamic key creator visible
 * to subclasses, which reuse it to build tokens and reactors.
 */
package com.syvavia.ekosdk.internal.mediator

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.Flowable

abstract class DynamicQueryStreamMediator<Entity : Any, Dto : Any, Model : Any>(
    nonce: Int,
    protected val dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator
) : QueryStreamMediator<Entity, Dto>(nonce, dynamicQueryStreamKeyCreator) {

    /**
     * Posts of the stream's target that are newer than those it has loaded. None by default.
     */
    open fun provideReactorPublisher(): Flowable<Model> {
        return Flowable.empty()
    }
}
