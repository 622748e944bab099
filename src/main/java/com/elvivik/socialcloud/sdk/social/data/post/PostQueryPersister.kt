/*
 * Saves a server reply to the local cache without force, so cached posts are replaced only by
 * newer copies; nothing is written until the Completable is subscribed.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import io.reactivex.rxjava3.core.Completable

class PostQueryPersister {

    fun persist(dto: EkoPostQueryDto): Completable {
        return PostLocalDataStore().savePost(dto)
    }
}
