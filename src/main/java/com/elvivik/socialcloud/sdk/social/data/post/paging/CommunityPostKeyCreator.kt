/*
 * Describes one community post query in two forms: toMap gives the fields that identify the query,
 * and getFilterQuery gives a SQL condition over the local post table, built by
 * getConditionStatement with getPostTypesAsArrayString supplying the IN list. Both forms read the
 * same constructor values, but they treat a null isDeleted differently: the map records it as
 * false, while the condition leaves deletion unfiltered.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

class CommunityPostKeyCreator(
        private val communityId: String,
        private val sortBy: String,
        private val isDeleted: Boolean?,
        private val feedType: AmityFeedType,
        private val dataTypes: List<AmityPost.DataType>
) : DynamicQueryStreamKeyCreator {

    /**
     * A null isDeleted is stored as false here, so a null query and a false query give the same
     * map even though their filter conditions differ.
     */
    override fun toMap(): Map<String, Any> {
        return mapOf(
                "targetId" to communityId,
                "targetType" to AmityPost.TargetType.COMMUNITY.apiKey,
                "sortBy" to sortBy,
                "isDeleted" to (isDeleted ?: false),
                "feedType" to feedType.apiKey,
                "dataTypes" to PostRepositoryHelper.convertPostTypesToString(dataTypes)
        )
    }

    override fun getFilterQuery(): String {
        return getConditionStatement(
                communityId = communityId,
                feedType = feedType.apiKey,
                includeDeleted = isDeleted,
                dataTypes = dataTypes
        )
    }

    private fun getConditionStatement(
            communityId: String,
            feedType: String,
            includeDeleted: Boolean?,
            dataTypes: List<AmityPost.DataType>
    ): String {
        // single quotes are doubled so the id stays inside the SQL literal
        val communityFilterStatement =
                "post.targetType = '${AmityPost.TargetType.COMMUNITY.apiKey}' and post.targetId = '${communityId.replace("'", "''")}'"
        val feedTypeFilterStatement = " and post.feedType = '$feedType'"
        var isDeletedFilterStatement = ""

        // A null includeDeleted adds no clause, so deleted and live posts both match; false keeps
        // only live posts and true only deleted ones.
        includeDeleted?.let {
            isDeletedFilterStatement = when {
                it.not() -> " and post.isDeleted = 0"
                else -> " and post.isDeleted = 1"
            }
        }

        var postTypesFilterStatement = ""
        if (dataTypes.isNotEmpty()) {
            postTypesFilterStatement = " and post.postDataType IN (${getPostTypesAsArrayString(dataTypes)})"
        }

        // With no data types only top-level posts (no parent) match; with types given, the clause
        // checks targetId instead, so child posts of those types can match too.
        val parentPostFilter = if (dataTypes.isEmpty()) {
            " and post.parentPostId is null"
        } else {
            " and post.targetId is not null"
        }

        // Example: communityId c1, isDeleted false and no data types give "post.targetType =
        // '<community key>' and post.targetId = 'c1' and post.feedType = '<feed key>' and
        // post.isDeleted = 0 and post.parentPostId is null".
        return communityFilterStatement + feedTypeFilterStatement + isDeletedFilterStatement + postTypesFilterStatement + parentPostFilter
    }

    private fun getPostTypesAsArrayString(postTypes: List<AmityPost.DataType>): String {
        val typesString = StringBuilder()

        // Each apiKey becomes a quoted literal, with a comma before every one after the first, so
        // two types give '<first>', '<second>'; the caller adds the IN clause only for a non-empty
        // list.
        postTypes.forEachIndexed { index, dataType ->
            if (index == 0) {
                typesString.append("'${dataType.apiKey}'")
            } else {
                typesString.append(", '${dataType.apiKey}'")
            }
        }

        return typesString.toString()
    }

}
