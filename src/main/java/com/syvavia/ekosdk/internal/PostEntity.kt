package com.syvavia.ekosdk.internal

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.google.gson.JsonObject

/**
 * A post as the server sends it and the local store keeps it, as JSON, in the table post.
 */
data class PostEntity(
    val postId: String,
    val parentPostId: String?,
    val children: List<String>?,
    val postedUserId: String,
    val sharedUserId: String?,
    val targetType: String,
    val targetId: String,
    val dataType: String,
    val data: JsonObject?,
    val metadata: JsonObject?,
    val mentionees: List<AmityMentioneeTarget>?,
    val feedType: String,
    val isDeleted: Boolean,
    val myReactions: List<String>?,
    val flaggedByMe: Boolean,
    val createdAt: String,
    val updatedAt: String
)
