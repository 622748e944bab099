/*
 * Describes a paged query over one user's posts, set up through the nested Builder and run by
 * query(). query() passes the user, sort order, deletion flag and types to the user post paging
 * use case. As in the community query, the deprecated postTypes list serves only as a fallback
 * when dataTypes is empty.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.syvavia.ekosdk.internal.usecase.post.GetUserPostPagingDataUseCase
import io.reactivex.rxjava3.core.Flowable

class AmityUserPostQuery(
    private val userId: String,
    private val sortOption: AmityUserFeedSortOption,
    private val isDeleted: Boolean?,
    @Deprecated("Use dataTypes instead")
    private val postTypes: List<AmityPost.DataType>,
    private val dataTypes: List<AmityPost.DataType> = postTypes
) {
    fun query(): Flowable<PagingData<AmityPost>> {
        // dataTypes is sent unless it is empty, in which case postTypes is used; if both are
        // empty, an empty list is sent.
        return GetUserPostPagingDataUseCase().execute(
            userId = userId,
            sortOption = sortOption,
            includeDeleted = isDeleted,
            dataTypes = dataTypes.ifEmpty { postTypes }
        )
    }

    class Builder(private val userId: String) {

        private var sortOption: AmityUserFeedSortOption = AmityUserFeedSortOption.LAST_CREATED
        private var isDeleted: Boolean? = null
        private var postTypes: List<AmityPost.DataType> = emptyList()
        private var dataTypes: List<AmityPost.DataType> = emptyList()

        fun sortBy(sortOption: AmityUserFeedSortOption): Builder {
            this.sortOption = sortOption
            return this
        }

        fun includeDeleted(includeDeleted: Boolean): Builder {
            // The flag ends up as null or false, never true; null is also the default.
            this.isDeleted = if (includeDeleted) null else false
            return this
        }

        /**
         * Use types(dataTypes) instead.
         */
        @Deprecated("Use types(dataTypes) instead")
        fun types(postTypes: List<AmityPost.DataType>): Builder {
            // Both lists are set, so a later dataTypes() call overrides only dataTypes.
            this.postTypes = postTypes
            this.dataTypes = postTypes
            return this
        }

        fun dataTypes(dataTypes: List<AmityPost.DataType>): Builder {
            // postTypes is not changed, so passing an empty list falls back to postTypes at query
            // time.
            this.dataTypes = dataTypes
            return this
        }

        fun build(): AmityUserPostQuery {
            // The argument order matches the constructor, with postTypes before dataTypes.
            return AmityUserPostQuery(userId, sortOption, isDeleted, postTypes, dataTypes)
        }

    }

}
