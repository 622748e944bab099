/*
 * Sort orders for a community feed, each with the key sent to the server.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

enum class AmityCommunityFeedSortOption(val apiKey: String) {
    LAST_CREATED("lastCreated"),
    FIRST_CREATED("firstCreated")
}
