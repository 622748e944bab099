// Creates two posts in the seeded community "hiking" through the library and prints the community feed
// read back through AmityCommunityPostQuery. Start the stub server first (see README).
package example

import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.elvivik.socialcloud.sdk.api.social.post.create.datatype.AmityTextPostCreator
import com.elvivik.socialcloud.sdk.api.social.post.query.AmityCommunityPostQuery
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import io.reactivex.rxjava3.core.Flowable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.Executors

/**
 * Creates two text posts, then reads the hiking feed and prints each post's creation time, author
 * name and text.
 */
fun main() {
    listOf("Meet at the trailhead at eight", "Bring water and a map").forEach {
        // blockingGet waits for each creation before the next begins, so both are created before
        // the feed is read.
        AmityTextPostCreator("community", "hiking", it).post().blockingGet()
    }
    // use closes the reader, cancelling its collection and stopping its thread, even when read
    // throws.
    val posts = FeedReader(AmityCommunityPostQuery.Builder("hiking").build().query()).use { it.read() }
    println("\nThe feed of hiking:")
    // A post without a posted user, or with data that is not text, prints null in that place.
    posts.forEach { println("${it.createdAt} ${it.postedUser?.displayName}: ${(it.data as? AmityPost.Data.TEXT)?.text}") }
}

/**
 * Reads a feed outside a UI: presents its pages and scrolls through them.
 */
class FeedReader<T : Any>(feed: Flowable<PagingData<T>>) : AutoCloseable {
    /**
     * One thread runs the presenter, the collection and the polling, so the presenter is touched
     * only from that thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val main = executor.asCoroutineDispatcher()
    /**
     * Events are ignored, because read needs only the presenter's size and items.
     */
    private val presenter = object : PagingDataPresenter<T>(main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    /**
     * Collection starts at construction; collectLatest abandons an older PagingData as soon as a
     * newer one arrives.
     */
    private val collector = CoroutineScope(main).launch { feed.asFlow().collectLatest { presenter.collectFrom(it) } }

    /**
     * Every item, once the loads have settled; a load error is thrown.
     */
    fun read(): List<T> = runBlocking(main) {
        // Fails with a timeout if the feed has not settled within ten seconds.
        withTimeout(10_000) {
            // Stops once loads have settled and two polls in a row see the same count; counts 0,
            // 2, 2 end the loop on the third poll if loads have settled by then.
            var last = -1
            var items = poll()
            while (!settled() || items.size != last) {
                last = items.size
                items = poll()
            }
            items
        }
    }

    private suspend fun poll(): List<T> {
        delay(100)
        // Reading each index tells the presenter that the item was accessed, which triggers loads
        // near the end. Placeholders read as null and are dropped.
        return (0 until presenter.size).mapNotNull { presenter[it] }
    }

    private fun settled(): Boolean {
        // No states yet means nothing has been presented. A refresh error is thrown out of read,
        // but an append error keeps append from reaching NotLoading, so read polls until its
        // timeout.
        val states = presenter.loadStateFlow.value ?: return false
        (states.refresh as? LoadState.Error)?.let { throw it.error }
        return states.refresh is LoadState.NotLoading && states.append is LoadState.NotLoading
    }

    override fun close() {
        // The collector is cancelled first, so its cancellation can still run on the executor
        // before shutdown refuses new tasks.
        collector.cancel()
        executor.shutdown()
    }
}
