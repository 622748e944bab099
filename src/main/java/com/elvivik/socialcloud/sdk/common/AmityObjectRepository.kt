/*
 * Base for repositories that serve one object by id from a local cache together with a server
 * fetch, exposing it as mapped models.
 */
package com.elvivik.socialcloud.sdk.common

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable

abstract class AmityObjectRepository<Entity : Any, Model : Any> {

    abstract fun fetchAndSave(objectId: String): Completable

    abstract fun queryFromCache(objectId: String): Entity?

    abstract fun mapper(): ModelMapper<Entity, Model>

    abstract fun observeFromCache(objectId: String): Flowable<Entity>

    /**
     * The cached copy, then every change after the fetched copy is saved.
     */
    fun obtain(objectId: String): Flowable<Model> {
        // Both sources start on subscription. The fetch emits no items, but if it fails, the whole
        // stream ends with that error.
        return observeFromCache(objectId)
            .mergeWith(fetchAndSave(objectId))
            .map { mapper().map(it) }
    }
}
