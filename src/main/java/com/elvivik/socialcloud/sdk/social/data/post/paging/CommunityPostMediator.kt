/*
 * Pages a community's posts from the server into the local store and keeps them live. getRequest
 * builds the fetches, PostQueryPersister saves each response, and convertResponseToQueryToken
 * turns it into a token holding the paging cursors and post ids. provideReactorPublisher streams
 * post changes for the same filters. One set of constructor values drives the remote query, the
 * key creator's local condition and the reactor.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken
import com.syvavia.ekosdk.internal.usecase.post.PostReactorUseCase

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * The stream type 107 passed to the base class is passed again in provideReactorPublisher, so both
 * sides use the same value for this feed.
 */
@ExperimentalPagingApi
class CommunityPostMediator(
        private val communityId: String,
        private val sortBy: String,
        private val isDeleted: Boolean?,
        private val feedType: AmityFeedType,
        private val dataTypes: List<AmityPost.DataType>
) : DynamicQueryStreamMediator<PostEntity, EkoPostQueryDto, AmityPost>(
        107,
        CommunityPostKeyCreator(communityId, sortBy, isDeleted, feedType, dataTypes)
) {

    override fun forceRefresh(): Boolean {
        return true
    }

    override fun provideReactorPublisher(): Flowable<AmityPost> {
        return PostReactorUseCase().execute(
                targetType = AmityPost.TargetType.COMMUNITY,
                targetId = communityId,
                includeDeleted = isDeleted,
                dataTypes = dataTypes,
                query = dynamicQueryStreamKeyCreator,
                queryStreamType = 107,
                feedType = feedType
        ).toRx2()
    }

    /**
     * The first page sends only a limit and later pages only the server cursor, so follow-up
     * requests carry no limit of their own.
     */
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
     * The token ties the response's next and previous cursors and its post ids to this query's
     * key, using the key creator held by the base class.
     */
    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): DynamicQueryStreamQueryToken {
        return DynamicQueryStreamQueryToken(
                keyCreator = dynamicQueryStreamKeyCreator,
                nextToken = dto.paging.next,
                previousToken = dto.paging.previous,
                postIds = dto.posts.map { it.postId }
        )
    }

    private fun getRequest(limit: Int? = null, token: String? = null): Single<EkoPostQueryDto> {
        // getDataTypes gives null for an empty list, so the elvis makes this true when no types
        // are set and false otherwise, matching the parent-post clause in CommunityPostKeyCreator.
        val matchingOnlyParentPost = getDataTypes()?.isEmpty() ?: true
        return PostRemoteDataStore().getCommunityPosts(
                communityId = communityId,
                sortBy = sortBy,
                includeDeleted = isDeleted,
                feedType = feedType.apiKey,
                dataTypes = getDataTypes(),
                matchingOnlyParentPost = matchingOnlyParentPost,
                limit = limit,
                token = token
        ).toRx2()
    }

    /**
     * An empty list becomes null, so the remote call receives null rather than an empty list.
     */
    private fun getDataTypes(): List<String>? {
        return if (dataTypes.isNotEmpty()) {
            dataTypes.map { it.apiKey }
        } else {
            null
        }
    }

}
