// Stand-in for the social cloud server, which cannot be had: an in-memory HTTP server (JDK HttpServer
// and Gson), seeded from a JSON file, that answers each call PostRemoteDataStore makes.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

class StubServer(seedFile: String, port: Int = 0) {
    private val gson = Gson()
    private val seed = JsonParser.parseString(File(seedFile).readText()).asJsonObject
    private val users = seeded("users")
    private val communities = seeded("communities")
    private val members = seeded("communityUsers")
    private val files = seeded("files")
    private val comments = seeded("comments")
    private val reactions = seeded("reactions")
    val posts = seeded("posts").toMutableList()
    private val flags = mutableSetOf<Pair<String, String>>()
    private var clock = Instant.parse("2026-01-01T00:00:00Z")
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
        createContext("/") { handle(it) }
        start()
    }
    val port: Int get() = server.address.port

    fun stop() = server.stop(0)

    private class Refused(val status: Int, val code: Int, message: String) : Exception(message)

    private fun seeded(kind: String) = seed[kind].asJsonArray.map { it.asJsonObject }

    private fun JsonObject.str(name: String) = get(name)?.takeUnless { it.isJsonNull }?.asString

    private fun find(postId: String?) = posts.find { it.str("postId") == postId }

    private fun childrenOf(post: JsonObject) = post["children"].asJsonArray.mapNotNull { find(it.asString) }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            synchronized(this) { 200 to route(exchange) }
        } catch (e: Refused) {
            e.status to JsonObject().apply { addProperty("code", e.code); addProperty("message", e.message) }
        }
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonObject {
        val user = exchange.requestHeaders.getFirst("X-User-Id").orEmpty()
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }
            .groupBy({ URLDecoder.decode(it.substringBefore("="), "UTF-8") }, { URLDecoder.decode(it.substringAfter("="), "UTF-8") })
        val param = { name: String -> query[name]?.first() }
        val text = exchange.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val route = exchange.requestMethod + " " + exchange.requestURI.path
        val types = query["dataTypes"]
        val matches = { post: JsonObject ->
            (types == null || post.str("dataType") in types) &&
                (param("matchingOnlyParentPost") != "true" || post.str("parentPostId") == null)
        }
        val newestFirst = compareByDescending<JsonObject> { it.str("createdAt") }
        val shown = posts.filter { it.str("feedType") == "published" && it["isDeleted"].asBoolean == false && matches(it) }
        return when (route) {
            "GET /api/v3/posts/list" -> reply(query["postIds"].orEmpty().mapNotNull { find(it) }, user)
            "POST /api/v4/posts" -> create(body, user)
            "GET /api/v4/posts" -> page(
                posts.filter {
                    it.str("targetType") == param("targetType") && it.str("targetId") == param("targetId") && matches(it) &&
                        it.str("feedType") == (param("feedType") ?: "published") &&
                        (param("isDeleted") == null || it["isDeleted"].asBoolean == param("isDeleted").toBoolean())
                }.sortedWith(if (param("sortBy") == "firstCreated") newestFirst.reversed() else newestFirst),
                param, user
            )
            "GET /api/v4/me/global-feeds" -> page(shown.sortedWith(newestFirst), param, user)
            "GET /api/v5/me/global-feeds" -> page(shown.sortedWith(compareByDescending<JsonObject> { score(it) }.then(newestFirst)), param, user)
            "GET /api/v3/search/posts" -> page(
                shown.filter {
                    it["data"].asJsonObject.str("text").orEmpty().contains(param("query").orEmpty(), ignoreCase = true) &&
                        (param("targetType") == null || it.str("targetType") == param("targetType")) &&
                        (param("targetId") == null || it.str("targetId") == param("targetId"))
                }.sortedWith(newestFirst),
                param, user
            )
            else -> {
                val (_, postId, action) = Regex("\\w+ /api/v\\d/posts/([^/]+)(/\\w+)?").matchEntire(route)?.groupValues
                    ?: throw Refused(404, 400000, "No route $route")
                val post = find(postId) ?: throw Refused(404, 400400, "Post not found")
                postAction(exchange.requestMethod + " " + action, post, body, param("permanent"), user)
            }
        }
    }

    private fun postAction(action: String, post: JsonObject, body: JsonObject, permanent: String?, user: String): JsonObject {
        val postId = post.str("postId")!!
        when (action) {
            "GET " -> Unit
            "PUT " -> {
                listOf("data", "metadata", "mentionees").forEach { name -> body[name]?.let { post.add(name, it) } }
                body["attachments"]?.let { post.add("children", attach(post, it)) }
                touch(post)
            }
            "DELETE " -> {
                if (permanent == "true") {
                    posts.removeAll(childrenOf(post) + post)
                } else {
                    post.addProperty("isDeleted", true)
                    touch(post)
                }
                return success()
            }
            "POST /approve", "POST /decline" -> {
                if (post.str("feedType") != "reviewing") throw Refused(400, 400000, "Post is not under review")
                (childrenOf(post) + post).forEach {
                    it.addProperty("feedType", if (action.endsWith("approve")) "published" else "declined")
                    touch(it)
                }
                return success()
            }
            "POST /flag" -> flags += postId to user
            "DELETE /unflag" -> flags -= postId to user
            "GET /isflagbyme" -> return JsonObject().apply { addProperty("result", (postId to user) in flags) }
            else -> throw Refused(404, 400000, "No route $action")
        }
        return reply(listOf(post), user)
    }

    fun create(body: JsonObject, user: String): JsonObject {
        val targetType = body.str("targetType")
        val targetId = body.str("targetId")
        val community = communities.find { targetType == "community" && it.str("communityId") == targetId }
        if (community == null && users.none { targetType == "user" && it.str("userId") == targetId }) {
            throw Refused(404, 400400, "The $targetType $targetId is not found")
        }
        val reviewing = community?.get("needApprovalOnPostCreation")?.asBoolean == true
        val post = newPost(user, targetType, targetId, body.str("dataType") ?: "text", body["data"], if (reviewing) "reviewing" else "published")
        body["metadata"]?.let { post.add("metadata", it) }
        body["mentionees"]?.let { post.add("mentionees", it) }
        post.add("children", attach(post, body["attachments"]))
        return reply(listOf(post), user)
    }

    /**
     * One child post per attachment, typed by it, holding its file and the file's thumbnail.
     */
    private fun attach(parent: JsonObject, attachments: JsonElement?) = JsonArray().apply {
        attachments?.asJsonArray?.map { it.asJsonObject }?.forEach { attachment ->
            val file = files.find { it.str("fileId") == attachment.str("fileId") } ?: throw Refused(404, 400400, "File not found")
            val data = JsonObject()
            listOf("fileId", "thumbnailFileId").forEach { name -> file[name]?.let { data.add(name, it) } }
            listOf("displayMode", "isMuted").forEach { name -> attachment[name]?.let { data.add(name, it) } }
            val child = newPost(parent.str("postedUserId")!!, parent.str("targetType"), parent.str("targetId"), attachment.str("type")!!, data, parent.str("feedType")!!)
            child.addProperty("parentPostId", parent.str("postId"))
            add(child["postId"])
        }
    }

    private fun newPost(user: String, targetType: String?, targetId: String?, dataType: String, data: JsonElement?, feedType: String) =
        JsonObject().apply {
            addProperty("postId", "post-${posts.size + 1}-${clock.toEpochMilli()}")
            addProperty("postedUserId", user)
            addProperty("targetType", targetType)
            addProperty("targetId", targetId)
            addProperty("dataType", dataType)
            add("data", data ?: JsonObject())
            addProperty("feedType", feedType)
            addProperty("isDeleted", false)
            add("children", JsonArray())
            touch(this)
            add("createdAt", get("updatedAt"))
            posts += this
        }

    private fun touch(post: JsonObject) {
        clock = clock.plusMillis(1)
        post.addProperty("updatedAt", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(clock))
    }

    private fun success() = JsonObject().apply { addProperty("success", true) }

    private fun score(post: JsonObject) = (reactions + comments).count { it.str("referenceId") == post.str("postId") }

    private fun page(list: List<JsonObject>, param: (String) -> String?, user: String): JsonObject {
        val start = minOf(list.size, param("token")?.toInt() ?: 0)
        val end = minOf(list.size, start + (param("limit")?.toInt() ?: 20))
        return reply(list.subList(start, end), user, end.takeIf { it < list.size }?.toString())
    }

    /**
     * The posts with their children, what the caller reacted to and flagged, and the objects they link to.
     */
    private fun reply(list: List<JsonObject>, user: String, next: String? = null): JsonObject {
        val all = (list + list.flatMap { childrenOf(it) }).distinct()
        val ids = all.map { it.str("postId") }
        val userIds = all.flatMap { post ->
            listOf(post.str("postedUserId")) + (post["mentionees"]?.asJsonArray?.flatMap { it.asJsonObject["userIds"].asJsonArray.map { id -> id.asString } } ?: emptyList())
        }
        val fileIds = all.flatMap { post -> listOf("fileId", "thumbnailFileId").map { post["data"].asJsonObject.str(it) } }
        val targets = all.filter { it.str("targetType") == "community" }.map { it.str("targetId") to it.str("postedUserId") }
        return JsonObject().apply {
            add("posts", JsonArray().apply {
                all.forEach { post ->
                    add(post.deepCopy().apply {
                        val mine = reactions.filter { it.str("referenceId") == str("postId") && it.str("userId") == user }
                        add("myReactions", gson.toJsonTree(mine.map { it.str("reactionName") }))
                        addProperty("flaggedByMe", (str("postId") to user) in flags)
                    })
                }
            })
            add("paging", JsonObject().apply { addProperty("next", next) })
            add("users", gson.toJsonTree(users.filter { it.str("userId") in userIds }))
            add("files", gson.toJsonTree(files.filter { it.str("fileId") in fileIds }))
            add("communities", gson.toJsonTree(communities.filter { community -> targets.any { it.first == community.str("communityId") } }))
            add("communityUsers", gson.toJsonTree(members.filter { (it.str("communityId") to it.str("userId")) in targets }))
            add("comments", gson.toJsonTree(comments.filter { it.str("referenceId") in ids }))
        }
    }
}

fun main(args: Array<String>) {
    val server = StubServer(args.getOrElse(1) { "stubs/seed.json" }, args.getOrElse(0) { "8080" }.toInt())
    println("Stub server on http://localhost:${server.port}/")
    Thread.currentThread().join()
}
