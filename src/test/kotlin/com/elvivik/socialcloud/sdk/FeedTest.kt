/*
 * Checks the post feeds end to end against the shared stub server. Each test makes posts through
 * the library or directly on the server, reads a feed query to its end through FeedReader, and
 * compares post ids or fields. All tests share one server whose posts pile up from test to test,
 * so most assertions keep only the ids a test made itself, or check order and membership rather
 * than whole feeds.
 */
package com.elvivik.socialcloud.sdk

import androidx.paging.PagingData
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityImagePostCreator
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityTextPostCreator
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityFeedSortOption
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityPostQuery
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCustomRankingGlobalFeedQuery
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityGlobalFeedQuery
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityUserPostQuery
import com.elvivik.socialcloud.sdk.api.social.post.review.AmityReviewStatus
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.elvivik.socialcloud.sdk.social.data.post.paging.CommunityPostMediator
import example.FeedReader
import io.reactivex.rxjava3.core.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ConnectException

class FeedTest {
    /**
     * Reading Stub.server makes the Stub object initialize, which starts the server and points the
     * library at it before any test body runs.
     */
    private val server = Stub.server

    /**
     * use closes the reader even when read throws, as it does in the server-down test.
     */
    private fun read(feed: Flowable<PagingData<AmityPost>>) = FeedReader(feed).use { it.read() }

    private fun ids(feed: Flowable<PagingData<AmityPost>>) = read(feed).map { it.postId }

    /**
     * Creates a text post as alice through the library and blocks until the server replies,
     * returning the new post id.
     */
    private fun post(communityId: String, text: String) = AmityTextPostCreator("community", communityId, text).post().blockingGet().postId

    @Test
    fun communityFeedPagesByNextTokenInEitherOrder() {
        // Twenty-two posts, more than the stub's default page of 20, so reading the whole feed can
        // span more than one page linked by the next token.
        val posted = (1..22).map { Stub.postOnServer("chess", "Move $it") }
        val lastCreated = ids(AmityCommunityPostQuery.Builder("chess").build().query())
        // The feed also holds seed posts and posts from other tests, so only this test's ids are
        // compared; newest first is the reverse of creation order because each server-side post
        // gets a createdAt one millisecond later.
        assertEquals(posted.reversed(), lastCreated.filter { it in posted })
        // With FIRST_CREATED the same ids must come back in creation order.
        val firstCreated = AmityCommunityPostQuery.Builder("chess").sortBy(AmityCommunityFeedSortOption.FIRST_CREATED)
        assertEquals(posted, ids(firstCreated.build().query()).filter { it in posted })
    }

    @Test
    fun userFeedGivesTheUsersPostsNewestFirst() {
        // Nothing else in these tests targets carol, so the whole feed can be compared: the new
        // post, then the older seed-2.
        val posted = AmityTextPostCreator("user", "carol", "Welcome back").post().blockingGet().postId
        assertEquals(listOf(posted, "seed-2"), ids(AmityUserPostQuery.Builder("carol").build().query()))
    }

    @Test
    fun globalFeedsHideDeletedPostsAndRankedFeedKeepsServerOrder() {
        val kept = post("hiking", "Kept")
        val deleted = post("hiking", "Deleted")
        // With false the post is kept and only marked deleted, so hiding it is left to the feed
        // filters.
        PostRepository().deletePost(deleted, false).blockingAwait()
        val global = read(AmityGlobalFeedQuery.Builder().build().query())
        assertTrue(kept in global.map { it.postId } && deleted !in global.map { it.postId })
        // The plain global feed must already be in descending createdAt order.
        assertEquals(global.sortedByDescending { it.createdAt }, global)
        val ranked = ids(AmityCustomRankingGlobalFeedQuery.Builder().build().query())
        // The stub ranks by the number of reactions and comments referring to a post, then newest
        // first, so seed-1 must lead even though later posts are newer.
        assertEquals("seed-1", ranked.first())
        assertFalse(deleted in ranked)
    }

    @Test
    fun searchFindsPostsByText() {
        val found = post("hiking", "A glacier lake at dawn")
        // Comparing with a one-element list holds only while no other post text contains glacier.
        assertEquals(listOf(found), ids(PostRepository().searchPosts("glacier", "community", "hiking", emptyList(), true)))
    }

    @Test
    fun communityFeedFilters() {
        val deleted = post("hiking", "Soon gone")
        PostRepository().deletePost(deleted, false).blockingAwait()
        // The same deleted post must appear when includeDeleted is true and be absent when it is
        // false.
        assertTrue(deleted in ids(AmityCommunityPostQuery.Builder("hiking").includeDeleted(true).build().query()))
        assertFalse(deleted in ids(AmityCommunityPostQuery.Builder("hiking").includeDeleted(false).build().query()))

        // Relies on the seeded books community requiring approval, which makes the stub give a new
        // post the reviewing feed type.
        val reviewing = post("books", "Under review")
        val underReview = read(AmityCommunityPostQuery.Builder("books").reviewStatus(AmityReviewStatus.REVIEWING).build().query())
        assertTrue(reviewing in underReview.map { it.postId } && underReview.all { it.feedType == AmityFeedType.REVIEWING })
        // The default community query shows only published posts, so the reviewing post must be
        // absent.
        assertFalse(reviewing in ids(AmityCommunityPostQuery.Builder("books").build().query()))

        // An image post becomes a parent plus one child per attachment, and the child is created
        // after its parent, so the filtered feed must begin with that child; take(1) ignores older
        // image posts from other tests.
        val image = AmityImagePostCreator("community", "hiking", "Typed", listOf(AmityImage("image-1"))).post().blockingGet()
        val images = listOf<AmityPost.DataType>(AmityPost.DataType.IMAGE)
        assertEquals(image.childrenPostIds, ids(AmityCommunityPostQuery.Builder("hiking").dataTypes(images).build().query()).take(1))
        // The deprecated types filter must give the same result as dataTypes.
        @Suppress("DEPRECATION")
        assertEquals(image.childrenPostIds, ids(AmityCommunityPostQuery.Builder("hiking").types(images).build().query()).take(1))
        // Without a data type filter only parent posts may appear.
        assertTrue(read(AmityCommunityPostQuery.Builder("hiking").build().query()).all { it.parentPostId == null })
    }

    @Test
    fun observedFeedShowsNewPostAndReactorEmitsIt() {
        // The feed is read once before posting, so the second read shows an already observed feed
        // picking up a change.
        FeedReader(AmityCommunityPostQuery.Builder("chess").build().query()).use { feed ->
            feed.read()
            // The mediator is built with the same community, sort and feed type as the query
            // above, so its reactor publisher can be subscribed with an RxJava test observer.
            val reactor = CommunityPostMediator("chess", "lastCreated", null, AmityFeedType.PUBLISHED, emptyList())
                .provideReactorPublisher().test()
            val posted = post("chess", "Check")
            // The new post must come first without building a new query.
            assertEquals(posted, feed.read().first().postId)
            // awaitCount waits, up to RxJava's default timeout, for one item.
            reactor.awaitCount(1).assertValue { it.postId == posted }
            reactor.dispose()
        }
    }

    @Test
    fun feedReportsLoadErrorWhenServerIsDown() {
        Stub.whileServerDown {
            // The failed load must come out of read as the connection failure itself.
            assertThrows(ConnectException::class.java) { read(AmityCommunityPostQuery.Builder("hiking").build().query()) }
        }
    }
}
