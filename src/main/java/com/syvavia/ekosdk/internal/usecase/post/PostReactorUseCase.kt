package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import io.reactivex.rxjava3.core.Flowable

class PostReactorUseCase {

    fun execute(
        targetType: AmityPost.TargetType,
        targetId: String,
        includeDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>,
        query: DynamicQueryStreamKeyCreator,
        queryStreamType: Int,
        feedType: AmityFeedType? = null
    ): Flowable<AmityPost> {
        // Opens PostRepository.getLatestPost for a target, passing the stream's key creator and
        // type number so that it serves that query stream. feedType defaults to null.
        return PostRepository().getLatestPost(targetId, targetType.apiKey, includeDeleted, dataTypes, query, queryStreamType, feedType)
    }
}
