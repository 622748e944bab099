/*
 * Holds one page reply's tokens and post ids under the key of the stream they belong to.
 */
package com.syvavia.ekosdk.internal.token

import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator

open class QueryStreamQueryToken(
    val keyCreator: QueryStreamKeyCreator,
    val nextToken: String?,
    val previousToken: String?,
    val postIds: List<String>
)
