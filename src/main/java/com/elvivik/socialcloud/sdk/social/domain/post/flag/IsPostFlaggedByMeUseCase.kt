/*
 * Reports the stored post's flaggedByMe value, or false when PostLocalDataStore has no such post.
 */
package com.elvivik.socialcloud.sdk.social.domain.post.flag

import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class IsPostFlaggedByMeUseCase {

    fun execute(postId: String): Boolean {
        return PostLocalDataStore().getPost(postId)?.flaggedByMe ?: false
    }
}
