/*
 * Creates a post through PostRepository, then reads it back locally by the id that the creation
 * emits.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

/**
 * Creates a post and returns the stored post, or fails with ITEM_NOT_FOUND when it cannot be read back.
 */
class CreatePostV4UseCase {

    fun execute(
        targetType: String,
        targetId: String,
        data: JsonObject,
        dataType: AmityPost.DataType?,
        attachments: List<AmityPostAttachment>?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<AmityPost> {
        // The repository takes attachments before dataType. The lookup runs only after creation
        // succeeds. If the post is missing, the lookup throws inside map, and the Single delivers
        // that as an ITEM_NOT_FOUND error.
        return PostRepository()
            .createPostV4(targetType, targetId, data, attachments, dataType, metadata, mentionees)
            .map { PostGetUseCase().execute(it) ?: throw AmityException.create("Post not found", null, AmityError.ITEM_NOT_FOUND) }
    }
}
