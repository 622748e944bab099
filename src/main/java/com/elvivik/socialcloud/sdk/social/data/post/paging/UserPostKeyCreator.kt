/*
 * Builds the key and the local filter for one user's posts, always under the USER target type.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

/**
 * Key and local filter of a user feed: the user's posts, top-level ones unless data types are given.
 */
class UserPostKeyCreator(
    private val userId: String,
    private val sortBy: String,
    private val isDeleted: Boolean?,
    private val dataTypes: List<AmityPost.DataType>
) : DynamicQueryStreamKeyCreator {

    /**
     * parentsOnly is dataTypes.isEmpty(). With no types only top-level posts match; with one or
     * more types, child posts of those types match as well.
     */
    private val filter = PostRepositoryHelper.getFilter(
        AmityPost.TargetType.USER.apiKey, userId, null, isDeleted, dataTypes.map { it.apiKey }, dataTypes.isEmpty()
    )

    override fun toMap(): Map<String, Any> {
        // A null isDeleted is written as false in the key, which keeps the map free of null
        // values.
        return mapOf(
            "targetId" to userId,
            "targetType" to AmityPost.TargetType.USER.apiKey,
            "sortBy" to sortBy,
            "isDeleted" to (isDeleted ?: false),
            "dataTypes" to PostRepositoryHelper.convertPostTypesToString(dataTypes)
        )
    }

    override fun getFilterQuery(): String = filter.first

    override fun getFilterArgs(): List<Any> = filter.second
}
