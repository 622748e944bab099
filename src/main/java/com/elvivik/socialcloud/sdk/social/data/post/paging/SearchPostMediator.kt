/*
 * Runs a post search against the server. It uses the same query, target, types and parent flag
 * that its SearchPostKeyCreator uses for the local filter.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto

import io.reactivex.Single

/**
 * Pages the server's search results into the local store under query stream type 109.
 */
@ExperimentalPagingApi
class SearchPostMediator(
        private val query: String,
        private val targetType: String?,
        private val targetId: String?,
        private val postTypes: List<AmityPost.DataType>,
        private val matchingOnlyParentPosts: Boolean
) : DynamicPostMediator(109, SearchPostKeyCreator(query, targetType, targetId, postTypes, matchingOnlyParentPosts)) {

    override fun getRequest(limit: Int?, token: String?): Single<EkoPostQueryDto> {
        // Creates a new PostRemoteDataStore on each call. An empty postTypes is sent as null, and
        // either limit or token is null depending on which page the base class asks for.
        return PostRemoteDataStore().searchPosts(
                query = query,
                targetType = targetType,
                targetId = targetId,
                dataTypes = postTypes.map { it.apiKey }.ifEmpty { null },
                matchingOnlyParentPost = matchingOnlyParentPosts,
                limit = limit,
                token = token
        ).toRx2()
    }
}
