/*
 * Describes a paged global feed query filtered by post data types. The Builder stores the list,
 * and query() passes it to the global feed paging use case, which returns a Flowable of
 * PagingData.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.usecase.post.GetGlobalFeedPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityGlobalFeedQuery(
    private val dataTypes: List<AmityPost.DataType>? = null
) {
    fun query(): Flowable<PagingData<AmityPost>> {
        // A null list, possible only through the constructor, is sent as an empty list; the
        // Builder never passes null.
        return GetGlobalFeedPagingDataUseCase().execute(
            dataTypes = dataTypes ?: emptyList()
        )
    }

    class Builder {
        private var dataTypes: List<AmityPost.DataType> = emptyList()

        fun dataTypes(dataTypes: List<AmityPost.DataType>): Builder {
            this.dataTypes = dataTypes
            return this
        }

        fun build(): AmityGlobalFeedQuery {
            return AmityGlobalFeedQuery(dataTypes)
        }
    }
}
