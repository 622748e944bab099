/*
 * Pages the custom-ranked global feed from the server into the local post store under query stream
 * type 106. The first request sends a page size and later ones a cursor. Each response is
 * persisted and turned into a token keyed by a GlobalFeedKeyCreator. The data types given to the
 * constructor reach only that key, not the server request.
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

@ExperimentalPagingApi
class CustomPostRankingMediator(private val dataTypes: List<AmityPost.DataType>)
    : QueryStreamMediator<PostEntity, EkoPostQueryDto>(106, GlobalFeedKeyCreator(dataTypes)) {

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

    /**
     * A new GlobalFeedKeyCreator built from the same dataTypes gives the same toMap as the one
     * passed to the base class, so the token matches this query's key.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): QueryStreamQueryToken {
        return QueryStreamQueryToken(
                keyCreator = GlobalFeedKeyCreator(dataTypes),
                nextToken = dto.paging.next,
                previousToken = dto.paging.previous,
                postIds = dto.posts.map { it.postId }
        )
    }

    /**
     * Only limit and token go to getCustomRankingPosts; the two callers above set exactly one of
     * them and leave the other null.
     */
    private fun getRequest(limit: Int? = null, token: String? = null): Single<EkoPostQueryDto> {
        return PostRemoteDataStore().getCustomRankingPosts(
                limit = limit,
                token = token
        ).toRx2()
    }

}
