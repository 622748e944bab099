/*
 * Creates a post whose attachments are the given files tagged with the FILE data type, alongside a
 * data object that holds only the text. Once creation succeeds, the post is read back through
 * PostGetUseCase. A null result becomes an AmityException with ITEM_NOT_FOUND; otherwise the post
 * is emitted.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class FilePostCreateUseCase : PostCreateUseCase {

    fun execute(
        targetType: String,
        targetId: String,
        files: List<AmityFile>,
        text: String,
        metadata: JsonObject?,
        mentionUserIds: List<String>?
    ): Single<AmityPost> {
        // postType is explicitly null here, so the file kind reaches the request only through the
        // data type given to mapAttachments.
        return PostRepository()
            .createPostV4(
                targetType = targetType,
                targetId = targetId,
                data = composeData(text),
                attachments = mapAttachments(files, AmityPost.DataType.FILE.apiKey),
                postType = null,
                metadata = metadata,
                mentionees = mapMentionees(mentionUserIds)
            ).flatMap {
                // Reached only on successful creation; a null lookup result is turned into an
                // error rather than emitted.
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

    /**
     * Builds {"text": text}, so text "report" gives {"text":"report"}, and an empty string is
     * still sent.
     */
    private fun composeData(text: String): JsonObject {
        return JsonObject().apply {
            addProperty("text", text)
        }
    }
}
