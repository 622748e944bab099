/*
 * Sort orders for a user feed, each with its server key.
 */
package com.elvivik.socialcloud.sdk.api.social.post.query

enum class AmityUserFeedSortOption(val apiKey: String) {
    LAST_CREATED("lastCreated"),
    FIRST_CREATED("firstCreated")
}
