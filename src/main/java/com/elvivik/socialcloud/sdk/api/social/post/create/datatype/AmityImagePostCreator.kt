/*
 * Describes an image post: the caller's text plus the images, which are exposed as the files to
 * send.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.JsonObject

/**
 * A post with text and images, each image sent as an attachment.
 */
class AmityImagePostCreator(
    targetType: String,
    targetId: String,
    override val text: String,
    images: List<AmityImage>,
    metadata: JsonObject? = null,
    mentionees: List<AmityMentioneeTarget>? = null,
) : AmityPostCreator(targetType, targetId, metadata, mentionees) {

    override val postDataType: AmityPost.DataType = AmityPost.DataType.IMAGE

    /**
     * The caller's list itself, not a copy.
     */
    override val files: List<AmityImage> = images
}
