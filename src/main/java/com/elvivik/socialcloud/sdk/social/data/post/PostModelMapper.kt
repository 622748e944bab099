/*
 * Builds an AmityPost from a cached PostEntity. It picks the data variant from the entity's
 * dataType and the target from its targetType, then passes the post to PostComposerUseCase and
 * returns what that gives back.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.domain.post.PostComposerUseCase
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.PostEntity

/**
 * Maps a cached post to an AmityPost, composed by PostComposerUseCase.
 */
class PostModelMapper : ModelMapper<PostEntity, AmityPost> {

    override fun map(entity: PostEntity): AmityPost {
        // Missing data becomes an empty object, so each field lookup below falls back to empty
        // text instead of failing.
        val data = entity.data ?: JsonObject()
        val field = { name: String -> data[name]?.asString ?: "" }
        // An unknown dataType becomes CUSTOM and keeps the whole data object.
        val dataType = AmityPost.DataType.enumOf(entity.dataType)
        // Both creatorId and postedUserId take entity.postedUserId. Mention targets are flattened:
        // every user id of every target becomes one USER mentionee, in order, whatever the
        // target's type.
        val post = AmityPost(
            postId = entity.postId,
            parentPostId = entity.parentPostId,
            childrenPostIds = entity.children.orEmpty(),
            dataType = dataType,
            data = when (dataType) {
                // The built-in types are singleton objects, so when matches them by equality;
                // CUSTOM needs the is check because each instance is new.
                AmityPost.DataType.TEXT -> AmityPost.Data.TEXT(field("text"))
                AmityPost.DataType.IMAGE -> AmityPost.Data.IMAGE(field("fileId"))
                AmityPost.DataType.FILE -> AmityPost.Data.FILE(field("fileId"))
                AmityPost.DataType.VIDEO -> AmityPost.Data.VIDEO(field("thumbnailFileId"))
                AmityPost.DataType.CLIP -> AmityPost.Data.CLIP(field("thumbnailFileId"))
                AmityPost.DataType.LIVE_STREAM -> AmityPost.Data.LIVE_STREAM(field("streamId"))
                is AmityPost.DataType.CUSTOM -> AmityPost.Data.CUSTOM(data)
            },
            metadata = entity.metadata,
            creatorId = entity.postedUserId,
            postedUserId = entity.postedUserId,
            sharedUserId = entity.sharedUserId,
            target = if (entity.targetType == AmityPost.TargetType.COMMUNITY.apiKey) {
                // Only the targetType "community" makes a community target; any other value,
                // including a missing one, makes a user target.
                AmityPost.Target.COMMUNITY(entity.targetId)
            } else {
                AmityPost.Target.USER(entity.targetId)
            },
            feedType = AmityFeedType.enumOf(entity.feedType),
            isDeleted = entity.isDeleted,
            createdAt = entity.createdAt,
            updatedAt = entity.updatedAt,
            mentionees = entity.mentionees.orEmpty().flatMap { it.userIds }.map { AmityMentionee.USER(it) }
        )
        return PostComposerUseCase().execute(post)
    }
}
