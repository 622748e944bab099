/*
 * Looks up a community member through PostLocalDataStore.getLinked, keyed by the community id and
 * user id joined with a slash, for example c1/u1.
 */
package com.elvivik.socialcloud.sdk.social.domain.community.member

import com.elvivik.socialcloud.sdk.model.social.member.AmityCommunityMember
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class CommunityMemberGetUseCase {

    fun execute(communityId: String, userId: String): AmityCommunityMember? {
        return PostLocalDataStore().getLinked("communityUser", "$communityId/$userId", AmityCommunityMember::class.java)
    }
}
