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
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.concurrent.Executors

fun main() {
    listOf("Meet at the trailhead at eight", "Bring water and a map").forEach {
        AmityTextPostCreator("community", "hiking", it).post().blockingGet()
    }
    FeedReader(AmityCommunityPostQuery.Builder("hiking").build().query()).use { feed ->
        println("\nThe feed of hiking:")
        feed.read().forEach { post ->
            println("${post.createdAt} ${post.postedUser?.displayName}: ${(post.data as? AmityPost.Data.TEXT)?.text}")
        }
    }
}

/**
 * Reads a feed outside a UI: presents its pages and scrolls through them.
 */
class FeedReader<T : Any>(feed: Flowable<PagingData<T>>) : AutoCloseable {
    private val executor = Executors.newSingleThreadExecutor()
    private val main = executor.asCoroutineDispatcher()
    private val presenter = object : PagingDataPresenter<T>(main) {
        override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
    }
    private val collector = kotlinx.coroutines.CoroutineScope(main).launch { feed.asFlow().collectLatest { presenter.collectFrom(it) } }

    /**
     * Every item, once the loads have settled; a load error is thrown.
     */
    fun read(): List<T> = runBlocking(main) {
        withTimeout(10_000) {
            var last = -1
            while (true) {
                delay(100)
                val items = (0 until presenter.size).mapNotNull { presenter[it] }
                val states = presenter.loadStateFlow.value ?: continue
                (states.refresh as? LoadState.Error)?.let { throw it.error }
                if (states.refresh is LoadState.NotLoading && states.append is LoadState.NotLoading && items.size == last) {
                    return@withTimeout items
                }
                last = items.size
            }
            @Suppress("UNREACHABLE_CODE")
            emptyList()
        }
    }

    override fun close() {
        collector.cancel()
        executor.shutdown()
    }
}
