/*
 * Reads the posts for a list of ids through a new PostRepository in a single call.
 */
package com.elvivik.socialcloud.sdk.social.domain.post

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository

internal class PostsGetUseCase {

    fun execute(postIds: List<String>): List<AmityPost> {
        return PostRepository().getPosts(postIds)
    }
}
