/*
 * Reads and writes posts by combining a server-side data store with a local database store, and
 * maps cached PostEntity rows to AmityPost through PostModelMapper. Writes call the server first
 * and save the returned DTO locally afterwards, so anything watching the cache sees the server's
 * version of the post. Paged feeds pair a remote mediator, which fetches pages into the database,
 * with a local paging source that reads those rows back. Approve and decline change the local feed
 * type before the server call and restore it if that call fails. New store and mapper instances
 * are created for each call, and the repository keeps no fields besides the page size.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import androidx.paging.PagingConfig
import androidx.paging.PagingData

import co.amity.rxbridge.toRx3

import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.common.AmityObjectRepository
import com.elvivik.socialcloud.sdk.common.ModelMapper
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.elvivik.socialcloud.sdk.social.data.post.paging.CommunityPostMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.CustomPostRankingMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.SearchPostMediator
import com.elvivik.socialcloud.sdk.social.data.post.paging.UserPostMediator
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.paging.DynamicQueryStreamPagerCreator
import com.syvavia.ekosdk.internal.paging.QueryStreamPagerCreator
import com.google.gson.JsonObject

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * Supplies the cache lookup, cache stream, remote fetch and mapper hooks that the generic object
 * repository declares.
 */
class PostRepository : AmityObjectRepository<PostEntity, AmityPost>() {

    /**
     * Shared by every pager below, and each uses half of it as the initial load, so the first load
     * asks for 10 items and later loads ask for 20.
     */
    private val defaultPageSize: Int get() = 20

    override fun fetchAndSave(objectId: String): Completable {
        // A post the server no longer has is marked as deleted locally, so observers see a
        // deletion. Any other error reaches the caller.
        return PostRemoteDataStore().fetchPost(objectId)
                .flatMapCompletable { PostLocalDataStore().savePost(it) }
                .onErrorResumeNext {
                    // The safe cast sends any error that is not an AmityException to the else
                    // branch, so it is passed on unchanged.
                    if ((it as? AmityException)?.error == AmityError.ITEM_NOT_FOUND) markAsDeleted(objectId) else Completable.error(it)
                }
    }

    /**
     * Synchronous cache read with no network call, returning null when the post is not stored
     * locally.
     */
    override fun queryFromCache(objectId: String): PostEntity? {
        return PostLocalDataStore().getPost(objectId)
    }

    override fun mapper(): ModelMapper<PostEntity, AmityPost> {
        return PostModelMapper()
    }

    /**
     * Unlike queryFromCache, this returns a stream of the cached row.
     */
    override fun observeFromCache(objectId: String): Flowable<PostEntity> {
        return PostLocalDataStore().observe(objectId)
    }

    /**
     * Fetches the posts from the server and saves the whole response in one write. It then emits a
     * single list read back from the cache and completes, so later cache changes are not
     * delivered. Any requested id that is already cached is included even if the server response
     * left it out.
     */
    fun getPostByIds(postIds: List<String>): Flowable<List<AmityPost>> {
        return PostRemoteDataStore()
                .getPostByIds(postIds)
                .flatMap { savePostBulk(it) }
                .flatMapPublisher {
                    // getPosts runs here, after the save has completed, so the list reflects what
                    // was just written.
                    Flowable.just(getPosts(postIds))
                }
    }

    /**
     * Pages search results through the local search source. That source takes targetId before
     * targetType, the reverse order from the mediator.
     */
    fun searchPosts(query: String, targetType: String?, targetId: String?, postTypes: List<AmityPost.DataType>, matchingOnlyParentPosts: Boolean): Flowable<PagingData<AmityPost>> {
        return DynamicQueryStreamPagerCreator(
                pagingConfig = PagingConfig(
                        pageSize = defaultPageSize,
                        prefetchDistance = 0,
                        enablePlaceholders = true,
                        initialLoadSize = defaultPageSize / 2
                ),
                remoteMediator = SearchPostMediator(query, targetType, targetId, postTypes, matchingOnlyParentPosts),
                pagingSourceFactory = {
                    PostLocalDataStore().getSearchedPagingSource(query, targetId, targetType, matchingOnlyParentPosts, postTypes)
                },
                dbToModel = PostModelMapper(),
        ).create().toRx3()
    }

    /**
     * The mediator gets the sort option's API key, while the local paging source gets the enum
     * itself, so both sides must be able to express the same sort.
     */
    fun getUserPostPagingData(
            userId: String,
            sortOption: AmityUserFeedSortOption,
            isDeleted: Boolean?,
            dataTypes: List<AmityPost.DataType> = emptyList(),
    ): Flowable<PagingData<AmityPost>> {
        return DynamicQueryStreamPagerCreator(
                pagingConfig = PagingConfig(
                        pageSize = defaultPageSize,
                        prefetchDistance = 0,
                        enablePlaceholders = true,
                        initialLoadSize = defaultPageSize / 2
                ),
                remoteMediator = UserPostMediator(userId, sortOption.apiKey, isDeleted, dataTypes),
                pagingSourceFactory = {
                    PostLocalDataStore().getUserPostsPagingSource(userId, sortOption, isDeleted, dataTypes)
                },
                dbToModel = PostModelMapper(),
        ).create().toRx3()
    }

    /**
     * Same shape as the user feed, with feedType added and passed to both the mediator and the
     * local paging source.
     */
    fun getCommunityPostPagingData(
            communityId: String,
            sortOption: AmityCommunityFeedSortOption,
            feedType: AmityFeedType,
            isDeleted: Boolean?,
            dataTypes: List<AmityPost.DataType> = emptyList()
    ): Flowable<PagingData<AmityPost>> {
        return DynamicQueryStreamPagerCreator(
                pagingConfig = PagingConfig(
                        pageSize = defaultPageSize,
                        prefetchDistance = 0,
                        enablePlaceholders = true,
                        initialLoadSize = defaultPageSize / 2
                ),
                remoteMediator = CommunityPostMediator(communityId, sortOption.apiKey, isDeleted, feedType, dataTypes),
                pagingSourceFactory = {
                    PostLocalDataStore().getCommunityPostsPagingSource(communityId, sortOption, feedType, isDeleted, dataTypes)
                },
                dbToModel = PostModelMapper(),
        ).create().toRx3()
    }

    /**
     * Uses the plain QueryStreamPagerCreator and takes only data types as a filter, with no
     * target, sort or deletion filter.
     */
    fun getGlobalFeedPagingData(
            dataTypes: List<AmityPost.DataType>,
    ): Flowable<PagingData<AmityPost>> {
        return QueryStreamPagerCreator(
                pagingConfig = PagingConfig(
                        pageSize = defaultPageSize,
                        prefetchDistance = 0,
                        enablePlaceholders = true,
                        initialLoadSize = defaultPageSize / 2
                ),
                remoteMediator = GlobalFeedMediator(dataTypes),
                pagingSourceFactory = {
                    PostLocalDataStore().getGlobalPostsPagingSource(dataTypes)
                },
                dbToModel = PostModelMapper(),
        ).create().toRx3()
    }

    /**
     * Custom ranking pages are read through the V5 global paging source, not the one used by
     * getGlobalFeedPagingData.
     */
    fun getCustomPostRankingPagingData(
            dataTypes: List<AmityPost.DataType>,
    ): Flowable<PagingData<AmityPost>> {
        return QueryStreamPagerCreator(
                pagingConfig = PagingConfig(
                        pageSize = defaultPageSize,
                        prefetchDistance = 0,
                        enablePlaceholders = true,
                        initialLoadSize = defaultPageSize / 2
                ),
                remoteMediator = CustomPostRankingMediator(dataTypes),
                pagingSourceFactory = {
                    PostLocalDataStore().getGlobalPostsV5PagingSource(dataTypes)
                },
                dbToModel = PostModelMapper(),
        ).create().toRx3()
    }

    fun getPost(postId: String): AmityPost? {
        return queryFromCache(postId)?.run { PostModelMapper().map(this) }
    }

    fun getPosts(postIds: List<String>): List<AmityPost> {
        // An empty id list returns an empty result without querying the local store.
        return if (postIds.isNotEmpty()) {
            PostLocalDataStore().getPosts(postIds).map { PostModelMapper().map(it) }
        } else {
            emptyList()
        }
    }

    fun createPostV4(
            targetType: String,
            targetId: String,
            data: JsonObject,
            attachments: List<AmityPostAttachment>?,
            postType: AmityPost.DataType? = null,
            metadata: JsonObject?,
            mentionees: List<AmityMentioneeTarget>?): Single<String> {
        // Emits the new post's id only after the returned DTO is saved locally; if the DTO has no
        // postId, it emits an empty string.
        return PostRemoteDataStore()
                .createPost(targetType, targetId, data, attachments, postType, metadata, mentionees)
                .flatMap { post ->
                    savePost(post)
                            .andThen(Single.just(post.postId ?: ""))
                }
    }

    /**
     * Nothing changes locally unless the server delete succeeds.
     */
    fun deletePost(postId: String, hardDelete: Boolean): Completable {
        return PostRemoteDataStore().deletePost(postId, hardDelete)
                .flatMapCompletable {
                    // A hard delete goes through markAsDeleted, the same path fetchAndSave takes
                    // for a not-found post. A soft delete only updates the isDeleted state of the
                    // local row.
                    if (hardDelete) {
                        markAsDeleted(postId)
                    } else {
                        PostLocalDataStore().updateIsDeleted(postId)
                    }
                }
    }

    /**
     * Sets the local feed type to PUBLISHED before calling the server, so feeds update at once.
     * For example, a post read as DECLINED becomes PUBLISHED and is set back to DECLINED if the
     * call fails.
     */
    fun approvePost(postId: String): Completable {
        var initialFeedType = AmityFeedType.NONE
        // fromCallable defers the read and update until subscription, and the previous feed type
        // is captured in initialFeedType.
        return Flowable.fromCallable {
                    initialFeedType = PostLocalDataStore().getFeedType(postId)
                    PostLocalDataStore().updateFeedType(postId, AmityFeedType.PUBLISHED)
                }
                .flatMapCompletable {
                    // The server response is discarded, so the optimistic local feed type is the
                    // only local change.
                    PostRemoteDataStore().approvePost(postId)
                            .ignoreElement()
                }
                .doOnError {
                    // NONE doubles as the "not yet read" marker, so nothing is restored if the
                    // read never happened or the stored type was itself NONE.
                    if (initialFeedType != AmityFeedType.NONE) {
                        PostLocalDataStore().updateFeedType(postId, initialFeedType)
                    }
                }
    }

    /**
     * Mirrors approvePost, setting the feed type to DECLINED before the server call.
     */
    fun declinePost(postId: String): Completable {
        var initialFeedType = AmityFeedType.NONE
        return Flowable.fromCallable {
                    initialFeedType = PostLocalDataStore().getFeedType(postId)
                    PostLocalDataStore().updateFeedType(postId, AmityFeedType.DECLINED)
                }
                .flatMapCompletable {
                    PostRemoteDataStore().declinePost(postId)
                            .ignoreElement()
                }
                .doOnError {
                    if (initialFeedType != AmityFeedType.NONE) {
                        PostLocalDataStore().updateFeedType(postId, initialFeedType)
                    }
                }
    }

    fun editPost(
            postId: String,
            data: JsonObject,
            metadata: JsonObject?,
            mentionees: List<AmityMentioneeTarget>?,
            attachments: List<AmityPostAttachment>?
    ): Completable {
        // The edited DTO returned by the server is saved without force, unlike the flag calls.
        return PostRemoteDataStore()
                .editPost(postId, data, metadata, mentionees, attachments)
                .flatMapCompletable { savePost(it) }
    }

    fun flagPost(postId: String, reason: FlagContentRequest): Completable {
        return PostRemoteDataStore()
                .flagPost(postId, reason)
                .flatMapCompletable {
                    // Always saved with force set to true.
                    savePost(it, true)
                }
    }

    fun unFlagPost(postId: String): Completable {
        return PostRemoteDataStore()
                .unFlagPost(postId)
                .flatMapCompletable {
                    // Saved with force set to true, as in flagPost.
                    savePost(it, true)
                }
    }

    fun getLatestPost(
        targetId: String,
        targetType: String,
        includeDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>,
        dynamicQueryStreamKeyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        feedType: AmityFeedType? = null
    ): Flowable<AmityPost> {
        // Reads only from the local store. The data types are converted to their API keys, and the
        // key creator and nonce are passed through unchanged.
        return PostLocalDataStore()
            .getLatestPosts(
                targetId,
                targetType,
                dynamicQueryStreamKeyCreator,
                nonce,
                includeDeleted,
                dataTypes.map { it.apiKey },
                feedType
            )
            .map { PostModelMapper().map(it) }
    }

    /**
     * Calls the server directly and returns the raw JsonObject without caching anything.
     */
    fun isFlaggedByMe(postId: String): Single<JsonObject> {
        return PostRemoteDataStore()
            .isFlaggedByMe(postId)
    }

    /**
     * force defaults to false, which editPost, createPostV4 and savePostBulk rely on.
     */
    private fun savePost(dto: EkoPostQueryDto, force: Boolean = false): Completable {
        return PostLocalDataStore().savePost(dto, force)
    }

    private fun savePostBulk(dto: EkoPostQueryDto): Single<EkoPostQueryDto> {
        // Wraps the save as a Single that re-emits the same DTO, so getPostByIds can keep chaining
        // after the write.
        return savePost(dto).toSingleDefault(dto)
    }

    /**
     * Shared by fetchAndSave's not-found path and by hard deletes.
     */
    private fun markAsDeleted(postId: String): Completable {
        return PostLocalDataStore().markAsDeleted(postId)
    }
}
