/*
 * Describes a paged query over one community's posts, set up through the nested Builder and run by
 * query(). query() hands the stored options to the community post paging use case and returns a
 * Flowable of PagingData. Two type lists are kept, the deprecated postTypes and the newer
 * dataTypes, and dataTypes wins unless it is empty. Deletion filtering has three states, but the
 * builder only ever stores null or false.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.social.post.review.AmityReviewStatus
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.usecase.post.GetCommunityPostPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityCommunityPostQuery(
    private val communityId: String,
    private val sortOption: AmityCommunityFeedSortOption,
    private val isDeleted: Boolean?,
    private val feedType: AmityFeedType,
    @Deprecated("Use dataTypes instead")
    private val postTypes: List<AmityPost.DataType>,
    private val dataTypes: List<AmityPost.DataType> = postTypes
) {
    /**
     * If dataTypes is empty, postTypes is sent instead: for example dataTypes [] and postTypes [X]
     * sends [X], and if both are empty an empty list is sent.
     */
    fun query(): Flowable<PagingData<AmityPost>> {
        return GetCommunityPostPagingDataUseCase().execute(
            communityId = communityId,
            sortOption = sortOption,
            includeDeleted = isDeleted,
            feedType = feedType,
            dataTypes = dataTypes.ifEmpty { postTypes }
        )
    }

    class Builder(private val communityId: String) {
        /**
         * Defaults when no setter is called: last-created sort, null deletion flag, published feed
         * and no type filter.
         */
        private var sortOption: AmityCommunityFeedSortOption = AmityCommunityFeedSortOption.LAST_CREATED
        private var isDeleted: Boolean? = null
        private var feedType: AmityFeedType = AmityFeedType.PUBLISHED
        private var postTypes = emptyList<AmityPost.DataType>()
        private var dataTypes: List<AmityPost.DataType> = emptyList()

        fun sortBy(sortOption: AmityCommunityFeedSortOption): Builder {
            this.sortOption = sortOption
            return this
        }

        fun includeDeleted(includeDeleted: Boolean): Builder {
            // true stores null and false stores false, so the flag is never true; null is also the
            // value when this is never called.
            this.isDeleted = if (includeDeleted) null else false
            return this
        }

        /**
         * Use reviewStatus() instead.
         */
        @Deprecated("Use reviewStatus() instead")
        fun feedType(feedType: AmityFeedType): Builder {
            this.feedType = feedType
            return this
        }

        fun reviewStatus(reviewStatus: AmityReviewStatus): Builder {
            // The review status is mapped to a feed type through its apiKey, so whichever of
            // feedType() or reviewStatus() is called last decides the feed type.
            this.feedType = AmityFeedType.enumOf(reviewStatus.apiKey)
            return this
        }

        /**
         * Use types(dataTypes) instead.
         */
        @Deprecated("Use types(dataTypes) instead")
        fun types(postTypes: List<AmityPost.DataType>): Builder {
            // Both lists are set, so a later dataTypes() call replaces only dataTypes, and
            // postTypes stays as the fallback.
            this.postTypes = postTypes
            this.dataTypes = postTypes
            return this
        }

        fun dataTypes(dataTypes: List<AmityPost.DataType>): Builder {
            // postTypes is left as it is; an empty list here means query() falls back to
            // postTypes.
            this.dataTypes = dataTypes
            return this
        }

        fun build(): AmityCommunityPostQuery {
            // The arguments follow the constructor's parameter order, with postTypes before
            // dataTypes.
            return AmityCommunityPostQuery(communityId, sortOption, isDeleted, feedType, postTypes, dataTypes)
        }
    }
}
