/*
 * Shared paging base for dynamic post streams, where a subclass supplies only getRequest. The
 * first page becomes a request with the page size and no token, and each later page becomes a
 * request with the token and no limit. Every reply is persisted through PostQueryPersister before
 * QueryStreamMediator saves the token built from it.
 */
package com.elvivik.socialcloud.sdk.social.data.post.paging

import androidx.paging.ExperimentalPagingApi

import co.amity.rxbridge.toRx2

import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostQueryPersister
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.mediator.DynamicQueryStreamMediator
import com.syvavia.ekosdk.internal.token.DynamicQueryStreamQueryToken

import io.reactivex.Completable
import io.reactivex.Single

/**
 * A dynamic post stream that pages the server's replies to [getRequest] into the local store.
 */
@ExperimentalPagingApi
abstract class DynamicPostMediator(nonce: Int, keyCreator: DynamicQueryStreamKeyCreator)
    : DynamicQueryStreamMediator<PostEntity, EkoPostQueryDto, AmityPost>(nonce, keyCreator) {

    protected abstract fun getRequest(limit: Int?, token: String?): Single<EkoPostQueryDto>

    override fun forceRefresh(): Boolean {
        // Always true, so every new pager refreshes from the server even when posts are already
        // stored.
        return true
    }

    override fun getFirstPageRequest(pageSize: Int): Single<EkoPostQueryDto> {
        return getRequest(pageSize, null)
    }

    override fun getFetchByTokenRequest(token: String): Single<EkoPostQueryDto> {
        return getRequest(null, token)
    }

    override fun persistResponse(dto: EkoPostQueryDto): Completable {
        return PostQueryPersister().persist(dto).toRx2()
    }

    override fun convertResponseToQueryToken(dto: EkoPostQueryDto): DynamicQueryStreamQueryToken {
        // Uses the key creator given to the constructor, and keeps the reply's post ids in the
        // server's order.
        return DynamicQueryStreamQueryToken(dynamicQueryStreamKeyCreator, dto.paging.next, dto.paging.previous, dto.posts.map { it.postId })
    }
}
