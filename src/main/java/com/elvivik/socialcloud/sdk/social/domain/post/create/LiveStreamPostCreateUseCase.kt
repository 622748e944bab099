/*
 * Creates a post that refers to an existing stream by its id, with no attachments and the
 * LIVE_STREAM post type. It then reads the post back and emits it, or fails with ITEM_NOT_FOUND
 * when the read-back is null.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class LiveStreamPostCreateUseCase : PostCreateUseCase {

    fun execute(
        targetType: String,
        targetId: String,
        streamId: String,
        text: String,
        metadata: JsonObject?,
        mentionUserIds: List<String>?
    ): Single<AmityPost> {
        // Unlike file and image posts, the stream is linked through the data object rather than
        // through an attachment.
        return PostRepository().createPostV4(
            targetType = targetType,
            targetId = targetId,
            data = composeData(streamId, text),
            attachments = null,
            postType = AmityPost.DataType.LIVE_STREAM,
            metadata = metadata,
            mentionees = mapMentionees(mentionUserIds)
        ).flatMap {
            // Only reached when creation succeeds; a repository error reaches the subscriber
            // without this lookup.
            val post = PostGetUseCase().execute(it)
            if (post != null) {
                Single.just(post)
            } else {
                Single.error(
                    AmityException.create(
                        "Post not found",
                        null,
                        AmityError.ITEM_NOT_FOUND
                    )
                )
            }
        }
    }

    private fun composeData(streamId: String, text: String): JsonObject {
        // For streamId "s1" and text "live" this yields {"streamId":"s1","text":"live"}; both
        // properties are set even when a string is empty.
        return JsonObject().apply {
            addProperty("streamId", streamId)
            addProperty("text", text)
        }
    }
}
