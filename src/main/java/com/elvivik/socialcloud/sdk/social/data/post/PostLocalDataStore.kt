/*
 * Keeps posts, the objects they link to and paged query streams in one SQLite connection that
 * every instance shares through the companion, storing each record as a Gson JSON body. Reads go
 * through query and posts. Writes go through change, which runs its statements under the
 * connection lock and then signals changes. That one signal drives all reactive output: observe
 * and getLatestPosts re-query on each signal, and each PostPagingSource invalidates itself on the
 * first signal after it is built. Paging sources either filter the post table directly or walk a
 * stream's stored id list in its saved order.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserFeedSortOption
import com.elvivik.socialcloud.sdk.model.social.comment.AmityComment
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.paging.CommunityPostKeyCreator
import com.elvivik.socialcloud.sdk.social.data.post.paging.GlobalFeedKeyCreator
import com.elvivik.socialcloud.sdk.social.data.post.paging.SearchPostKeyCreator
import com.elvivik.socialcloud.sdk.social.data.post.paging.UserPostKeyCreator
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.PostEntity
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.keycreator.DynamicQueryStreamKeyCreator
import com.syvavia.ekosdk.internal.keycreator.QueryStreamKeyCreator
import com.syvavia.ekosdk.internal.token.QueryStreamQueryToken
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.processors.PublishProcessor
import java.sql.Connection
import java.sql.DriverManager

/**
 * The local cache in SQLite (the system property socialcloud.db, in memory by default): posts, the
 * objects they link to, and each query stream's stored ids and next token. Every write invalidates the
 * open paging sources and observers.
 */
class PostLocalDataStore {

    /**
     * Returns null when the id is not cached.
     */
    fun getPost(postId: String): PostEntity? {
        return getPosts(listOf(postId)).firstOrNull()
    }

    fun getPosts(postIds: List<String>): List<PostEntity> {
        // The ids travel as one JSON array bound to a single parameter and expanded by json_each,
        // so any number of ids fits one statement. Rows come back in no guaranteed order, and a
        // repeated id still yields its post once.
        return posts("SELECT body FROM post WHERE postId IN (SELECT value FROM json_each(?))", gson.toJson(postIds))
    }

    fun observe(postId: String): Flowable<PostEntity> {
        // changed starts with one item, so the post is read once on subscription and again after
        // every write. While the post is not cached, the Maybe is empty and nothing is emitted.
        // Repeats are dropped only when PostEntity's equals says they are equal.
        return changed().concatMapMaybe { Maybe.fromCallable { getPost(postId) } }.distinctUntilChanged()
    }

    /**
     * Writes the reply's posts where the cached copy is older, or always when [force], and the objects
     * they link to.
     */
    fun savePost(dto: EkoPostQueryDto, force: Boolean = false): Completable = write {
        // Each post is upserted by postId, and a new id is always inserted; the WHERE clause
        // guards only the update, with force bound as its first parameter. Without force, a cached
        // copy is replaced only when its updatedAt sorts below the incoming one as text, so an
        // equal or missing updatedAt keeps the cached body.
        dto.posts.forEach {
            execute(
                "INSERT INTO post(postId, body) VALUES(?, ?) ON CONFLICT(postId) DO UPDATE SET body = excluded.body " +
                    "WHERE ? OR json_extract(post.body, '$.updatedAt') < json_extract(excluded.body, '$.updatedAt')",
                it.postId, gson.toJson(it), force
            )
        }
        // Linked objects are replaced without the updatedAt check that posts get. Each is keyed by
        // its kind and its member named kind plus "Id", so a user is stored under its "userId". A
        // null list is skipped.
        mapOf("user" to dto.users, "file" to dto.files, "community" to dto.communities, "comment" to dto.comments)
            .forEach { (kind, objects) -> objects?.forEach { saveLinked(kind, it["${kind}Id"].asString, it) } }
        // Community users have no single id, so they are keyed as communityId, a slash, then
        // userId, for example c1/u7.
        dto.communityUsers?.forEach { saveLinked("communityUser", "${it["communityId"].asString}/${it["userId"].asString}", it) }
    }

    /**
     * Marks only this post; its children keep their flag.
     */
    fun updateIsDeleted(postId: String): Completable = setDeleted("postId = ?", postId)

    /**
     * Marks the post and its children deleted.
     */
    fun markAsDeleted(postId: String): Completable = setDeleted("postId = ? OR parentPostId = ?", postId, postId)

    /**
     * A post that is not cached, or that has a missing or unknown feedType, gives NONE.
     */
    fun getFeedType(postId: String): AmityFeedType {
        return AmityFeedType.enumOf(getPost(postId)?.feedType)
    }

    /**
     * Runs at once on the calling thread, unlike the Completable writes, and still signals
     * observers. json_set rewrites the body, and the generated feedType column follows it.
     */
    fun updateFeedType(postId: String, feedType: AmityFeedType) = change {
        execute("UPDATE post SET body = json_set(body, '$.feedType', ?) WHERE postId = ?", feedType.apiKey, postId)
    }

    fun <T> getLinked(kind: String, id: String, type: Class<T>): T? {
        // Decodes the stored JSON into type with Gson; returns null when nothing is stored under
        // this kind and id.
        return query("SELECT body FROM linked WHERE kind = ? AND id = ?", kind, id).firstOrNull()?.let { gson.fromJson(it, type) }
    }

    fun getComments(referenceType: String, referenceId: String): List<AmityComment> {
        // Comments are matched by fields inside their stored bodies and come newest first, ordered
        // on createdAt as text.
        return query(
            "SELECT body FROM linked WHERE kind = 'comment' AND json_extract(body, '$.referenceType') = ? " +
                "AND json_extract(body, '$.referenceId') = ? ORDER BY json_extract(body, '$.createdAt') DESC",
            referenceType, referenceId
        ).map { gson.fromJson(it, AmityComment::class.java) }
    }

    fun getNextToken(keyCreator: QueryStreamKeyCreator, nonce: Int): String? {
        // Returns null both when the stream was never saved and when its saved next token is null.
        return query("SELECT nextToken FROM stream WHERE hash = ?", hash(keyCreator, nonce)).firstOrNull()
    }

    /**
     * A refresh replaces the stream's stored ids; an append adds to them.
     */
    fun saveQueryToken(token: QueryStreamQueryToken, nonce: Int, refresh: Boolean) = change {
        // Reading the old ids and writing the new row both happen inside change, under the
        // connection lock, so no other write can slip between them.
        val hash = hash(token.keyCreator, nonce)
        // An append keeps the stored ids ahead of the new ones, and distinct keeps each id at its
        // first place. Stored [a, b] plus token [b, c] becomes [a, b, c] on append, while a
        // refresh stores [b, c].
        val storedIds = if (refresh) emptyList() else query("SELECT value FROM json_each((SELECT postIds FROM stream WHERE hash = ?))", hash)
        // The row is replaced whole, so the next token is always overwritten, with null when the
        // token has none.
        execute("INSERT OR REPLACE INTO stream VALUES(?, ?, ?)", hash, gson.toJson((storedIds + token.postIds).distinct()), token.nextToken)
    }

    fun getCommunityPostsPagingSource(
        communityId: String,
        sortOption: AmityCommunityFeedSortOption,
        feedType: AmityFeedType,
        isDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>
    ): PagingSource<Int, PostEntity> {
        // These sources page the post table by filter rather than by a stored id list, so every
        // cached post that matches appears, whichever reply brought it.
        val keyCreator = CommunityPostKeyCreator(communityId, sortOption.apiKey, isDeleted, feedType, dataTypes)
        // Only FIRST_CREATED pages oldest first; LAST_CREATED pages newest first.
        return filterSource(keyCreator, sortOption == AmityCommunityFeedSortOption.FIRST_CREATED)
    }

    fun getUserPostsPagingSource(
        userId: String,
        sortOption: AmityUserFeedSortOption,
        isDeleted: Boolean?,
        dataTypes: List<AmityPost.DataType>
    ): PagingSource<Int, PostEntity> {
        val keyCreator = UserPostKeyCreator(userId, sortOption.apiKey, isDeleted, dataTypes)
        // As with communities, only FIRST_CREATED pages oldest first.
        return filterSource(keyCreator, sortOption == AmityUserFeedSortOption.FIRST_CREATED)
    }

    fun getSearchedPagingSource(
        query: String,
        targetId: String?,
        targetType: String?,
        matchingOnlyParentPosts: Boolean,
        postTypes: List<AmityPost.DataType>
    ): PagingSource<Int, PostEntity> {
        // Search results always page newest first.
        return filterSource(SearchPostKeyCreator(query, targetType, targetId, postTypes, matchingOnlyParentPosts), false)
    }

    /**
     * The global feed's stored ids, under GlobalFeedMediator's stream type 105.
     */
    fun getGlobalPostsPagingSource(dataTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> {
        return streamSource(GlobalFeedKeyCreator(dataTypes), 105)
    }

    /**
     * The ranked feed's stored ids, under CustomPostRankingMediator's stream type 106.
     */
    fun getGlobalPostsV5PagingSource(dataTypes: List<AmityPost.DataType>): PagingSource<Int, PostEntity> {
        // Both feeds use the same key creator, so only the nonce keeps their stored id lists
        // apart.
        return streamSource(GlobalFeedKeyCreator(dataTypes), 106)
    }

    /**
     * The newest post of the target that passes the filters and is not among the stream's stored ids,
     * again whenever another one becomes the newest.
     */
    fun getLatestPosts(
        targetId: String,
        targetType: String,
        keyCreator: DynamicQueryStreamKeyCreator,
        nonce: Int,
        includeDeleted: Boolean?,
        dataTypes: List<String>,
        feedType: AmityFeedType?
    ): Flowable<PostEntity> {
        val (filter, args) = PostRepositoryHelper.getFilter(targetType, targetId, feedType?.apiKey, includeDeleted, dataTypes, dataTypes.isEmpty())
        // Candidates are posts that pass the filter and are not yet in the stream's stored ids. A
        // stream with no row makes json_each yield nothing, so no post is excluded.
        val sql = "SELECT body FROM post WHERE $filter AND postId NOT IN " +
            "(SELECT value FROM json_each((SELECT postIds FROM stream WHERE hash = ?))) ORDER BY createdAt DESC LIMIT 1"
        // The hash is bound last because its placeholder follows every placeholder of the filter.
        val sqlArgs = (args + hash(keyCreator, nonce)).toTypedArray()
        // Re-queried on every change, and an empty result emits nothing. A post passes only when
        // its id differs from the last one emitted, so if the newest candidate disappears and the
        // same post becomes newest again, it is not sent again.
        return changed()
            .concatMapMaybe { Maybe.fromCallable { posts(sql, *sqlArgs).firstOrNull() } }
            .distinctUntilChanged { a, b -> a.postId == b.postId }
    }

    private fun filterSource(keyCreator: DynamicQueryStreamKeyCreator, ascending: Boolean): PagingSource<Int, PostEntity> {
        // createdAt is compared as text, so this order is chronological only while all timestamps
        // share one sortable format.
        val order = "post.createdAt " + if (ascending) "ASC" else "DESC"
        // The filter SQL and its arguments both come from the key creator, and their placeholders
        // must line up in the same order.
        return PostPagingSource("FROM post WHERE ${keyCreator.getFilterQuery()}", keyCreator.getFilterArgs(), order)
    }

    private fun streamSource(keyCreator: QueryStreamKeyCreator, nonce: Int): PagingSource<Int, PostEntity> {
        // ids.key is each id's index in the stored array, so pages keep the stream's order. An id
        // whose post is not cached yields no row, and a stream with no row yields an empty page.
        val from = "FROM post JOIN json_each((SELECT postIds FROM stream WHERE hash = ?)) AS ids ON ids.value = post.postId " +
            "WHERE ${keyCreator.optionalFilterQuery()}"
        // The hash is the only argument, so optionalFilterQuery must bring no placeholders of its
        // own.
        return PostPagingSource(from, listOf(hash(keyCreator, nonce)), "ids.key")
    }

    private fun setDeleted(where: String, vararg args: Any?) = write {
        // json('true') stores a JSON true rather than a string, so the generated isDeleted column
        // reads 1.
        execute("UPDATE post SET body = json_set(body, '$.isDeleted', json('true')) WHERE $where", *args)
    }

    /**
     * Takes no lock of its own; it is only called inside savePost's write block, which already
     * holds the lock.
     */
    private fun saveLinked(kind: String, id: String, body: JsonObject) {
        execute("INSERT OR REPLACE INTO linked VALUES(?, ?, ?)", kind, id, body.toString())
    }

    /**
     * Pages the posts of [from] in [order], with placeholders for the rows not loaded.
     */
    private class PostPagingSource(
        private val from: String,
        private val args: List<Any>,
        private val order: String
    ) : PagingSource<Int, PostEntity>() {

        /**
         * Listens from construction and invalidates this source on the first write after that;
         * take(1) then ends the subscription.
         */
        private val invalidation = changes.take(1).subscribe { invalidate() }

        init {
            // Disposes the listener when the source is invalidated for any other reason, so dead
            // sources do not stay subscribed.
            registerInvalidatedCallback { invalidation.dispose() }
        }

        override fun getRefreshKey(state: PagingState<Int, PostEntity>): Int? {
            // Restarts half an initial load before the anchor, but never below 0, so the anchor
            // lands mid-page. For example, anchor 50 with initialLoadSize 30 gives key 35, and
            // anchor 5 gives 0.
            return state.anchorPosition?.let { maxOf(0, it - state.config.initialLoadSize / 2) }
        }

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, PostEntity> {
            // Keys are row offsets, and the first refresh starts at 0.
            val key = params.key ?: 0
            // A prepend loads the rows just before key, cut short at 0: key 20 with loadSize 30
            // gives start 0 and size 20. Refresh and append load loadSize rows starting at key.
            val start = if (params is LoadParams.Prepend) maxOf(0, key - params.loadSize) else key
            val size = if (params is LoadParams.Prepend) key - start else params.loadSize
            // The count comes back from query as a string and is converted here. It is taken again
            // on every load, so placeholder counts follow the current table.
            val count = query("SELECT COUNT(*) $from", *args.toTypedArray()).first().toInt()
            // The filter's arguments fill the first placeholders, and size and start fill LIMIT
            // and OFFSET last.
            val rows = posts("SELECT post.body $from ORDER BY $order LIMIT ? OFFSET ?", *args.toTypedArray(), size, start)
            val end = start + rows.size
            // prevKey is null at the top, and nextKey is null once end reaches count. For example,
            // with 45 matching rows a refresh of 30 from 0 gives 30 rows, next key 30 and 15
            // after; the append from 30 then returns 15 rows and ends paging.
            return LoadResult.Page(rows, start.takeIf { it > 0 }, end.takeIf { it < count }, start, maxOf(0, count - end))
        }
    }

    companion object {
        private val gson = Gson()
        /**
         * One serialized processor serves every instance, so any thread may signal it. It keeps no
         * history, which is why changed starts with an item.
         */
        private val changes = PublishProcessor.create<Unit>().toSerialized()
        private val connection: Connection by lazy {
            DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("socialcloud.db", ":memory:")).apply {
                // Runs on first use. The schema is split on semicolons, so no statement in it may
                // contain one, and IF NOT EXISTS lets an existing database file be reopened.
                createStatement().use { statement -> SCHEMA.split(";").forEach { statement.execute(it) } }
            }
        }

        /**
         * Post columns other than postId and body are generated from the JSON body, so filters and
         * sorting can use them and they follow every json_set.
         */
        private const val SCHEMA = """
            CREATE TABLE IF NOT EXISTS post (
                postId TEXT PRIMARY KEY,
                body TEXT NOT NULL,
                parentPostId TEXT AS (json_extract(body, '$.parentPostId')),
                targetType TEXT AS (json_extract(body, '$.targetType')),
                targetId TEXT AS (json_extract(body, '$.targetId')),
                feedType TEXT AS (json_extract(body, '$.feedType')),
                isDeleted INTEGER AS (json_extract(body, '$.isDeleted')),
                postDataType TEXT AS (json_extract(body, '$.dataType')),
                createdAt TEXT AS (json_extract(body, '$.createdAt'))
            );
            CREATE TABLE IF NOT EXISTS linked (kind TEXT, id TEXT, body TEXT NOT NULL, PRIMARY KEY (kind, id));
            CREATE TABLE IF NOT EXISTS stream (hash TEXT PRIMARY KEY, postIds TEXT NOT NULL, nextToken TEXT)
        """

        /**
         * Names a stream row as the nonce, a space, then the string form of keyCreator.toMap().
         * Equal parameters with the same nonce reach the same row, and different nonces keep them
         * apart.
         */
        private fun hash(keyCreator: QueryStreamKeyCreator, nonce: Int) = "$nonce ${keyCreator.toMap()}"

        /**
         * onBackpressureLatest lets a slow subscriber skip ahead to the newest signal instead of
         * failing when writes outpace its reads.
         */
        private fun changed() = changes.onBackpressureLatest().startWithItem(Unit)

        /**
         * Runs block under the connection lock and signals only after releasing it. If block
         * throws, nothing is signaled.
         */
        private fun change(block: () -> Unit) {
            synchronized(connection) { block() }
            changes.onNext(Unit)
        }

        /**
         * Lazy: the write runs on the subscribing thread each time the Completable is subscribed,
         * and never without a subscriber.
         */
        private fun write(block: () -> Unit) = Completable.fromAction { change(block) }

        private fun posts(sql: String, vararg args: Any?): List<PostEntity> {
            return query(sql, *args).map { gson.fromJson(it, PostEntity::class.java) }
        }

        /**
         * Returns column 1 of each row as a string, under the lock, which is reentrant, so calling
         * this inside change works. A null value ends the list, because generateSequence stops at
         * the first null.
         */
        private fun query(sql: String, vararg args: Any?): List<String> = synchronized(connection) {
            prepare(sql, args).use { statement ->
                statement.executeQuery().use { rows -> generateSequence { if (rows.next()) rows.getString(1) else null }.toList() }
            }
        }

        /**
         * Takes no lock; every caller runs it inside change.
         */
        private fun execute(sql: String, vararg args: Any?) {
            prepare(sql, args).use { it.executeUpdate() }
        }

        private fun prepare(sql: String, args: Array<out Any?>) = connection.prepareStatement(sql).apply {
            // JDBC parameters are 1-based, so args[0] binds the first placeholder.
            args.forEachIndexed { i, arg -> setObject(i + 1, arg) }
        }
    }
}
