/*
 * Same token as QueryStreamQueryToken, except that its constructor accepts only a dynamic key
 * creator.
 */
package com.syvavia.ekosdk.internal.token

import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator

class DynamicQueryStreamQueryToken(
    keyCreator: DynamicQueryStreamKeyCreator,
    nextToken: String?,
    previousToken: String?,
    postIds: List<String>
) : QueryStreamQueryToken(keyCreator, nextToken, previousToken, postIds)
