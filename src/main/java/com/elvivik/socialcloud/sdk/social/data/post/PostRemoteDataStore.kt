/*
 * Declares the post endpoints as a Retrofit interface, with two default methods that fold create
 * and edit arguments into one JSON body through toJson. The PostRemoteDataStore function builds an
 * implementation on a shared OkHttpClient, whose interceptor adds the user header and turns
 * unsuccessful replies into exceptions. Calls run synchronously on the subscribing thread, and
 * replies are decoded with Gson.
 */
package com.elvivik.socialcloud.sdk.social.data.post

import com.elvivik.socialcloud.sdk.model.core.error.AmityError
import com.elvivik.socialcloud.sdk.model.core.error.AmityException
import com.elvivik.socialcloud.sdk.model.core.mention.AmityMentioneeTarget
import com.elvivik.socialcloud.sdk.model.social.post.AmityPost
import com.elvivik.socialcloud.sdk.model.social.post.AmityPostAttachment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.syvavia.ekosdk.internal.api.dto.EkoPostQueryDto
import com.syvavia.ekosdk.internal.api.socket.request.FlagContentRequest
import io.reactivex.rxjava3.core.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The social cloud server's post calls. The server is the system property socialcloud.server and the
 * signed-in user socialcloud.userId. A refused call fails with the server's AmityException.
 */
interface PostRemoteDataStore {

    @GET("api/v3/posts/{postId}")
    fun fetchPost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    /**
     * Retrofit repeats postIds once per id in the query string.
     */
    @GET("api/v3/posts/list")
    fun getPostByIds(@Query("postIds") postIds: List<String>): Single<EkoPostQueryDto>

    fun createPost(
        targetType: String,
        targetId: String,
        data: JsonObject,
        attachments: List<AmityPostAttachment>?,
        dataType: AmityPost.DataType?,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?
    ): Single<EkoPostQueryDto> {
        // Arguments are passed in exactly the order that toJson pairs with its names.
        return createPost(toJson(targetType, targetId, data, attachments, dataType?.apiKey, metadata, mentionees))
    }

    @POST("api/v4/posts")
    fun createPost(@Body body: JsonObject): Single<EkoPostQueryDto>

    fun editPost(
        postId: String,
        data: JsonObject,
        metadata: JsonObject?,
        mentionees: List<AmityMentioneeTarget>?,
        attachments: List<AmityPostAttachment>?
    ): Single<EkoPostQueryDto> {
        // targetType, targetId and dataType go in as null and are therefore left out of the
        // written body, so an edit sends only the remaining fields.
        return editPost(postId, toJson(null, null, data, attachments, null, metadata, mentionees))
    }

    @PUT("api/v4/posts/{postId}")
    fun editPost(@Path("postId") postId: String, @Body body: JsonObject): Single<EkoPostQueryDto>

    /**
     * hardDelete is sent as the permanent query parameter.
     */
    @DELETE("api/v4/posts/{postId}")
    fun deletePost(@Path("postId") postId: String, @Query("permanent") hardDelete: Boolean): Single<JsonObject>

    @POST("api/v3/posts/{postId}/approve")
    fun approvePost(@Path("postId") postId: String): Single<JsonObject>

    @POST("api/v3/posts/{postId}/decline")
    fun declinePost(@Path("postId") postId: String): Single<JsonObject>

    @POST("api/v3/posts/{postId}/flag")
    fun flagPost(@Path("postId") postId: String, @Body reason: FlagContentRequest): Single<EkoPostQueryDto>

    @DELETE("api/v3/posts/{postId}/unflag")
    fun unFlagPost(@Path("postId") postId: String): Single<EkoPostQueryDto>

    @GET("api/v3/posts/{postId}/isflagbyme")
    fun isFlaggedByMe(@Path("postId") postId: String): Single<JsonObject>

    /**
     * targetType is fixed in the path. Retrofit leaves a null isDeleted, dataTypes, limit or token
     * out of the URL and sends each data type as its own dataTypes parameter.
     */
    @GET("api/v4/posts?targetType=community")
    fun getCommunityPosts(
        @Query("targetId") communityId: String,
        @Query("sortBy") sortBy: String,
        @Query("isDeleted") includeDeleted: Boolean?,
        @Query("feedType") feedType: String,
        @Query("dataTypes") dataTypes: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean,
        @Query("limit") limit: Int?,
        @Query("token") token: String?
    ): Single<EkoPostQueryDto>

    @GET("api/v4/posts?targetType=user")
    fun getUserPosts(
        @Query("targetId") userId: String,
        @Query("sortBy") sortBy: String,
        @Query("isDeleted") includeDeleted: Boolean?,
        @Query("dataTypes") dataTypes: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean,
        @Query("limit") limit: Int?,
        @Query("token") token: String?
    ): Single<EkoPostQueryDto>

    @GET("api/v4/me/global-feeds")
    fun getGlobalPosts(
        @Query("dataTypes") dataTypes: List<String>?,
        @Query("limit") limit: Int?,
        @Query("token") token: String?
    ): Single<EkoPostQueryDto>

    @GET("api/v5/me/global-feeds")
    fun getCustomRankingPosts(@Query("limit") limit: Int?, @Query("token") token: String?): Single<EkoPostQueryDto>

    @GET("api/v3/search/posts")
    fun searchPosts(
        @Query("query") query: String,
        @Query("targetType") targetType: String?,
        @Query("targetId") targetId: String?,
        @Query("dataTypes") dataTypes: List<String>?,
        @Query("matchingOnlyParentPost") matchingOnlyParentPost: Boolean,
        @Query("limit") limit: Int?,
        @Query("token") token: String?
    ): Single<EkoPostQueryDto>
}

private val gson = Gson()

/**
 * Pairs each argument with the name at the same index, so callers must pass exactly these seven in
 * this order. A null argument becomes JsonNull, which the converter's default Gson omits when
 * writing the body.
 */
private fun toJson(vararg fields: Any?): JsonObject {
    val names = listOf("targetType", "targetId", "data", "attachments", "dataType", "metadata", "mentionees")
    return JsonObject().apply { fields.forEachIndexed { i, value -> add(names[i], gson.toJsonTree(value)) } }
}

/**
 * One client serves every implementation the factory builds, so they all share its connection pool
 * and interceptor.
 */
private val client = OkHttpClient.Builder()
    .addInterceptor { chain ->
        val request = chain.request().newBuilder().header("X-User-Id", System.getProperty("socialcloud.userId", ""))
        val response = chain.proceed(request.build())
        // Any non-2xx reply must carry a JSON object body with message and code, and the code goes
        // through AmityError.from, so unknown codes become UNKNOWN. The exception leaves the call,
        // so the Single fails with it.
        if (!response.isSuccessful) {
            val error = gson.fromJson(response.body()!!.string(), JsonObject::class.java)
            throw AmityException.create(error["message"].asString, null, AmityError.from(error["code"].asInt))
        }
        response
    }
    .build()

/**
 * Each call builds a new Retrofit and implementation. The base URL must end with a slash, as
 * Retrofit requires, and the relative api paths resolve under it. createSynchronous makes each
 * call run on the subscribing thread, which blocks until the reply arrives.
 */
fun PostRemoteDataStore(): PostRemoteDataStore {
    return Retrofit.Builder()
        .baseUrl(System.getProperty("socialcloud.server", "http://localhost:8080/"))
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
        .build()
        .create(PostRemoteDataStore::class.java)
}
