/*
 * Keys the global feed query by its data types, with deletion always recorded as false, and
 * supplies an optional SQL condition that only drops deleted posts.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepositoryHelper
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

class GlobalFeedKeyCreator(private val dataTypes: List<AmityPost.DataType>) :
    QueryStreamKeyCreator {

    override fun toMap(): Map<String, Any> {
        return mapOf(
            "isDeleted" to false,
            "dataTypes" to PostRepositoryHelper.convertPostTypesToString(dataTypes)
        )
    }

    /**
     * The data types appear only in the key, so this local condition does not filter by post type.
     */
    override fun optionalFilterQuery(): String {
        return getConditionStatement()
    }

    private fun getConditionStatement(): String {
        return "post.isDeleted = 0"
    }

}
