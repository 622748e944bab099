/*
 * Shared helpers for post creation use cases that turn files and user ids into request pieces.
 */
package com.syvavia.ekosdk.internal.usecase.post

import com.elvivik.socialcloud.sdk.model.core.file.AmityFileInfo
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment

interface PostCreateUseCase {

    /**
     * One attachment per file, typed [dataType]. A given [fileId] stands for the file's own id.
     */
    fun mapAttachments(
        files: List<AmityFileInfo>,
        dataType: String,
        fileId: String? = null,
        displayMode: String? = null,
        isMuted: Boolean? = null
    ): List<AmityPostAttachment> {
        // For example, two files with fileId x give two attachments that both carry x. Without a
        // fileId, each attachment keeps its own file's id.
        return files.map { AmityPostAttachment(fileId ?: it.fileId, dataType, displayMode, isMuted) }
    }

    fun mapMentionees(userIds: List<String>?): List<AmityMentioneeTarget>? {
        // Null or empty ids give null. Otherwise one user target holds all the ids, so [a, b]
        // gives a single target of type user.
        return userIds?.takeIf { it.isNotEmpty() }?.let { listOf(AmityMentioneeTarget("user", it)) }
    }
}
