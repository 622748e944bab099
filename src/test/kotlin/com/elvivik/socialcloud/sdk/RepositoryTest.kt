/*
 * Exercises PostRepository against the shared stub server as alice. Each test makes its own post
 * through the library, changes it through the repository or directly in server.posts, and then
 * checks the cached post that getPost, getPosts or obtain hands back. The tests depend on seed
 * data for seed-1 and on the seeded books community requiring review.
 */
package com.elvivik.socialcloud.sdk

import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityImagePostCreator
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityTextPostCreator
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.data.post.PostRepository
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ConnectException
import java.util.concurrent.TimeUnit

class RepositoryTest {
    /**
     * Accessing this starts the shared server; it is also used to edit the server's post list
     * behind the library's back.
     */
    private val server = Stub.server
    private val repository = PostRepository()

    private fun post(communityId: String) = AmityTextPostCreator("community", communityId, "Post").post().blockingGet().postId

    @Test
    fun getPostByIdsGivesComposedPosts() {
        // seed-1 must come back with its latest comments and the caller's own reactions filled in
        // from the objects the server links to the post.
        val post = repository.getPostByIds(listOf("seed-1")).blockingFirst().single()
        assertEquals(listOf("comment-1"), post.latestComments.map { it.commentId })
        assertEquals(listOf("like"), post.myReactions)
    }

    @Test
    fun obtainSeesPostDeletedWhenServerNoLongerHasIt() {
        val postId = post("hiking")
        assertFalse(repository.obtain(postId).blockingFirst().isDeleted)
        // Removing the post on the server alone leaves the library's cached copy in place, so the
        // next fetch must infer the deletion from the post's absence.
        server.posts.removeIf { it["postId"].asString == postId }
        // skip(1) drops the first emitted value and waits for the next one, which must show the
        // post deleted.
        assertTrue(repository.obtain(postId).skip(1).blockingFirst().isDeleted)

        val kept = post("hiking")
        // A fetch that fails on the connection must report the error without marking the cached
        // post deleted.
        Stub.whileServerDown {
            repository.obtain(kept).test().awaitDone(5, TimeUnit.SECONDS).assertError(ConnectException::class.java)
        }
        assertFalse(repository.getPost(kept)!!.isDeleted)
    }

    @Test
    fun deleteMarksPostAndOnHardDeleteItsChildren() {
        val soft = post("hiking")
        repository.deletePost(soft, false).blockingAwait()
        assertTrue(repository.getPost(soft)!!.isDeleted)
        val hard = AmityImagePostCreator("community", "hiking", "Gone", listOf(AmityImage("image-1"))).post().blockingGet()
        // With true the stub removes the post and all its children, and each cached copy must
        // still end up marked deleted.
        repository.deletePost(hard.postId, true).blockingAwait()
        assertTrue(repository.getPosts(listOf(hard.postId) + hard.childrenPostIds).all { it.isDeleted })
    }

    @Test
    fun reviewChangesFeedTypeAndRollsBackWhenRefused() {
        val approved = post("books")
        repository.approvePost(approved).blockingAwait()
        assertEquals(AmityFeedType.PUBLISHED, repository.getPost(approved)!!.feedType)
        val declined = post("books")
        repository.declinePost(declined).blockingAwait()
        assertEquals(AmityFeedType.DECLINED, repository.getPost(declined)!!.feedType)
        // The stub refuses with status 400 to decline a post that is no longer under review, and
        // afterwards the cached feed type must read published again.
        assertThrows(AmityException::class.java) { repository.declinePost(approved).blockingAwait() }
        assertEquals(AmityFeedType.PUBLISHED, repository.getPost(approved)!!.feedType)
    }

    @Test
    fun editPostUpdatesTheCache() {
        val postId = post("hiking")
        val data = JsonObject().apply { addProperty("text", "Edited") }
        repository.editPost(postId, data, null, null, null).blockingAwait()
        // The cache must hold the new text as soon as the call completes, without a separate
        // fetch.
        assertEquals("Edited", (repository.getPost(postId)!!.data as AmityPost.Data.TEXT).text)
    }

    @Test
    fun flagFollowsOnTheCachedPost() {
        val postId = post("hiking")
        repository.flagPost(postId, FlagContentRequest("spam")).blockingAwait()
        // The cached flaggedByMe must follow each flag and unflag call, and the server reports the
        // same state under result.
        assertTrue(repository.getPost(postId)!!.flaggedByMe)
        assertTrue(repository.isFlaggedByMe(postId).blockingGet()["result"].asBoolean)
        repository.unFlagPost(postId).blockingAwait()
        assertFalse(repository.getPost(postId)!!.flaggedByMe)
    }

    @Test
    fun unknownPostIsNotFound() {
        assertNull(repository.getPost("missing"))
        // The stub answers calls about an unknown post with status 404 and code 400400, which must
        // surface as ITEM_NOT_FOUND, while the cache lookup simply gives null.
        val error = assertThrows(AmityException::class.java) { repository.approvePost("missing").blockingAwait() }
        assertEquals(AmityError.ITEM_NOT_FOUND, error.error)
    }
}
