/*
 * Models a post as callers see it. Values read from the server are read-only, while the fields for
 * reactions, flag, children, users, comments, target objects and resolved files are mutable and
 * start empty or null. DataType and Data run in parallel, one Data variant per type, and Target
 * separates community posts from user posts. The apiKey strings are the values stored and sent,
 * and DataType.enumOf turns one back into a type.
 */
package com.elvivik.socialcloud.sdk.model.social.post

import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.member.AmityCommunityMember
import com.google.gson.JsonObject

class AmityPost(
    val postId: String,
    val parentPostId: String?,
    val childrenPostIds: List<String>,
    val dataType: DataType,
    val data: Data,
    val metadata: JsonObject?,
    val creatorId: String,
    val postedUserId: String,
    val sharedUserId: String?,
    val target: Target,
    val feedType: AmityFeedType,
    val isDeleted: Boolean,
    val createdAt: String,
    val updatedAt: String,
    var mentionees: List<AmityMentionee>,
) {
    var myReactions: List<String> = emptyList()
    var flaggedByMe: Boolean = false
    var children: List<AmityPost> = emptyList()
    var postedUser: AmityUser? = null
    var sharedUser: AmityUser? = null
    var latestComments: List<AmityComment> = emptyList()

    sealed class DataType(val apiKey: String) {
        object TEXT : DataType("text")
        object IMAGE : DataType("image")
        object FILE : DataType("file")
        object VIDEO : DataType("video")
        object CLIP : DataType("clip")
        object LIVE_STREAM : DataType("liveStream")
        // The custom type string itself becomes the apiKey. Each CUSTOM is a new instance and does
        // not override equals, so two CUSTOM("poll") values are not equal.
        class CUSTOM(customType: String) : DataType(customType)

        companion object {
            /**
             * True only for the image, file, video and clip keys; text, liveStream and every
             * custom key are not attachments.
             */
            fun isAttachmentType(apiKey: String): Boolean {
                return apiKey in listOf(IMAGE.apiKey, FILE.apiKey, VIDEO.apiKey, CLIP.apiKey)
            }

            fun enumOf(apiKey: String): DataType {
                // Built-in keys map to their singleton objects; any other key becomes a new CUSTOM
                // that carries it.
                return listOf(TEXT, IMAGE, FILE, VIDEO, CLIP, LIVE_STREAM).find { it.apiKey == apiKey } ?: CUSTOM(apiKey)
            }
        }
    }

    sealed class Data {
        class TEXT(val text: String) : Data()
        /**
         * The file-backed variants keep the id sent by the server and a resolved object that
         * starts as null.
         */
        class IMAGE(val fileId: String, var image: AmityImage? = null) : Data()
        class FILE(val fileId: String, var file: AmityFile? = null) : Data()
        class VIDEO(val thumbnailFileId: String, var thumbnail: AmityImage? = null) : Data()
        class CLIP(val thumbnailFileId: String, var thumbnail: AmityImage? = null) : Data()
        class LIVE_STREAM(val streamId: String) : Data()
        class CUSTOM(val data: JsonObject) : Data()
    }

    sealed class Target {
        class COMMUNITY(
            val targetCommunityId: String,
            var targetCommunity: AmityCommunity? = null,
            var postedCommunityMember: AmityCommunityMember? = null
        ) : Target()

        class USER(val targetUserId: String, var targetUser: AmityUser? = null) : Target()
    }

    enum class TargetType(val apiKey: String) {
        COMMUNITY("community"),
        USER("user")
    }
}
