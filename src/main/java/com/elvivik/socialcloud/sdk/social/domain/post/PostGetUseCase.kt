/*
 * Reads one post by id through a new PostRepository, and returns null when the repository has
 * none.
 */
package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository

internal class PostGetUseCase {

    fun execute(postId: String): AmityPost? {
        return PostRepository().getPost(postId)
    }
}
