/*
 * Turns a Paging Pager over stored entities into an RxJava Flowable of model pages.
 */
package com.syvavia.ekosdk.internal.paging

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.RemoteMediator
import androidx.paging.map
import com.elvivik.socialcloud.sdk.common.ModelMapper
import io.reactivex.Flowable
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.rx2.asFlowable

open class QueryStreamPagerCreator<Entity : Any, Model : Any>(
    private val pagingConfig: PagingConfig,
    private val remoteMediator: RemoteMediator<Int, Entity>,
    private val pagingSourceFactory: () -> PagingSource<Int, Entity>,
    private val dbToModel: ModelMapper<Entity, Model>
) {
    open fun create(): Flowable<PagingData<Model>> {
        // No initial key is given. Each page maps its entities one by one through dbToModel before
        // the flow becomes a Flowable.
        return Pager(pagingConfig, null, remoteMediator, pagingSourceFactory).flow
            .map { pagingData -> pagingData.map { dbToModel.map(it) } }
            .asFlowable()
    }
}
