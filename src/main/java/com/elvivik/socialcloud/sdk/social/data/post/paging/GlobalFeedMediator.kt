/*
 * Pages the global feed through QueryStreamMediator directly, splitting requests the same way as
 * DynamicPostMediator: the page size and no token for the first page, then the token and no limit
 * afterwards. With no dynamic key creator it has no reactor stream. Each reply goes through
 * PostQueryPersister before its token is saved.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.mediator.QueryStreamMediator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Single

/**
 * Pages the global feed in the server's order under query stream type 105, keyed by
 * GlobalFeedKeyCreator.
 */
@ExperimentalPagingApi
class GlobalFeedMediator(private val dataTypes: List<AmityPost.DataType>)
    : QueryStreamMediator<PostEntity, EkoPostQueryDto>(105, GlobalFeedKeyCreator(dataTypes)) {

    override fun forceRefresh(): Boolean {
        return true
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> {
        return getRequest(pageSize, null)
    }

    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> {
        return getRequest(null, token)
    }

    override fun persistResponse(dto: EkoPostQueryDto): Completable {
        return PostQueryPersister().persist(dto).toRx2()
    }

    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken {
        // Builds a fresh GlobalFeedKeyCreator from the same dataTypes as the one passed to the
        // superclass.
        return QueryStreamQueryToken(GlobalFeedKeyCreator(dataTypes), dto.paging.next, dto.paging.previous, dto.posts.map { it.postId })
    }

    private fun getRequest(limit: Int?, token: String?): Single<EkoPostQueryDto> {
        // An empty type list is sent as null, so the request names no types instead of sending an
        // empty list.
        return PostRemoteDataStore().getGlobalPosts(dataTypes.map { it.apiKey }.ifEmpty { null }, limit, token).toRx2()
    }
}
