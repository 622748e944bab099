/*
 * Creates a clip post through the repository, then reads the created post back and emits it,
 * failing with ITEM_NOT_FOUND if that read returns null. The request carries a text-only data
 * object, a single clip attachment tagged with the CLIP data type along with its display mode and
 * mute flag, the caller's metadata, and mentionees mapped from user ids.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.create

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityClip
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.domain.post.PostGetUseCase
import com.syvavia.ekosdk.internal.usecase.post.PostCreateUseCase
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

internal class ClipPostCreateUseCase : PostCreateUseCase {

    /**
     * isMuted has a default, but the parameters after it do not, so a positional call must still
     * pass isMuted; named arguments let callers leave it out.
     */
    fun execute(
        targetType: String,
        targetId: String,
        clip: AmityClip,
        text: String,
        displayMode: AmityClip.DisplayMode,
        isMuted: Boolean = false,
        metadata: JsonObject?,
        mentionUserIds: List<String>?
    ): Single<AmityPost> {
        return PostRepository().createPostV4(
            targetType = targetType,
            targetId = targetId,
            data = composeData(text),
            attachments = mapAttachments(
                files = listOf(clip),
                dataType = AmityPost.DataType.CLIP.apiKey,
                fileId = clip.getFileId(),
                displayMode = displayMode.apiString,
                isMuted = isMuted
            ),
            metadata = metadata,
            mentionees = mapMentionees(mentionUserIds)
        ).flatMap {
            // Runs only after createPostV4 succeeds; a creation error reaches the subscriber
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

    private fun composeData(text: String): JsonObject {
        return JsonObject().apply {
            // For example, text "hi" yields {"text":"hi"}; an empty string is still added as the
            // property.
            addProperty("text", text)
        }
    }
}
