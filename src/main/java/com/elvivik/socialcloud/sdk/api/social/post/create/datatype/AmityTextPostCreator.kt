/*
 * Describes a plain text post for the given target, with optional metadata and mentions.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.JsonObject

class AmityTextPostCreator(
    targetType: String,
    targetId: String,
    override val text: String,
    metadata: JsonObject? = null,
    mentionees: List<AmityMentioneeTarget>? = null,
) : AmityPostCreator(targetType, targetId, metadata, mentionees) {

    /**
     * Only the data type and text are overridden; everything else comes from the base creator.
     */
    override val postDataType: AmityPost.DataType = AmityPost.DataType.TEXT
}
