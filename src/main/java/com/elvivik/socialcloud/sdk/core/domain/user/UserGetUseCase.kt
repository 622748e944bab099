/*
 * Reads a user cached as a linked object of kind user, or null when it is absent.
 */
package com.elvivik.socialcloud.sdk.core.domain.user

import com.elvivik.socialcloud.sdk.model.core.user.AmityUser
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class UserGetUseCase {

    fun execute(userId: String): AmityUser? {
        return PostLocalDataStore().getLinked("user", userId, AmityUser::class.java)
    }
}
