/*
 * Returns the community feed as paged posts from PostRepository.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import io.reactivex.rxjava3.core.Flowable

class GetCommunityPostPagingDataUseCase {

    fun execute(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        includeDeleted: Boolean?,
        feedType: AmityFeedType,
        dataTypes: List<AmityPost.DataType>
    ): Flowable<PagingData<AmityPost>> {
        // The repository expects feedType before includeDeleted, the reverse of this method's
        // parameter order. A null includeDeleted is passed through as is.
        return PostRepository().getCommunityPostPagingData(communityId, sortOption, feedType, includeDeleted, dataTypes)
    }
}
