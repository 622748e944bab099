/*
 * Describes a post search both as a key map and as a local SQL filter. The filter is built once,
 * at construction, and the text match is appended last.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

/**
 * Key and local filter of a search: posts not deleted whose text holds the query, of the target when
 * one is given.
 */
class SearchPostKeyCreator(
    private val query: String,
    private val targetType: String?,
    private val targetId: String?,
    private val dataTypes: List<AmityPost.DataType>,
    private val matchingOnlyParentPosts: Boolean
) : DynamicQueryStreamKeyCreator {

    /**
     * isDeleted is fixed to false and feedType to null, so deleted posts are excluded and the feed
     * type is not checked.
     */
    private val filter = PostRepositoryHelper.getFilter(
        targetType, targetId, null, false, dataTypes.map { it.apiKey }, matchingOnlyParentPosts
    )

    /**
     * Null targets are written as empty strings, because the map may hold no null values.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
            "query" to query,
            "targetType" to (targetType ?: ""),
            "targetId" to (targetId ?: ""),
            "dataTypes" to PostRepositoryHelper.convertPostTypesToString(dataTypes),
            "matchingOnlyParentPosts" to matchingOnlyParentPosts
        )
    }

    override fun getFilterQuery(): String = filter.first + " AND json_extract(post.body, '$.data.text') LIKE ?"

    /**
     * The pattern goes last, matching the LIKE placeholder that was appended last. For example, a
     * query of trail binds %trail%, which matches the text anywhere in the body.
     */
    override fun getFilterArgs(): List<Any> = filter.second + "%$query%"
}
