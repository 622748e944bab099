/*
 * Gives the reactions recorded on the cached post with referenceId, or an empty list when that
 * post is not cached or has no reactions.
 */
package com.elvivik.socialcloud.sdk.core.domain.reaction

import com.elvivik.socialcloud.sdk.model.core.reaction.AmityReactionReferenceType
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class MyReactionsGetUseCase {

    fun execute(referenceType: AmityReactionReferenceType, referenceId: String): List<String> {
        return PostLocalDataStore().getPost(referenceId)?.myReactions.orEmpty()
    }
}
