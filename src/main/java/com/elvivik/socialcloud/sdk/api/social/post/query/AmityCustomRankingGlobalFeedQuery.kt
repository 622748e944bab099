/*
 * Describes a paged global feed query that runs the V5 global feed paging use case, filtered by
 * post data types. Its Builder holds only an empty list, so queries it builds pass no type filter.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.usecase.post.GetGlobalFeedV5PagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityCustomRankingGlobalFeedQuery(
    private val dataTypes: List<AmityPost.DataType>? = null
) {
    fun query(): Flowable<PagingData<AmityPost>> {
        return GetGlobalFeedV5PagingDataUseCase().execute(
            dataTypes = dataTypes ?: emptyList()
        )
    }

    class Builder {
        private var dataTypes: List<AmityPost.DataType> = emptyList()

        fun build(): AmityCustomRankingGlobalFeedQuery {
            return AmityCustomRankingGlobalFeedQuery(
                dataTypes
            )
        }
    }
}
