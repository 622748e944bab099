/*
 * Returns paged posts from PostRepository.getCustomPostRankingPagingData for the given data types,
 * not from getGlobalFeedPagingData.
 */
package com.syvavia.ekosdk.internal.usecase.post

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import io.reactivex.rxjava3.core.Flowable

class GetGlobalFeedV5PagingDataUseCase {

    fun execute(dataTypes: List<AmityPost.DataType>): Flowable<PagingData<AmityPost>> {
        return PostRepository().getCustomPostRankingPagingData(dataTypes)
    }
}
