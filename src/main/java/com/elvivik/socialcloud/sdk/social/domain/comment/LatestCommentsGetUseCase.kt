/*
 * Returns the comments that PostLocalDataStore holds for a reference type and id, passing both
 * through unchanged.
 */
package com.elvivik.socialcloud.sdk.social.domain.comment

import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class LatestCommentsGetUseCase {

    fun execute(referenceType: String, referenceId: String): List<AmityComment> {
        return PostLocalDataStore().getComments(referenceType, referenceId)
    }
}
