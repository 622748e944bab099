/*
 * Defines the base for building a new post: subclasses supply the text, the data type and
 * optionally files, and post() turns these into one create request. composeData() builds the JSON
 * payload, and the private attachments getter turns files into attachment entries. Both are read
 * each time post() runs, so subclass state at that moment decides what is sent. A data type is
 * passed only when isCustomDataType() is true; otherwise null goes in its place.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.syvavia.ekosdk.internal.usecase.post.CreatePostV4UseCase
import com.google.common.collect.FluentIterable
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single

abstract class AmityPostCreator(
    private val targetType: String,
    private val targetId: String,
    private val metadata: JsonObject? = null,
    private val mentionees: List<AmityMentioneeTarget>? = null,
) {
    internal abstract val text: String

    internal abstract val postDataType: AmityPost.DataType

    /**
     * Returning true makes post() pass postDataType to the use case; with the default false, null
     * is sent instead.
     */
    open fun isCustomDataType() = false

    open val files: List<AmityFileInfo>?
        get() = null

    /**
     * Subclasses can override this to add fields; the default payload holds only the "text"
     * property.
     */
    open fun composeData(): JsonObject = JsonObject().apply {
        addProperty("text", text)
    }

    // Attachments are only sent for non-empty file lists of an attachment data type
    private val attachments: List<AmityPostAttachment>?
        get() = if (!files.isNullOrEmpty() && AmityPost.DataType.isAttachmentType(postDataType.apiKey)) {
            // Each file becomes one attachment with its fileId and the post's data type key, so
            // two files give two attachments of the same type.
            FluentIterable.from(files!!)
                .transform {
                    AmityPostAttachment(fileId = it!!.fileId, type = postDataType.apiKey)
                }
                .toList()
        } else null

    fun post(): Single<AmityPost> {
        // Target, metadata and mentionees from the constructor are passed on unchanged.
        return CreatePostV4UseCase().execute(
            targetType = targetType,
            targetId = targetId,
            data = composeData(),
            dataType = if (isCustomDataType()) postDataType else null,
            attachments = attachments,
            metadata = metadata,
            mentionees = mentionees,
        )
    }
}
