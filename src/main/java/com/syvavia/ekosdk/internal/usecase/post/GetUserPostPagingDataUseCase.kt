/*
 * Returns one user's posts as paged data from PostRepository, passing the sort option, deleted
 * flag and data types through unchanged.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import io.reactivex.rxjava3.core.Flowable

class GetUserPostPagingDataUseCase {

    fun execute(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        includeDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>
    ): Flowable<PagingData<AmityPost>> {
        return PostRepository().getUserPostPagingData(userId, sortOption, includeDeleted, dataTypes)
    }
}
