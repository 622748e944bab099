/*
 * Builds the same paged model stream as QueryStreamPagerCreator. It also keeps the mediator's
 * reactor stream subscribed for as long as the paged stream is.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import io.reactivex.Flowable

class DynamicQueryStreamPagerCreator<Entity : Any, Dto : Any, Model : Any>(
    pagingConfig: PagingConfig,
    private val remoteMediator: DynamicQueryStreamMediator<Entity, Dto, Model>,
    pagingSourceFactory: () -> PagingSource<Int, Entity>,
    dbToModel: ModelMapper<Entity, Model>
) : QueryStreamPagerCreator<Entity, Model>(pagingConfig, remoteMediator, pagingSourceFactory, dbToModel) {

    /**
     * The mediator's reactor stays subscribed while the pages are observed.
     */
    override fun create(): Flowable<PagingData<Model>> {
        // ignoreElements drops the reactor's items, so only its completion or error joins the
        // merge. An error from the reactor ends the paged stream.
        return super.create().mergeWith(remoteMediator.provideReactorPublisher().ignoreElements())
    }
}
