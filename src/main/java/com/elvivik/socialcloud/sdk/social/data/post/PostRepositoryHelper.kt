/*
 * Builds the SQL pieces that the post key creators use to pick cached posts: a comma-joined key of
 * data types, and a WHERE clause with its bound arguments. getFilter always starts from
 * post.postId IS NOT NULL, so the clause stays valid even when every argument is null.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.Gson

object PostRepositoryHelper {

    fun convertPostTypesToString(dataTypes: List<AmityPost.DataType>): String {
        // Gives the api keys in list order with one comma between them and none at the ends.
        return dataTypes.joinToString(",") { it.apiKey }
    }

    /**
     * A filter of the table post with its arguments. A null value adds no condition, nor does an empty
     * [dataTypes]; [parentsOnly] keeps top-level posts only.
     */
    fun getFilter(
        targetType: String?,
        targetId: String?,
        feedType: String?,
        isDeleted: Boolean?,
        dataTypes: List<String>,
        parentsOnly: Boolean
    ): Pair<String, List<Any>> {
        val conditions = mutableListOf("post.postId IS NOT NULL")
        val args = mutableListOf<Any>()
        // Each condition and its argument are added together, so every ? lines up with its
        // argument in order.
        val add = { condition: String, arg: Any? ->
            if (arg != null) {
                conditions += condition
                args += arg
            }
        }
        add("post.targetType = ?", targetType)
        add("post.targetId = ?", targetId)
        add("post.feedType = ?", feedType)
        add("post.isDeleted = ?", isDeleted)
        // All the types travel as one JSON array bound to a single ?, which SQLite's json_each
        // expands into rows.
        add("post.postDataType IN (SELECT value FROM json_each(?))", Gson().toJson(dataTypes).takeIf { dataTypes.isNotEmpty() })
        if (parentsOnly) {
            conditions += "post.parentPostId IS NULL"
        }
        return conditions.joinToString(" AND ") to args
    }
}
