/*
 * Describes a post of a custom type named by the caller, whose JSON payload is sent as given and
 * whose text is read from that payload.
 */
package com.elvivik.socialcloud.sdk.api.social.post.create.datatype

import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.google.gson.JsonObject

/**
 * A post of the custom data type [customDataType] whose payload is [data] as given.
 */
class AmityCustomPostCreator(
    targetType: String,
    targetId: String,
    customDataType: String,
    private val data: JsonObject,
    metadata: JsonObject? = null,
    mentionees: List<AmityMentioneeTarget>? = null,
) : AmityPostCreator(targetType, targetId, metadata, mentionees) {

    /**
     * Read from the payload's "text" member; an absent member gives an empty string.
     */
    override val text: String = data["text"]?.asString ?: ""

    override val postDataType: AmityPost.DataType = AmityPost.DataType.CUSTOM(customDataType)

    override fun isCustomDataType() = true

    /**
     * Returns the constructor's object itself, so any later change the caller makes to it shows
     * here too.
     */
    override fun composeData(): JsonObject = data
}
