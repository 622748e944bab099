/*
 * One file attached to a post, with its type and optional display and mute settings.
 */
package com.elvivik.socialcloud.sdk.model.social.post

class AmityPostAttachment(
    val fileId: String,
    val type: String,
    val displayMode: String? = null,
    val isMuted: Boolean? = null
)
