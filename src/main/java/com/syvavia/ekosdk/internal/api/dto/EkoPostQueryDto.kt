/*
 * Models a post call's reply, where the linked object lists are nullable. The mediators build
 * their tokens from posts and paging alone.
 */
package com.syvavia.ekosdk.internal.api.dto

import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.PostEntity

/**
 * The server's reply to every post call: the posts, the paging tokens of a list, and the objects the
 * posts link to.
 */
class EkoPostQueryDto(
    val posts: List<PostEntity>,
    val paging: Paging,
    val users: List<JsonObject>?,
    val files: List<JsonObject>?,
    val communities: List<JsonObject>?,
    val communityUsers: List<JsonObject>?,
    val comments: List<JsonObject>?
) {
    /**
     * The first post of the reply: the one created, edited or flagged.
     */
    val postId: String? get() = posts.firstOrNull()?.postId

    /**
     * A null next makes QueryStreamMediator report the end of pagination.
     */
    class Paging(val next: String?, val previous: String?)
}
