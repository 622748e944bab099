/*
 * Creates a post of a caller-chosen custom type, sending the caller's JSON data unchanged and with
 * no attachments. The created post is then read back and emitted, and a null read-back becomes an
 * ITEM_NOT_FOUND error instead.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost

internal class CustomPostCreateUseCase : PostCreateUseCase {

    fun execute(
        targetType: String,
        targetId: String,
        dataType: AmityPost.DataType.CUSTOM,
        data: JsonObject,
        metadata: JsonObject?,
        mentionUserIds: List<String>?
    ): Single<AmityPost> {
        // The custom dataType is sent as postType, and data goes through exactly as given, with no
        // text wrapping as in the other create use cases.
        return PostRepository().createPostV4(
            targetType = targetType,
            targetId = targetId,
            data = data,
            attachments = null,
            postType = dataType,
            metadata = metadata,
            mentionees = mapMentionees(mentionUserIds)
        ).flatMap {
            // Errors from createPostV4 skip this block and reach the subscriber directly.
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
}
