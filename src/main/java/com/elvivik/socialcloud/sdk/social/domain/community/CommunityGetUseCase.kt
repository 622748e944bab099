/*
 * Looks up a community through PostLocalDataStore.getLinked under the kind community, and returns
 * null when nothing comes back.
 */
package com.elvivik.socialcloud.sdk.social.domain.community

import com.elvivik.socialcloud.sdk.model.social.community.AmityCommunity
import com.elvivik.socialcloud.sdk.social.data.post.PostLocalDataStore

internal class CommunityGetUseCase {

    fun execute(communityId: String): AmityCommunity? {
        return PostLocalDataStore().getLinked("community", communityId, AmityCommunity::class.java)
    }
}
