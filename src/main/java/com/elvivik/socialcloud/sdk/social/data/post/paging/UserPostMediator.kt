/*
 * Pages one user's posts from the server into the local store. Through provideReactorPublisher it
 * also streams newer posts for the same user while the pager is observed.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRemoteDataStore
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.usecase.post.PostReactorUseCase

import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Pages a user's posts from the server into the local store under query stream type 108.
 */
@ExperimentalPagingApi
class UserPostMediator(
        private val userId: String,
        private val sortBy: String,
        private val isDeleted: Boolean?,
        private val dataTypes: List<AmityPost.DataType>
) : DynamicPostMediator(108, UserPostKeyCreator(userId, sortBy, isDeleted, dataTypes)) {

    override fun provideReactorPublisher(): Flowable<AmityPost> {
        // Uses the key creator and the stream type number that were given to the superclass, so
        // the reactor works on the same stream as the pager.
        return PostReactorUseCase().execute(
                targetType = AmityPost.TargetType.USER,
                targetId = userId,
                includeDeleted = isDeleted,
                dataTypes = dataTypes,
                query = dynamicQueryStreamKeyCreator,
                queryStreamType = 108
        ).toRx2()
    }

    override fun getRequest(limit: Int?, token: String?): Single<EkoPostQueryDto> {
        // matchingOnlyParentPost follows dataTypes.isEmpty(), the same rule UserPostKeyCreator
        // applies locally, so no types asks for top-level posts only. Empty types are sent as
        // null.
        return PostRemoteDataStore().getUserPosts(
                userId = userId,
                sortBy = sortBy,
                includeDeleted = isDeleted,
                dataTypes = dataTypes.map { it.apiKey }.ifEmpty { null },
                matchingOnlyParentPost = dataTypes.isEmpty(),
                limit = limit,
                token = token
        ).toRx2()
    }
}
