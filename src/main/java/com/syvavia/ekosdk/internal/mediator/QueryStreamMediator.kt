/*
 * Drives Paging's RemoteMediator for post queries. Each load asks a subclass for a request, waits
 * for it, persists the reply, and then saves a token built from it under the nonce. The result
 * carries only an end flag or an error.
 */
package com.syvavia.ekosdk.internal.mediator

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.Completable
import io.reactivex.Single
import kotlinx.coroutines.rx2.await

/**
 * Pages a server query into the local store. A refresh loads the first page and replaces the
 * stream's stored ids and next token; an append loads the page of the stored next token.
 */
abstract class QueryStreamMediator<Entity : Any, Dto : Any>(
    private val nonce: Int,
    private val keyCreator: QueryStreamKeyCreator
) : RemoteMediator<Int, Entity>() {

    abstract fun forceRefresh(): Boolean

    abstract fun getFirstPageRequest(pageSize: Int): Single<Dto>

    abstract fun getFetchByTokenRequest(token: String): Single<Dto>

    abstract fun persistResponse(dto: Dto): Completable

    abstract fun convertResponseToQueryToken(dto: Dto): QueryStreamQueryToken

    override suspend fun initialize(): InitializeAction {
        // When forceRefresh is true, Paging runs a refresh at start even if stored data exists.
        return if (forceRefresh()) InitializeAction.LAUNCH_INITIAL_REFRESH else InitializeAction.SKIP_INITIAL_REFRESH
    }

    override suspend fun load(loadType: LoadType, state: PagingState<Int, Entity>): MediatorResult {
        return try {
            val dto = when (loadType) {
                LoadType.REFRESH -> getFirstPageRequest(state.config.pageSize).await()
                // Prepend is never fetched; the null reply makes it report the end at once.
                LoadType.PREPEND -> null
                // When no next token is stored, the reply is null, which ends the appends.
                LoadType.APPEND -> PostLocalDataStore().getNextToken(keyCreator, nonce)
                    ?.let { getFetchByTokenRequest(it).await() }
            }
            val token = dto?.let {
                // Persisting finishes before the token is saved, so a failing persist saves no
                // token and becomes an Error result.
                persistResponse(it).await()
                convertResponseToQueryToken(it).also { token ->
                    PostLocalDataStore().saveQueryToken(token, nonce, loadType == LoadType.REFRESH)
                }
            }
            // For example, a reply whose paging.next is null ends pagination, and so does any load
            // that fetched nothing.
            MediatorResult.Success(endOfPaginationReached = token?.nextToken == null)
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}
