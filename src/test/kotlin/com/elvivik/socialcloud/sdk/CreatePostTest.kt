/*
 * Tests post creation end to end against Stub.server. Creators and create use cases post; the
 * returned post is then checked for its data, children, linked user, community, member, mentions
 * and feed type. The server's error path is tested as well.
 */
package com.elvivik.socialcloud.sdk

import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityCustomPostCreator
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityImagePostCreator
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityTextPostCreator
import com.elvivik.socialcloud.sdk.helper.core.mention.AmityMentionee
import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.file.AmityClip
import com.elvivik.socialcloud.sdk.model.core.file.AmityFile
import com.elvivik.socialcloud.sdk.model.core.file.AmityImage
import com.elvivik.socialcloud.sdk.model.social.feed.AmityFeedType
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.social.domain.post.create.ClipPostCreateUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.create.CustomPostCreateUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.create.FilePostCreateUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.create.ImagePostCreateUseCase
import com.elvivik.socialcloud.sdk.social.domain.post.create.LiveStreamPostCreateUseCase
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CreatePostTest {
    /**
     * Shared stub server; the clip test reads the raw posts it received.
     */
    private val server = Stub.server

    @Test
    fun textPostComesBackWithItsTextComposed() {
        // blockingGet waits for the Single, so each assertion sees the finished, composed post.
        val post = AmityTextPostCreator("community", "hiking", "Summit at noon").post().blockingGet()
        assertEquals("Summit at noon", (post.data as AmityPost.Data.TEXT).text)
        assertEquals(AmityFeedType.PUBLISHED, post.feedType)
        assertEquals("Alice", post.postedUser?.displayName)
        // Poster, community display name and member roles are checked on the resolved links, not
        // on the ids that were sent.
        val target = post.target as AmityPost.Target.COMMUNITY
        assertEquals("Hiking", target.targetCommunity?.displayName)
        assertEquals(listOf("member"), target.postedCommunityMember?.roles)
    }

    @Test
    fun imagePostHasOneResolvedChildPerImage() {
        val images = listOf(AmityImage("image-1"), AmityImage("image-2"))
        val post = AmityImagePostCreator("community", "hiking", "Views", images).post().blockingGet()
        // Children follow image order: two images give two child posts with fileIds image-1 and
        // then image-2.
        assertEquals(listOf("image-1", "image-2"), post.children.map { (it.data as AmityPost.Data.IMAGE).image?.fileId })
        // An empty image list still creates a post, just one with no children.
        val empty = AmityImagePostCreator("community", "hiking", "No views", emptyList()).post().blockingGet()
        assertTrue(empty.children.isEmpty())
    }

    @Test
    fun customPostKeepsItsTypeAndData() {
        val data = JsonObject().apply { addProperty("question", "Which trail?") }
        // A custom type string keeps its api key, its JSON data compares equal to the input, and a
        // user target resolves to that user.
        val post = AmityCustomPostCreator("user", "bob", "custom.poll", data).post().blockingGet()
        assertEquals("custom.poll", post.dataType.apiKey)
        assertEquals(data, (post.data as AmityPost.Data.CUSTOM).data)
        assertEquals("bob", (post.target as AmityPost.Target.USER).targetUser?.userId)
    }

    @Test
    fun createUseCasesReturnTheComposedPost() {
        // The last list holds mentioned user ids; one id gives one USER mentionee resolved to its
        // user.
        val image = ImagePostCreateUseCase().execute("community", "hiking", listOf(AmityImage("image-1")), "Pic", null, listOf("bob"))
            .blockingGet()
        assertEquals("image-1", (image.children.single().data as AmityPost.Data.IMAGE).image?.fileId)
        assertEquals("Bob", (image.mentionees.single() as AmityMentionee.USER).user?.displayName)

        val file = FilePostCreateUseCase().execute("community", "hiking", listOf(AmityFile("doc-1")), "Doc", null, null).blockingGet()
        // A file post resolves its single child to the file id.
        assertEquals("doc-1", (file.children.single().data as AmityPost.Data.FILE).file?.fileId)

        val clip = ClipPostCreateUseCase()
            .execute("community", "hiking", AmityClip("clip-1"), "Clip", AmityClip.DisplayMode.FIT, true, null, null).blockingGet()
        // The asserted thumbnail is image-2, which differs from the clip-1 file.
        assertEquals("image-2", (clip.children.single().data as AmityPost.Data.CLIP).thumbnail?.fileId)
        // Finds the raw post the server received for the clip's only child, to check what was
        // sent.
        val sent = server.posts.single { it["postId"].asString == clip.childrenPostIds.single() }["data"].asJsonObject
        // FIT is sent as the string fit, and the muted flag as true.
        assertEquals("fit" to true, sent["displayMode"].asString to sent["isMuted"].asBoolean)

        val live = LiveStreamPostCreateUseCase().execute("community", "hiking", "stream-1", "Live", null, null).blockingGet()
        // A live stream post carries the stream id in its data.
        assertEquals("stream-1", (live.data as AmityPost.Data.LIVE_STREAM).streamId)

        val custom = CustomPostCreateUseCase()
            .execute("community", "hiking", AmityPost.DataType.CUSTOM("custom.note"), JsonObject(), null, null).blockingGet()
        // A DataType.CUSTOM with its own key comes back as the post's dataType.
        assertEquals("custom.note", custom.dataType.apiKey)
    }

    @Test
    fun postInReviewedCommunityIsUnderReview() {
        val post = AmityTextPostCreator("community", "books", "A new novel").post().blockingGet()
        // Posting to the books community comes back with the REVIEWING feed type instead of
        // PUBLISHED.
        assertEquals(AmityFeedType.REVIEWING, post.feedType)
    }

    @Test
    fun postToUnknownCommunityFailsWithServerError() {
        // The server's failure reaches blockingGet as an AmityException.
        val error = assertThrows(AmityException::class.java) {
            AmityTextPostCreator("community", "nowhere", "Lost").post().blockingGet()
        }
        assertEquals(AmityError.ITEM_NOT_FOUND, error.error)
        // Both the ITEM_NOT_FOUND code and the server's message text come through unchanged.
        assertEquals("The community nowhere is not found", error.message)
    }
}
